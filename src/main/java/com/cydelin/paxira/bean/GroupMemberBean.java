/*
 * Response whose data list holds GroupMember entries, each a Relationship plus a membership_status
 * int.
 */
package com.cydelin.paxira.bean;

public class GroupMemberBean extends ArrayResponse<GroupMemberBean.GroupMember> {
    public static class GroupMember extends FollowBean.Relationship
    {
        public int membership_status;
    }

}
