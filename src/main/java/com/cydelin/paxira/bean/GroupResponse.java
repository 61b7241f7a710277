/*
 * Serializable response wrapping one Group, with its id, counts, membership status and text
 * fields.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class GroupResponse extends ObjectResponse<GroupResponse.Group> implements Serializable
{
    public static class Group implements Serializable {
        public int id, member_count, membership_status;
        public String name, header, description, flag;
    }
}
