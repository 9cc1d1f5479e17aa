/*
 * Lazily builds one shared helper with the dictionary table name and version 8 and hands out its
 * writable database. The method is synchronized so that concurrent first calls build only one
 * helper, and the first caller's Context is the one kept.
 */
package com.elberio.englishmyanmardictionary.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DictionaryDatabaseHelper extends BaseDatabaseHelper {

	private static DictionaryDatabaseHelper instance;

	private DictionaryDatabaseHelper(Context context) {
		super(context,DictionaryTable.TABLE_NAME, null, 8);
        setForcedUpgrade(8);
	}

	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new DictionaryDatabaseHelper(context);
		}
		return instance.getWritableDatabase();
	}
}
