/*
 * Singleton over the private SharedPreferences file "cycletracker". The readers return fixed
 * defaults for missing keys. The writers commit each change synchronously and return the instance
 * for chaining. Keys holds the string names that callers such as LocationUtils and UnitConverter
 * read and write.
 */
package com.cydelin.paxira.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	private SharedPreferences mSharedPreferences;
	private static Prefs mPrefs = null;
	public static final String PROJECT_NUMBER = "PROJECT_NUMBER_PLACEHOLDER";

	/**
	 * The Context of the first call opens the file; later calls return that instance whatever
	 * Context they pass.
	 */
	public static Prefs getInstance(Context c) {
		if (mPrefs == null)
			mPrefs = new Prefs(c);
		return mPrefs;
	}

	private Prefs(Context c) {
		mSharedPreferences = c.getSharedPreferences("cycletracker",
				Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as true, so a flag that was never written counts as on.
	 */
	public boolean getBoolean(String key) {
		return mSharedPreferences.getBoolean(key, true);
	}

	public String getString(String key) {
		// A missing key gives the empty string.
		return mSharedPreferences.getString(key, "");
	}

	/**
	 * A missing int reads as 0, which is the UNIT value UnitConverter checks against 1 before
	 * choosing miles.
	 */
	public int getInt(String key) {
		return mSharedPreferences.getInt(key, 0);
	}

	public Prefs put(String key, String value) {
		// commit() writes on the calling thread, and each put is its own edit, so chained puts are
		// separate writes.
		mSharedPreferences.edit().putString(key, value).commit();
		return this;
	}

	public Prefs put(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
		return this;
	}

	public Prefs put(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
		return this;
	}

	public void flushPrefs() {
		// Removes every key in the file, including the token and user id.
		mSharedPreferences.edit().clear().commit();
	}

	/**
	 * Preference key names; the value of LOCATION, "u_city", is also written literally by
	 * LocationUtils.setCity.
	 */
	public static class Keys {
		public static final String LOCATION = "u_city";
		public static final String USER_ID = "u_id";
		public static final String TOKEN = "u_token";
		public static final String UNIT = "u_unit";
		public static final String APP_VERSION = "appVersion";
		public static final String PASS = "u_pwd";
		public static final String MAIL = "u_mail";
		public static final String AUTO_PAUSE = "auto_pause";
		public static final String AVATAR = "u_avatar";
		public static final String NAME = "u_name";
		public static final String BDAY = "u_bday";
		public static final String WEIGHT = "u_weight";
		public static final String POWER_MODE = "power_mode";
		public static final String NOTIFICATION_MESSAGE = "notification_m";
		public static final String NOTIFICATION_COMMENT = "notification_c";
		public static final String NOTIFICATION_LIKE = "notification_l";
		public static final String NOTIFICATION_FOLLOWER = "notification_f";
		public static final String NOTIFICATION_ACTIVITY = "notification_a";
		public static final String NOTIFICATION_WEATHER = "notification_w";
		public static final String PROPERTY_REG_ID = "registration_id";
		public static final String GENDER = "u_gender";
		public static final String AGE = "u_age";
		public static final String TEAM_ID = "team_id";
		public static final String SUB_LOCATION = "sub_location";
		public static final String CHANGELOG_VERSION = "changelog_version";
		public static final String TIRE_SIZE = "tire_size";
		

	}

}
