/*
 * Response whose data list holds Serializable Message entries. conversation_title and username are
 * set once for the whole conversation, not per message.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class ConversationBean extends ArrayResponse<ConversationBean.Message>
{
    public static class Message implements Serializable
    {
        public int id, conversation_id, sender_id;
        public String username, message, submit_date, avatar;
        public boolean is_read;
    }

    public String conversation_title, username;
}
