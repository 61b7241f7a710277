/*
 * Caches user profiles in one table, one row per id: update inserts a row the first time an id is
 * seen and overwrites it afterwards, and get reads it back into a BasicProfileData.
 */
package com.cydelin.paxira.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydelin.paxira.bean.BasicProfileData;

public class ProfileModel extends
		PaxSQLiteModel<ProfileModel.ProfileDatabaseHelper> {

	public ProfileModel(Context context) {
		super(context);
		this.dbHelper = new ProfileDatabaseHelper(context);
	}

	/**
	 * The table has no unique constraint, so the existence query picks update or insert, keeping
	 * one row per id as long as rows are only added here. mail is never written, so inserted rows
	 * hold NULL there.
	 */
	public void update(BasicProfileData profile) {
		ContentValues content = new ContentValues();
		content.put("name", profile.name);
		content.put("id", profile.id);
		// weight and height go into INTEGER columns; SQLite's affinity stores a numeric string
		// such as "72" as the integer 72.
		content.put("weigth", profile.weight);
		content.put("heigth", profile.height);
		content.put("birth_date", profile.birth_date);
		content.put("gender", profile.gender);
		content.put("register_date", profile.register_date);
		content.put("avatar", profile.avatar);
		content.put("last_location", profile.last_location);
		content.put("is_followed", profile.is_followed);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		Cursor c = db.query(ProfileDatabaseHelper.TABLE_NAME, this.dbHelper.PROJECTION, "id = ?",
				new String[] { "" + profile.id }, null, null, null);
		boolean exist = c.moveToFirst();
		c.close();
		if(exist)
			db.update(ProfileDatabaseHelper.TABLE_NAME, content, "id = ?", new String[]{""+profile.id});
		else
			db.insert(ProfileDatabaseHelper.TABLE_NAME, null, content);
		db.close();
	}

	public BasicProfileData get(int id) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.query(ProfileDatabaseHelper.TABLE_NAME, this.dbHelper.PROJECTION, "id = ?",
				new String[] { "" + id }, null, null, null);
		BasicProfileData profile = new BasicProfileData();
		// No matching row gives a bean left at its defaults rather than null.
		if(c.moveToFirst()){
			profile.avatar = c.getString(c.getColumnIndex("avatar"));
			profile.birth_date = c.getString(c.getColumnIndex("birth_date"));
			profile.gender = c.getInt(c.getColumnIndex("gender"));
			// Stored numbers are read as doubles and turned into text, so a height stored as 180
			// comes back as "180.0".
			profile.height = ""+c.getDouble(c.getColumnIndex("heigth"));
			profile.weight = ""+c.getDouble(c.getColumnIndex("weigth"));
			profile.id = c.getInt(c.getColumnIndex("id"));
			profile.is_followed = c.getInt(c.getColumnIndex("is_followed"));
			profile.last_location = c.getString(c.getColumnIndex("last_location"));
			profile.mail = c.getString(c.getColumnIndex("mail"));
			profile.name = c.getString(c.getColumnIndex("name"));
			profile.register_date = c.getString(c.getColumnIndex("register_date"));
		}
		c.close();
		db.close();
		return profile;
	}

	public final class ProfileDatabaseHelper extends SQLiteOpenHelper {

		public static final String DB_NAME = "Profile.db";
		public static final int DB_VERSION = 1;
		public static final String TABLE_NAME = "profile";

		public final String[] PROJECTION = new String[] { "name",
				"id", "mail", "weigth", "heigth", "birth_date", "gender",
				"register_date", "avatar", "last_location", "is_followed" };

		public ProfileDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "name TEXT," + "id INTEGER,"
					+ "mail TEXT," + "weigth INTEGER,"
					+ "heigth INTEGER," + "birth_date TEXT,"
					+ "gender INTEGER," + "register_date TEXT,"
					+ "avatar TEXT," + "last_location TEXT,"
					+ "is_followed INTEGER" + ")");
		}

		/**
		 * With DB_VERSION at 1 there is no older schema to migrate from.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {

		}
	}

}
