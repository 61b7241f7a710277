/*
 * Keeps a local copy of the ids of users the current user follows, in a single-column SQLite
 * table. syncFollowingList runs a FollowingTask using the token and user id stored in Prefs. When
 * that result succeeds, update replaces the whole table. getAll reads the ids back, and
 * ActivitiesModel.getHomeFeed uses them to build its filter.
 */
package com.cydelin.paxira.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydelin.paxira.asynctask.FollowingTask;
import com.cydelin.paxira.bean.FollowBean;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class FollowingModel extends PaxSQLiteModel<FollowingModel.FollowingDatabaseHelper> {

	public static synchronized void syncFollowingList(TaskListener listener, final Context context) {
		new FollowingTask(listener) {

			@Override
			protected void onFinish(FollowBean result) {

				// A null result or a false status leaves the stored list unchanged.
				if (result == null || !result.status) {
					return;
				}
				FollowingModel model = new FollowingModel(context);
				// The relationships returned by the task replace whatever the table held before.
				model.update(result.data);

			}
		}.execute(new PairData("user", Prefs.getInstance(context).getString("u_token")),
				new PairData("user_id", "" + Prefs.getInstance(context).getInt("u_id")));

	}

	public FollowingModel(Context context) {
		super(context);
		dbHelper = new FollowingDatabaseHelper(context);
	}

	public Integer[] getAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(FollowingDatabaseHelper.TABLE_NAME, dbHelper.PROJECTION,
				null,
				null,
				null, null, null);
		List<Integer> followings = new ArrayList<Integer>();
		if (c.moveToFirst()) {
			do {
				// Reads the single following_id column by its name.
				followings.add(c.getInt(c.getColumnIndex(dbHelper.PROJECTION[0])));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		// Returns an empty array when the table has no rows, which lets getHomeFeed fall back to
		// the user's own id alone.
		return followings.toArray(new Integer[followings.size()]);
	}

	/**
	 * Empties the table, then inserts one row per relationship, storing that relationship's
	 * user_id. The column has no constraint, so a repeated user_id is stored twice.
	 */
	public void update(List<FollowBean.Relationship> follows) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(FollowingDatabaseHelper.TABLE_NAME, null, null);
		for (FollowBean.Relationship follow : follows) {
			ContentValues content = new ContentValues();
			content.put(dbHelper.PROJECTION[0], follow.user_id);
			db.insert(FollowingDatabaseHelper.TABLE_NAME, null, content);
		}
		db.close();
	}

	public final class FollowingDatabaseHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "Following.db";
		private static final int DB_VERSION = 1;
		public static final String TABLE_NAME = "following";

		public FollowingDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * The one column, holding followed user ids; other code reaches it as PROJECTION[0].
		 */
		public final String[] PROJECTION = new String[] {"following_id"};

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
					PROJECTION[0] + " INTEGER" +
					")");
		}

		/**
		 * DB_VERSION is 1, so no migration steps exist yet.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
