/*
 * Creates and upgrades the notification database file, building its one table from the DBSchema
 * names.
 */
package com.braveto.w22.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBTableHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "notification.db";
	private static final int DATABASE_VERSION = 4;

	public DBTableHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * On create.
	 * 
	 * @param db
	 *            the db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createNotificationTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version rise drops the table and recreates it empty, so stored notifications are
		// lost; an equal or lower version changes nothing.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS table_notification");
			onCreate(db);
		} 
	}

	// CreateTables
	void createNotificationTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run when the table already exists without failing; _id
		// autoincrements and the timestamp is stored as an integer.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ " "
				+ DBSchema.Tables.TABLE_NOTIFICATION
				+ " ( "
				+ DBSchema.Notification._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DBSchema.Notification.TYPE + " INTEGER,"
				+ DBSchema.Notification.CONTENT + " TEXT,"
				+ DBSchema.Notification.CREATE_TIMESTAMP + " INTEGER"
				+ ")");
	}

}
