/*
 * Response whose data list holds Comments, each with comment text, author, activity id and submit
 * date.
 */
package com.cydelin.paxira.bean;

public class CommentBean extends ArrayResponse<CommentBean.Comments>
{
    public static class Comments {
        public int comment_id, user_id, activity_id;
        public String name, comment, submit_date, avatar;
    }
}
