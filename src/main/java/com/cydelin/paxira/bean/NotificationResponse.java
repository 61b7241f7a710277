/*
 * An array response of notifications. Each notification carries a user, an achievement, its own
 * id, user_id and type, and a nested data record. That record holds group, team, comment, activity
 * and event fields side by side.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class NotificationResponse extends ArrayResponse<NotificationResponse.Notification> {

	public static class Notification implements Serializable {

		public BasicProfileData user;
		public AchievementBean achievement;
		public int id;

		public int user_id;
		public int type;

		public NotificationData data;

		public static class NotificationData implements Serializable {
			public int id;
			public int group_id;
			public String name;
			public String team_title;
			public String team_avatar;
			public String comment;
			public int type;
			public int activity_id;
			public String event_title;
			public int event_id;
		}
	}
}
