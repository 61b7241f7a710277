/*
 * Response whose data list holds Relationship entries; GroupMember extends Relationship.
 */
package com.cydelin.paxira.bean;

public class FollowBean extends ArrayResponse<FollowBean.Relationship> {
    public static class Relationship
    {
        public int user_id;
        public String name, avatar, location;
        public int is_followed, team_id;
    }
}
