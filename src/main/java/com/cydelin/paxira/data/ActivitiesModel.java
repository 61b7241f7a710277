/*
 * Caches feed activities and their achievements in a local SQLite database, using an activity
 * table and an achievement table linked by activity_id. newActivity upserts one activity row and
 * replaces its achievement rows inside a transaction. getFeed reads the activity rows that match a
 * filter, newest first, then attaches each activity's achievements with a separate query. The home
 * feed filters by the ids that FollowingModel stores plus the current user's id from Prefs; the
 * profile feed filters by one user id; the world feed takes every row. maintainDatabase prunes
 * activities older than thirty days, and each method that touches the database opens and closes
 * its own handle.
 */
package com.cydelin.paxira.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydelin.paxira.bean.AchievementBean;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.FeedResponse;
import com.cydelin.paxira.util.Prefs;

import java.util.ArrayList;

public class ActivitiesModel extends PaxSQLiteModel<ActivitiesModel.ActivitiesDatabaseHelper> {

    public ActivitiesModel(Context context) {
	super(context);
	// dbHelper is the helper field inherited from PaxSQLiteModel, and every query method here
	// depends on it being set in this constructor.
	dbHelper = new ActivitiesDatabaseHelper(context);
    }

    public void maintainDatabase() {
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	// Deletes activity rows whose submit_date is more than 2592000 seconds (30 × 24 × 3600, thirty
	// days) before now. strftime('%s') turns the stored date text into epoch seconds. If the text
	// is in a form SQLite cannot parse, the comparison yields NULL and that row is kept.
	db.delete(ActivitiesDatabaseHelper.TABLE_NAME,
		"CAST(strftime('%s',submit_date) AS INTEGER) < strftime('%s','now') - ?",
		new String[]{
			"2592000"
		});
	db.close();
    }

    /**
     * whereCondition is raw SQL handed to query, and params fill its ? placeholders. Both may be
     * null, which reads every row.
     */
    private FeedResponse getFeed(String whereCondition, String[] params) {
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	// Rows are ordered by submit_date converted to epoch seconds, descending, so the newest
	// activity comes first.
	Cursor c =
			db.query(ActivitiesDatabaseHelper.TABLE_NAME,
					dbHelper.PROJECTION,
					whereCondition,
					params,
					null, null,
					"strftime('%s',submit_date) DESC");
	FeedResponse feed = new FeedResponse();
	feed.feeds = new ArrayList<ActivityBean>();
	// moveToFirst is false on an empty result, so feeds stays an empty list rather than null.
	if (c.moveToFirst()) {
	    do {
		ActivityBean activity = new ActivityBean();
		// Each column index is looked up by name, so these reads depend on PROJECTION's names, not
		// on their order.
		activity.id = c.getInt(c.getColumnIndex("id"));
		activity.submit_date = c.getString(c.getColumnIndex("submit_date"));
		activity.user_id = c.getInt(c.getColumnIndex("user_id"));
		activity.username = c.getString(c.getColumnIndex("username"));
		activity.time = c.getString(c.getColumnIndex("time"));
		activity.distance = c.getDouble(c.getColumnIndex("distance"));
		activity.avg_speed = c.getDouble(c.getColumnIndex("avg_speed"));
		// The stored avatar column fills the bean's user_avatar field.
		activity.user_avatar = c.getString(c.getColumnIndex("avatar"));
		activity.map_url = c.getString(c.getColumnIndex("map_url"));
		activity.is_liked = c.getInt(c.getColumnIndex("is_liked"));
		activity.is_commented = c.getInt(c.getColumnIndex("is_commented"));
		activity.like_count = c.getInt(c.getColumnIndex("like_count"));
		activity.comment_count = c.getInt(c.getColumnIndex("comment_count"));
		activity.user_gender = c.getInt(c.getColumnIndex("user_gender"));
		activity.body = c.getString(c.getColumnIndex("body"));
		activity.team_id = c.getInt(c.getColumnIndex("team_id"));
		activity.team_title = c.getString(c.getColumnIndex("team_title"));
		activity.logo = c.getString(c.getColumnIndex("logo"));
		feed.feeds.add(activity);
	    } while (c.moveToNext());
	}
	c.close();
	db.close();
	// A fresh readable handle is opened for the achievement lookups that follow.
	db = dbHelper.getReadableDatabase();
	// Runs one achievement query per activity, so a feed of N activities costs N + 1 queries in
	// total.
	for (int i = 0; i < feed.feeds.size(); i++) {
	    c = db.query(ActivitiesDatabaseHelper.ACHIEVEMENT_TABLE_NAME,
			    dbHelper.ACHIEVEMENT_PROJECTION,
			    "activity_id=?",
			    new String[]{
				    "" + feed.feeds.get(i).id
			    }, null,
			    null, null);
	    // achievements is always assigned, and it stays an empty list for an activity that has no
	    // rows.
	    feed.feeds.get(i).achievements = new ArrayList<AchievementBean>();
	    if (c.moveToFirst()) {
		do {
		    AchievementBean achievement = new AchievementBean();
		    achievement.id = c.getInt(c.getColumnIndex("id"));
		    achievement.name = c.getString(c.getColumnIndex("name"));
		    achievement.info = c.getString(c.getColumnIndex("info"));
		    achievement.pic_url = c.getString(c.getColumnIndex("pic_url"));
		    achievement.point = c.getInt(c.getColumnIndex("point"));
		    feed.feeds.get(i).achievements.add(achievement);
		} while (c.moveToNext());
	    }
	    c.close();
	}
	db.close();
	return feed;
    }

    /**
     * Builds a parenthesised IN list holding every followed id, with the current user's id placed
     * last.
     */
    public FeedResponse getHomeFeed() {
	Integer[] followings = new FollowingModel(context).getAll();
	StringBuilder sb = new StringBuilder();
	sb.append('(');
	// The loop runs length + 1 times, and only the final pass appends u_id, with no trailing
	// comma. For example, followings [5, 9] and u_id 3 give "(5,9,3)". No followings gives "(3)",
	// so the list is never empty.
	for (int i = 0; i <= followings.length; i++) {
	    if (i != followings.length) {
		sb.append(followings[i]);
		sb.append(',');
	    } else {
		sb.append(Prefs.getInstance(context).getInt("u_id"));
	    }
	}
	sb.append(')');
	// The ids are integers written straight into the SQL text, so no bind parameters are passed.
	return getFeed("user_id IN " + sb.toString(), null);
    }

    public FeedResponse getWorldFeed() {
	// With no filter, this returns every cached activity, newest first.
	return getFeed(null, null);
    }

    public FeedResponse getTeamFeed(int team_id) {

	return null;
    }

    public FeedResponse getProfileFeed(int user_id) {
	// The user id is bound through a ? placeholder instead of being concatenated into the SQL.
	return getFeed("user_id = ?", new String[]{"" + user_id});
    }

    /**
     * Upserts one activity by first checking whether a row with this id exists. It then updates or
     * inserts that row and rewrites its achievement rows, all within one transaction.
     */
    public void newActivity(ActivityBean activity) {
	ContentValues content = new ContentValues();
	// The schema gives id no key or unique constraint, so only the existence check below keeps a
	// single row per id.
	content.put("id", activity.id);
	content.put("submit_date", activity.submit_date);
	content.put("user_id", activity.user_id);
	content.put("username", activity.username);
	content.put("time", activity.time);
	content.put("distance", activity.distance);
	content.put("avg_speed", activity.avg_speed);
	content.put("avatar", activity.user_avatar);
	content.put("map_url", activity.map_url);
	content.put("is_liked", activity.is_liked);
	content.put("is_commented", activity.is_commented);
	content.put("comment_count", activity.comment_count);
	content.put("like_count", activity.like_count);
	content.put("user_gender", activity.user_gender);
	content.put("body", activity.body);
	content.put("team_id", activity.team_id);
	content.put("team_title", activity.team_title);
	content.put("logo", activity.logo);
	long result = 0;
	boolean exist;
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	Cursor c = db.query(ActivitiesDatabaseHelper.TABLE_NAME, dbHelper.PROJECTION,
			"id = ?", new String[]{"" + activity.id}, null, null, null);
	// Any matching row counts as existing, and the update then rewrites every row that has this
	// id.
	if (c.getCount() > 0) {
	    exist = true;
	} else {
	    exist = false;
	}
	c.close();
	db.close();
	db = dbHelper.getWritableDatabase();
	// The activity write, the achievement delete and the achievement inserts all commit or roll
	// back together.
	db.beginTransaction();
	if (exist) {
	    result = db.update(ActivitiesDatabaseHelper.TABLE_NAME,
			    content,
			    "id = ?",
			    new String[]{
				    "" + activity.id
			    });
	} else {
	    result = db.insert(ActivitiesDatabaseHelper.TABLE_NAME, null, content);
	}
	// The activity's old achievement rows are removed first, so the new list replaces them instead
	// of being added on top.
	db.delete(ActivitiesDatabaseHelper.ACHIEVEMENT_TABLE_NAME,
			"activity_id=?",
			new String[]{
				activity.id + ""
			});
	// activity.achievements must be non-null here, or the loop throws partway through the open
	// transaction.
	for (AchievementBean achievement : activity.achievements) {
	    ContentValues achievementContent = new ContentValues();
	    achievementContent.put("id", achievement.id);
	    achievementContent.put("activity_id", activity.id);
	    achievementContent.put("name", achievement.name);
	    achievementContent.put("info", achievement.info);
	    achievementContent.put("pic_url", achievement.pic_url);
	    achievementContent.put("point", achievement.point);
	    db.insert(ActivitiesDatabaseHelper.ACHIEVEMENT_TABLE_NAME, null, achievementContent);
	}
	// update returns the number of rows changed, and insert returns the new row id or -1. So the
	// transaction is marked successful only when the activity row was actually written; otherwise
	// endTransaction rolls back the achievement changes as well.
	if (result > 0) {
	    db.setTransactionSuccessful();
	}
	db.endTransaction();
	db.close();
    }

    /**
     * Defines the schema and migrations for Activities.db, and holds the column lists that the
     * outer class reads and writes.
     */
    public final class ActivitiesDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Activity columns used both for reading rows and, by name, for writing them in newActivity.
	 */
	public final String[] PROJECTION = new String[]{
			"id",
			"submit_date",
			"user_id",
			"username",
			"time",
			"distance",
			"avg_speed",
			"avatar",
			"map_url",
			"is_liked",
			"is_commented",
			"comment_count",
			"like_count",
			"user_gender",
			"body",
			"team_id",
			"team_title",
			"logo"
	};
	private static final String DB_NAME = "Activities.db";
	/**
	 * Raising this runs onUpgrade on existing installs, and each new step has to be added there as
	 * a new case.
	 */
	private static final int DB_VERSION = 4;
	public static final String TABLE_NAME = "activity";
	public static final String ACHIEVEMENT_TABLE_NAME = "achievement";
	public final String[] ACHIEVEMENT_PROJECTION = new String[]{
			"id",
			"activity_id",
			"name",
			"info",
			"pic_url",
			"point"
	};

	public ActivitiesDatabaseHelper(Context context) {
	    super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
			    + "`id` INTEGER,"
			    + "`submit_date` TEXT,"
			    + "`user_id` INTEGER,"
			    + "`username` TEXT,"
			    + "`time` TEXT,"
			    + "`distance` REAL,"
			    + "`avg_speed` REAL,"
			    + "`avatar` TEXT,"
			    + "`map_url` TEXT,"
			    + "`is_liked` INTEGER,"
			    + "`is_commented` INTEGER,"
			    + "`comment_count` INTEGER,"
			    + "`like_count` INTEGER,"
			    + "`user_gender` INTEGER,"
			    + "`body` TEXT,"
			    + "`team_id` INTEGER,"
			    + "`team_title` TEXT,"
			    + "`logo` TEXT)");
	    db.execSQL("CREATE TABLE " + ACHIEVEMENT_TABLE_NAME + " ("
			    + "`id` INTEGER, "
			    + "`activity_id` INTEGER, "
			    + "`name` TEXT, "
			    + "`info` TEXT,"
			    + "`pic_url` TEXT,"
			    + "`point` INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Cases fall through so each older version gets every later migration
	    switch (oldVersion) {
		// For version 1 databases, this step adds the body and team_id columns.
		case 1:
		    db.execSQL("ALTER TABLE `activity` ADD COLUMN `body` TEXT");
		    db.execSQL("ALTER TABLE `activity` ADD COLUMN `team_id` INTEGER");
		case 2:
		    // For version 2 databases, this step adds the team_title and logo columns.
		    db.execSQL("ALTER TABLE `activity` ADD COLUMN `team_title` TEXT");
		    db.execSQL("ALTER TABLE `activity` ADD COLUMN `logo` TEXT");
		case 3:
		    // Version 3 databases lack the achievement table, so this definition must stay
		    // identical to the one in onCreate.
		    db.execSQL("CREATE TABLE " + ACHIEVEMENT_TABLE_NAME + " ("
				    + "`id` INTEGER, "
				    + "`activity_id` INTEGER, "
				    + "`name` TEXT, "
				    + "`info` TEXT,"
				    + "`pic_url` TEXT,"
				    + "`point` INTEGER)");
	    }
	}
    }
}
