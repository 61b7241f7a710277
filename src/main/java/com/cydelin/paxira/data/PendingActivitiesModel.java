/*
 * Keeps recorded activities in a main table plus two child tables, keyed by activity_id, that hold
 * each activity's speed samples and per-point seconds. newActivity writes the main row first and
 * then the child rows under the id it gets back. The readers rebuild ActivityBean objects from the
 * main row, decode the polyline-encoded route and attach the speed list, with getPendingActivities
 * also attaching the seconds list. User id and name in returned beans come from Prefs, not the
 * database. The helper's upgrade path walks schema versions 1 to 7 forward to the current layout.
 */
package com.cydelin.paxira.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.FeedResponse;
import com.cydelin.paxira.bean.LocationPairs;
import com.cydelin.paxira.util.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles operations regarding saved activities that are not sent to server yet
 */
public class PendingActivitiesModel extends
		PaxSQLiteModel<PendingActivitiesModel.PendingActivitiesDatabaseHelper> {

	public PendingActivitiesModel(Context context) {
		super(context);
		this.dbHelper = new PendingActivitiesDatabaseHelper(context);
	}

	/**
	 * Returns all pending activities as FeedResponse class
	 * 
	 * @return FeedResponse holding the pending activities
	 */

	public FeedResponse getPendingActivities() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// _id is AUTOINCREMENT, so descending _id puts the most recently saved activity first.
		Cursor c = db.query(
				PendingActivitiesDatabaseHelper.TABLE_NAME,
				this.dbHelper.PROJECTION, null, null, null,
				null, "_id DESC");
		FeedResponse fr = new FeedResponse();
		fr.feeds = new ArrayList<ActivityBean>();
		fr.there_is_new = false;
		fr.there_is_old = false;
		if (c.moveToFirst()) {
			do {
				ActivityBean bean = new ActivityBean();

				bean.avg_speed = c.getDouble(c
						.getColumnIndex("avg_speed"));
				bean.calorie = c.getDouble(c
						.getColumnIndex("calorie"));
				bean.carbon_emission = c.getDouble(c
						.getColumnIndex("carbon_emission"));
				bean.cycle_count = c.getInt(c
						.getColumnIndex("cycle_count"));
				bean.distance = c.getDouble(c
						.getColumnIndex("distance"));
				bean.avg_pace = c.getDouble(c
						.getColumnIndex("avg_pace"));
				bean.time = c.getString(c.getColumnIndex("time"));
				// user_id and username are not columns of this table; every bean gets the values
				// currently held in Prefs.
				bean.user_id = Prefs.getInstance(this.context).getInt("u_id");
				bean.temperature = c.getDouble(c
						.getColumnIndex("temperature"));
				bean.username = Prefs.getInstance(this.context).getString("u_name");
				bean.submit_date = c.getString(c
						.getColumnIndex("recorded_date"));
				bean.id = c.getInt(c
						.getColumnIndex("_id"));
				bean.body = c.getString(c
						.getColumnIndex("body"));
				bean.time_in_second = c.getInt(c
						.getColumnIndex("time_in_seconds"));
				// coords holds a PolyUtil encoded polyline, which keeps five decimal places, so a
				// point saved at latitude 41.0123456 comes back as 41.01235.
				List<LatLng> decodedCoords = PolyUtil
						.decode(c.getString(c
								.getColumnIndex("coords")));
				List<LocationPairs> newCoords = new ArrayList<LocationPairs>();
				for(LatLng pair: decodedCoords){
					LocationPairs lPair = new LocationPairs(pair.latitude, pair.longitude);
					newCoords.add(lPair);
				}
				
				bean.location_list = newCoords;
				fr.feeds.add(bean);
			} while (c.moveToNext());
		}
		
		c.close();
		// The main cursor is closed before the child reads; each bean then gets its own
		// open-query-close cycles, so N pending activities cost 2N further queries.
		db.close();
		//Add speeds and location seconds to the activities
		for(ActivityBean bean: fr.feeds){
			db = this.dbHelper.getReadableDatabase();
			c = db.query(
					"pending_activities_speeds",
					new String[]{"speeds"},
					"activity_id = ?",
					new String[]{bean.id+""},
					null, null, "_id ASC");
			bean.speed_list = new ArrayList<Float>();
			if (c.moveToFirst()) {
				do {
					bean.speed_list.add(c.getFloat(c.getColumnIndex("speeds")));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
			
			db = this.dbHelper.getReadableDatabase();
			c = db.query(
					"pending_activities_location_seconds",
					new String[]{"seconds"},
					"activity_id=?",
					new String[]{bean.id+""},
					null, null, "_id ASC");
			bean.location_seconds = new ArrayList<Integer>();
			if (c.moveToFirst()) {
				do {
					bean.location_seconds.add(c.getInt(c.getColumnIndex("seconds")));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		
		return fr;
	}
	
	/**
	 * Returns one activity by _id, or a bean left at its defaults when no row matches. Unlike
	 * getPendingActivities, it reads neither avg_pace nor time_in_seconds and loads the speed list
	 * but not the location seconds.
	 */
	public ActivityBean getPendingActivity(int id) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.query(
				PendingActivitiesDatabaseHelper.TABLE_NAME,
				this.dbHelper.PROJECTION, "_id = ?", new String[]{""+id},
				null, null, "_id DESC");
		ActivityBean bean = new ActivityBean();
		
		// On a fresh cursor moveToNext moves to the first row, as moveToFirst would; at most one
		// row can match the primary key.
		if(c.moveToNext()){
				
			bean.avg_speed = c.getDouble(c
					.getColumnIndex("avg_speed"));
			bean.calorie = c.getDouble(c
					.getColumnIndex("calorie"));
			bean.carbon_emission = c.getDouble(c
					.getColumnIndex("carbon_emission"));
			bean.cycle_count = c.getInt(c
					.getColumnIndex("cycle_count"));
			bean.distance = c.getDouble(c
					.getColumnIndex("distance"));
			bean.time = c.getString(c.getColumnIndex("time"));
			bean.user_id = Prefs.getInstance(this.context).getInt("u_id");
			bean.temperature = c.getDouble(c
					.getColumnIndex("temperature"));
			bean.username = Prefs.getInstance(this.context).getString("u_name");
			bean.body = c.getString(c
					.getColumnIndex("body"));
			bean.submit_date = c.getString(c
					.getColumnIndex("recorded_date"));
			bean.id = c.getInt(c
					.getColumnIndex("_id"));
			List<LatLng> decodedCoords = PolyUtil
					.decode(c.getString(c
							.getColumnIndex("coords")));
			List<LocationPairs> newCoords = new ArrayList<LocationPairs>();
			for(LatLng pair: decodedCoords){
				LocationPairs lPair = new LocationPairs(pair.latitude, pair.longitude);
				newCoords.add(lPair);
			}
			bean.location_list = newCoords;
		}
		c.close();
		db.close();
		db = this.dbHelper.getReadableDatabase();
		c = db.query(
				"pending_activities_speeds",
				new String[]{"speeds"},
				"activity_id = ?",
				new String[]{bean.id+""},
				null, null, "_id ASC");
		bean.speed_list = new ArrayList<Float>();
		if (c.moveToFirst()) {
			do {
				bean.speed_list.add(c.getFloat(c.getColumnIndex("speeds")));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return bean;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, in which case no speed or
	 * seconds rows are written.
	 */
	public long newActivity(ActivityBean activity){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues content = new ContentValues();
		content.put("avg_speed", activity.avg_speed);
		content.put("distance", activity.distance);
		content.put("calorie", activity.calorie);
		content.put("carbon_emission", activity.carbon_emission);
		content.put("cycle_count", activity.cycle_count);
		content.put("time", activity.time);
		content.put("body", activity.body);
		content.put("avg_pace", activity.avg_pace);
		content.put("temperature", activity.temperature);
		content.put("time_in_seconds", activity.time_in_second);
		// recorded_date is the moment of saving in the device's default time zone, with dot
		// separators and a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		content.put("recorded_date", sdf.format(new Date()));
		List<LatLng> newCoords = new ArrayList<LatLng>();
		for(LocationPairs pair: activity.location_list){
			newCoords.add(new LatLng(pair.lat,pair.lng));
		}
		
		// The whole route is stored as one encoded string rather than a row per point; the readers
		// decode it back into LocationPairs.
		content.put("coords", PolyUtil.encode(newCoords));
		long id = db.insert(PendingActivitiesDatabaseHelper.TABLE_NAME, null, content);
		
		if(id >= 0){
			for(float pointSpeed: activity.speed_list){
				ContentValues speedContent = new ContentValues();
				speedContent.put("activity_id", id);
				speedContent.put("speeds", pointSpeed);
				db.insert("pending_activities_speeds", null, speedContent);
			}
			
			for(int second: activity.location_seconds){
				ContentValues secondsContent = new ContentValues();
				secondsContent.put("activity_id", id);
				secondsContent.put("seconds", second);
				db.insert("pending_activities_location_seconds", null, secondsContent);
			}
		}
		
		return id;
		
	}
	
	/**
	 * Removes the main row only; rows in the speeds and location-seconds tables keep their
	 * activity_id. Because AUTOINCREMENT never reuses an id, a later activity will not pick them
	 * up.
	 */
	public void delete(int id){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.delete(PendingActivitiesDatabaseHelper.TABLE_NAME, 
				"_id = ?", 
				new String[]{""+id});
		db.close();
	}

	public final class PendingActivitiesDatabaseHelper extends
			SQLiteOpenHelper {

		private static final String DB_NAME = "PendingActivities.db";
		private static final int DB_VERSION = 8;
		public static final String TABLE_NAME = "pending_activities";

		public final String[] PROJECTION = new String[] {
				"_id", "distance",
				"time", "avg_speed", "calorie", "body", "recorded_date",
				"avg_pace", "carbon_emission", "temperature",
				"cycle_count", "coords","time_in_seconds" };

		public PendingActivitiesDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Fresh installs get avg_pace as NOT NULL and activity_id as REAL in both child
			// tables; upgraded installs get a nullable avg_pace, an INTEGER activity_id in the
			// speeds table, and ALTER-added columns at the end.
			db.execSQL("CREATE TABLE `" + TABLE_NAME + "` (" + 
					"`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
					"`distance` REAL NOT NULL,"+
					"`time` TEXT NOT NULL,"+
					"`avg_speed` REAL NOT NULL,"+
					"`calorie` REAL NOT NULL,"+
					"`body` TEXT,"+
					"`recorded_date` TEXT NOT NULL,"+
					"`avg_pace` REAL NOT NULL,"+
					"`carbon_emission` REAL NOT NULL,"+
					"`temperature` REAL NOT NULL,"+
					"`cycle_count` INTEGER NOT NULL," +
					"`coords` TEXT," +
					"`time_in_seconds` INTEGER" +
			");");
			//Create a table to store activity bean's speed_list
			db.execSQL("CREATE TABLE `pending_activities_speeds` ("+
					"`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
					"`activity_id` REAL NOT NULL," +
					"`speeds` REAL)");
			
			db.execSQL("CREATE TABLE `pending_activities_location_seconds` ("+
					"`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
					"`activity_id` REAL NOT NULL," +
					"`seconds` REAL)");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Cases fall through, so each old version runs every later step: from version 4,
			// time_in_seconds and body are added, the location-seconds table is created and
			// avg_pace is added.
			switch (oldVersion) {
			case 1:
				// Version 1 data is moved by copy. INSERT ... SELECT * matches columns by
				// position, so the old table must have exactly these eleven columns in this order.
				db.execSQL("CREATE TABLE `temp_pending_activities` (" + 
						"`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
						"`distance` REAL NOT NULL,"+
						"`time` TEXT NOT NULL,"+
						"`avg_speed` REAL NOT NULL,"+
						"`calorie` REAL NOT NULL,"+
						"`body` TEXT,"+
						"`recorded_date` TEXT NOT NULL,"+
						"`carbon_emission` REAL NOT NULL,"+
						"`temperature` REAL NOT NULL,"+
						"`cycle_count` INTEGER NOT NULL," +
						"`coords` TEXT" +
				");");
				db.execSQL("INSERT INTO `temp_pending_activities` SELECT * FROM `"+TABLE_NAME+"`");
				db.execSQL("DROP TABLE `"+TABLE_NAME+"`");
				db.execSQL("ALTER TABLE `temp_pending_activities` RENAME TO `"+TABLE_NAME+"`");
			case 2:
				db.execSQL("CREATE TABLE `pending_activities_speeds` ("+
						"`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
						"`activity_id` INTEGER NOT NULL," +
						"`speeds` REAL);");
			case 3:
			case 4:
				db.execSQL("ALTER TABLE `"+TABLE_NAME+"` ADD COLUMN `time_in_seconds` INTEGER");
			case 5:
				// The version 1 rebuild above already made body.
				if(oldVersion != 1)
					db.execSQL("ALTER TABLE `"+TABLE_NAME+"` ADD COLUMN `body` TEXT");
			case 6:
				db.execSQL("CREATE TABLE `pending_activities_location_seconds` ("+
						"`_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
						"`activity_id` REAL NOT NULL," +
						"`seconds` REAL)");
			case 7:
				// SQLite's ADD COLUMN cannot add a NOT NULL column without a default, so avg_pace
				// is nullable here and older rows hold NULL.
				db.execSQL("ALTER TABLE `"+TABLE_NAME+"` ADD COLUMN `avg_pace` REAL");
			}

		}
	}

}
