/*
 * Holds a list of group search results, each with a group's name, avatar, id and member count.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class GroupSearchResponse extends ArrayResponse<GroupSearchResponse.Group> implements Serializable {

	public static class Group implements Serializable {
		public String name;
		public String avatar;
		public int id;
		public int member_count;
	}
}
