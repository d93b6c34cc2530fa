package com.braveto.w22.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DBManager: table person (one measurement row, see Person) and table plugin
 * (one row per enabled plugin package).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "helodata.db";
	/**
	 * Raising this runs onUpgrade, which drops both tables; the measurements can be fetched from
	 * the server again.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DBManager inserts without a column list ("VALUES(null, ?, ?, ?, ?,?)"), so the columns
		// must stay in exactly this order.
		db.execSQL("CREATE TABLE IF NOT EXISTS person"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " userid INTEGER,"
				+ " measuretype TEXT,"
				+ " measuredate TEXT,"
				+ " measureData TEXT,"
				+ " macaddr TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS plugin"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " pluginname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS person");
		db.execSQL("DROP TABLE IF EXISTS plugin");
		onCreate(db);
	}
}
