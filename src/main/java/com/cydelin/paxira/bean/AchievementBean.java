/*
 * Serializable record of one achievement, with ids and points as ints and all text fields as
 * strings.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class AchievementBean implements Serializable
{
    public int id, activity_id, point;
    public String name, info, pic_url, earned_date;
}
