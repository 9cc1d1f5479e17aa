package com.elberio.englishmyanmardictionary.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the database that SQLiteAssetHelper copies from assets/databases on first use.
 */
public class BaseDatabaseHelper extends SQLiteAssetHelper {

	/**
	 * SQLiteAssetHelper compares version with the installed database when it opens it.
	 */
	public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
