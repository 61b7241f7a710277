/*
 * Caches conversation summaries and per-conversation messages in two SQLite tables owned by the
 * nested helper. Each query or update method opens the database through the helper, does its work
 * and closes it again, so no connection is kept between calls. Summaries come back newest first
 * and messages oldest first, both sorted on submit_date converted by strftime. deleteConversation
 * is the only method that changes both tables at once.
 */
package com.cydelin.paxira.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydelin.paxira.bean.ConversationBean;
import com.cydelin.paxira.bean.ConversationListBean;
import com.cydelin.paxira.bean.SingleMessage;

import java.util.ArrayList;

/**
 * Local store of conversation summaries and their messages in Messages.db. Neither table has a
 * key: each add call appends rows, except that addConversation replaces messages by id.
 */
public class MessagesModel extends
		PaxSQLiteModel<MessagesModel.MessagesDatabaseHelper> {

	public MessagesModel(Context context) {
		super(context);
		// The helper must be set here because the base constructor only stores the context, and
		// every method below dereferences dbHelper.
		this.dbHelper = new MessagesDatabaseHelper(context);
	}

	/**
	 * Returns every row of the conversations table, the newest first. An empty table gives an
	 * empty list, never null.
	 */
	public ConversationListBean getConversationList() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// strftime('%s', ...) turns submit_date into epoch seconds for sorting; text SQLite cannot
		// parse as a date gives NULL, which SQLite sorts lowest, so those rows come last in this
		// DESC order.
		Cursor c = db.query(
				MessagesDatabaseHelper.TABLE_NAME_CONVERSATIONS,
				this.dbHelper.PROJECTION_CONVERSATIONS, null, null, null,
				null, "strftime('%s',submit_date) DESC");
		ConversationListBean conversations = new ConversationListBean();
		conversations.data = new ArrayList<ConversationListBean.ConversationSummary>();
		if (c.moveToFirst()) {
			do {
				ConversationListBean.ConversationSummary conversation = new ConversationListBean.ConversationSummary();
				conversation.conversation_id = c.getInt(c
						.getColumnIndex("conversation_id"));
				conversation.avatar = c.getString(c
						.getColumnIndex("avatar"));
				// is_read was written from a Java boolean, which SQLite keeps as 1 or 0, so 1
				// reads back as true and 0 as false.
				conversation.is_read = c.getInt(c
						.getColumnIndex("is_read")) > 0;
				conversation.message = c.getString(c
						.getColumnIndex("message"));
				conversation.submit_date = c.getString(c
						.getColumnIndex("submit_date"));
				conversation.user_id = c.getInt(c
						.getColumnIndex("user_id"));
				conversation.username = c.getString(c
						.getColumnIndex("username"));
				conversations.data.add(conversation);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return conversations;
	}

	/**
	 * Returns one conversation's messages, oldest first. The id is bound as text, and the column's
	 * INTEGER affinity converts it for the comparison, so 7 matches rows stored as 7. An unknown
	 * id gives an empty data list, not null.
	 */
	public ConversationBean getConversation(int id) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.query(
				MessagesDatabaseHelper.TABLE_NAME_MESSAGES,
				this.dbHelper.PROJECTION_MESSAGES, "conversation_id = ?", new String[]{""+id},
				null, null, "strftime('%s',submit_date)");
		
		
		ConversationBean conversation = new ConversationBean();
		conversation.data = new ArrayList<ConversationBean.Message>();
		if (c.moveToFirst()) {
			do {
				ConversationBean.Message message = new ConversationBean.Message();
				message.sender_id = c.getInt(c
						.getColumnIndex("sender_id"));
				message.avatar = c.getString(c
						.getColumnIndex("avatar"));
				// Taken from the argument rather than the cursor; the WHERE clause makes the two
				// equal for every row returned.
				message.conversation_id = id;
				message.is_read = c.getInt(c
						.getColumnIndex("is_read")) > 0;
				message.id = c.getInt(c
						.getColumnIndex("id"));
				message.message = c.getString(c
						.getColumnIndex("message"));
				message.submit_date = c.getString(c
						.getColumnIndex("submit_date"));
				message.username = c.getString(c
						.getColumnIndex("username"));
				conversation.data.add(message);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return conversation;
	}

	/**
	 * Stores each message of the bean under its own conversation_id, in place of a row with the
	 * same id.
	 */
	public void addConversation(ConversationBean messages) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Each message is deleted by id and then inserted, so if the bean carries id 12 twice only
		// the later copy remains. An empty data list just opens and closes the database.
		for (ConversationBean.Message message : messages.data) {
			db.delete(MessagesDatabaseHelper.TABLE_NAME_MESSAGES, "id = ?", new String[]{"" + message.id});
			ContentValues values = new ContentValues();
			values.put("id", message.id);
			values.put("conversation_id", message.conversation_id);
			values.put("sender_id", message.sender_id);
			values.put("submit_date", message.submit_date);
			values.put("is_read", message.is_read);
			values.put("message", message.message);
			values.put("username", message.username);
			values.put("avatar", message.avatar);
			db.insert(
					MessagesDatabaseHelper.TABLE_NAME_MESSAGES,
					null, values);
		}
		db.close();
	}
	
	/**
	 * message.data must be a ConversationBean.Message; any other type throws ClassCastException at
	 * the first read.
	 */
	public void addMessage(SingleMessage message) {
		// Unlike addConversation, nothing with the same id is deleted first, so storing a message
		// that already exists leaves two rows with that id, and getConversation returns both.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", message.data.id);
			values.put("conversation_id", message.data.conversation_id);
			values.put("sender_id", message.data.sender_id);
			values.put("submit_date", message.data.submit_date);
			values.put("is_read", message.data.is_read);
			values.put("message", message.data.message);
			values.put("username", message.data.username);
			values.put("avatar", message.data.avatar);
			db.insert(
					MessagesDatabaseHelper.TABLE_NAME_MESSAGES,
					null, values);
		db.close();
	}

	public void addConversationList(ConversationListBean conversations) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Rows are appended as they are. getConversationList returns every row, so a summary added
		// twice shows twice until deleteConversationList empties the table.
		for (ConversationListBean.ConversationSummary conversation : conversations.data) {
			ContentValues values = new ContentValues();
			values.put("conversation_id", conversation.conversation_id);
			values.put("user_id", conversation.user_id);
			values.put("username", conversation.username);
			values.put("avatar", conversation.avatar);
			values.put("is_read", conversation.is_read);
			values.put("message", conversation.message);
			values.put("submit_date", conversation.submit_date);
			db.insert(
					MessagesDatabaseHelper.TABLE_NAME_CONVERSATIONS,
					null, values);
		}
		db.close();
	}
	
	public void deleteConversationList(){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Empties only the conversations table; cached messages stay until deleteConversation
		// removes them for a given id.
		db.execSQL("DELETE FROM "+MessagesDatabaseHelper.TABLE_NAME_CONVERSATIONS + " ");
		
		db.close();
	}
	
	public void deleteConversation(int conversationID){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.delete(MessagesDatabaseHelper.TABLE_NAME_CONVERSATIONS, "conversation_id = ?", new String[]{""+conversationID});
		db.delete(MessagesDatabaseHelper.TABLE_NAME_MESSAGES, "conversation_id = ?", new String[]{""+conversationID});
		db.close();
	}

	/**
	 * Static nested helper owning the Messages.db schema. The projections are instance fields, so
	 * callers reach them through a helper object, not the class.
	 */
	public static final class MessagesDatabaseHelper extends
			SQLiteOpenHelper {

		private static final String DB_NAME = "Messages.db";
		private static final int DB_VERSION = 5;

		public static final String TABLE_NAME_CONVERSATIONS = "conversations";
		public static final String TABLE_NAME_MESSAGES = "messages";

		/**
		 * Column lists for the two queries. Each getColumnIndex call above names one of these, so
		 * removing a column here would give index -1 there.
		 */
		public final String[] PROJECTION_CONVERSATIONS = new String[] {
				"conversation_id", "user_id", "username", "avatar", "is_read",
				"message", "submit_date" };
		public final String[] PROJECTION_MESSAGES = new String[] {
				"id", "conversation_id", "sender_id", "username", "avatar", "submit_date", "is_read", "message" };

		public MessagesDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This schema is repeated in onUpgrade; a change here must be made there too, or
			// upgraded installs get different columns from fresh ones.
			db.execSQL("CREATE TABLE " + TABLE_NAME_CONVERSATIONS + " ("
					+ "`conversation_id` INTEGER,"
					+ "`user_id` INTEGER," + "`username` TEXT,"
					+ "`avatar` TEXT," + "`is_read` INTEGER,"
					+ "`message` TEXT," + "`submit_date` TEXT " + ")");
			
			db.execSQL("CREATE TABLE " + TABLE_NAME_MESSAGES + " ("
					+ "`id` INTEGER,"
					+ "`conversation_id` INTEGER," + "`sender_id` INTEGER,"
					+ "`submit_date` TEXT," + "`is_read` INTEGER,"
					+ "`message` TEXT," + "`username` TEXT," + "`avatar` TEXT "
							+ ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Any old version from 1 to 4 falls through to the same branch, which drops and
			// recreates both tables and so discards every cached conversation and message.
			switch (oldVersion) {
			case 1:
			case 2:
			case 3:
			case 4:
				db.execSQL("DROP TABLE " + TABLE_NAME_CONVERSATIONS);
				db.execSQL("DROP TABLE " + TABLE_NAME_MESSAGES);
				db.execSQL("CREATE TABLE " + TABLE_NAME_CONVERSATIONS + " ("
						+ "`conversation_id` INTEGER,"
						+ "`user_id` INTEGER," + "`username` TEXT,"
						+ "`avatar` TEXT," + "`is_read` INTEGER,"
						+ "`message` TEXT," + "`submit_date` TEXT " + ")");
				
				db.execSQL("CREATE TABLE " + TABLE_NAME_MESSAGES + " ("
						+ "`id` INTEGER,"
						+ "`conversation_id` INTEGER," + "`sender_id` INTEGER,"
						+ "`submit_date` TEXT," + "`is_read` INTEGER,"
						+ "`message` TEXT," + "`username` TEXT," + "`avatar` TEXT "
								+ ")");
			}

		}
	}

}
