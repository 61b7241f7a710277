/*
 * Response whose data is a list of the same Event records that EventBean wraps singly.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class EventResponse extends ArrayResponse<EventBean.Event> implements Serializable {

}
