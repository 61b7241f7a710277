/*
 * Serializable holder for two activity lists, feeds and old_feeds, plus a list of deleted ids and
 * two flags.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;
import java.util.List;

public class FeedResponse implements Serializable
{
    public boolean there_is_new, there_is_old;
    public List<Integer> deleted;
    public List<ActivityBean> feeds, old_feeds;
}
