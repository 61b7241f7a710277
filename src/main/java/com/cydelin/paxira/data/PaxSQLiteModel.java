/*
 * Base for models holding a Context and an SQLiteOpenHelper that each subclass constructor
 * assigns.
 */
package com.cydelin.paxira.data;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class PaxSQLiteModel<T extends SQLiteOpenHelper> {

	protected Context context;
	protected T dbHelper;
	
	public PaxSQLiteModel(Context context) {
		this.context = context;
	}
	
}
