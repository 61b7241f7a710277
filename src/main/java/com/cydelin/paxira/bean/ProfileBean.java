/*
 * A response whose data is one user's full profile: basic data, lifetime stats, stats for one
 * month, personal records, achievement counts and points, recent achievements, follower and
 * following counts, and group and conversation ids.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;
import java.util.List;

public class ProfileBean extends ObjectResponse<ProfileBean.ProfileData> {

    public static class ProfileData implements Serializable {
        public BasicProfileData basic;
        public UserStats stats;
        public UserMonthlyStats monthly_stats;
        public UserRecords records;
        public int total_achievement_count;
        public int achieved_achievement_count;

        /**
         * Points are a float, unlike the int achievement counts above.
         */
        public float total_points;

        public List<AchievementBean> recent_achievements;

        public int group_id;

        public int follower_count;
        public int following_count;

        public int conversation_id;

        public static class UserStats implements Serializable {
	    public int user_id;
	    public int activity_count;
            public int total_time;
	    /**
	     * Calories use a double, while the other totals in this class are float or int.
	     */
	    public double total_calories;
            public float total_distance;
	    public float total_climbed;
            public float avg_speed;
        }

        /**
         * Carries every UserStats counter, plus a month string that labels which month the
         * counters belong to.
         */
        public static class UserMonthlyStats extends UserStats implements Serializable {
            public String month;
        }

        /**
         * Personal-best figures for one user: time is stored as an int, while speed, distance and
         * climbed are floats.
         */
        public static class UserRecords implements Serializable {
	    public int user_id;
	    public float top_speed;
            public int time;
            public float distance;
            public float climbed;
        }

    }
}
