/*
 * Response wrapping one Event through ObjectResponse. The same Event type is the element of
 * EventResponse's list.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class EventBean extends ObjectResponse<EventBean.Event> {
    public static class Event implements Serializable
    {
        public int id, team_id, creator, attendant_count, is_attendant;
        public String date, location, title, description, team_title, user_avatar, username, team_avatar;
    }
}
