/*
 * Response listing ConversationSummary rows, each with a conversation id, user fields, a message,
 * its submit date and a read flag.
 */
package com.cydelin.paxira.bean;

public class ConversationListBean extends ArrayResponse<ConversationListBean.ConversationSummary>
{
    public static class ConversationSummary {
        public int conversation_id, user_id;
        public boolean is_read;
        public String submit_date, message, avatar, username;
    }
}
