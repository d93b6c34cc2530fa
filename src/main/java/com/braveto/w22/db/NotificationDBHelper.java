/*
 * Lazily created singleton that stores, lists and deletes notification rows through DBTableHelper.
 * Each operation takes the static LOCK, opens the writable database, does its work and closes it
 * again, so no connection stays open between calls. Inserting a notification also bumps
 * NotificationFragment's counter and sends its update.
 */
package com.braveto.w22.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.fragment.NotificationFragment;
import com.braveto.w22.utils.NotificationModel;

import java.util.ArrayList;

public class NotificationDBHelper {
	private NotificationDBHelper() {

	}

	private static volatile NotificationDBHelper instance;
	public static String LOCK = "dblock";
	private DBTableHelper dbHelper;

	/**
	 * Double-checked locking: the volatile field makes the finished instance visible to threads
	 * that skip the synchronized block.
	 */
	public static NotificationDBHelper getInstance() {
		if (instance == null)
			synchronized (LOCK) {
				if (instance == null) {
					instance = new NotificationDBHelper();
				}
			}
		return instance;
	}

	{
		// Runs on construction, so MyApplication's instance must already exist when getInstance is
		// first called.
		dbHelper = new DBTableHelper(MyApplication.getInstance());
	}

	public void cleardb() {
		synchronized (LOCK) {
			SQLiteDatabase db = getdb();

			db.close();
		}
	}

	public SQLiteDatabase getdb() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.setLockingEnabled(true);

		return db;
	}

	public void testDb() {
		synchronized (LOCK) {
			SQLiteDatabase db = getdb();

			db.close();
		}
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insert(String tableName, ContentValues values) {
		synchronized (LOCK) {
			SQLiteDatabase db = getdb();

			long insert = db.insert(tableName, null, values);
			db.close();
			return insert;
		}
	}

	public void insertNotifications(String content, int type) {
		ContentValues value = new ContentValues();
		value.put(DBSchema.Notification.CONTENT, content);
		value.put(DBSchema.Notification.TYPE, type);
		// Milliseconds since the epoch; loadNotifications orders rows by this column.
		value.put(DBSchema.Notification.CREATE_TIMESTAMP,
				System.currentTimeMillis());
		insert(DBSchema.Tables.TABLE_NOTIFICATION, value);
		NotificationFragment.increase_notification_count();
		NotificationFragment.sendNotification_update();
	}

	public ArrayList<NotificationModel> loadNotifications() {
		ArrayList<NotificationModel> models = new ArrayList<NotificationModel>();
		synchronized (LOCK) {
			SQLiteDatabase db = getdb();
			// Newest first by creation timestamp; rows with equal timestamps keep no fixed order.
			Cursor cursor = db.query(DBSchema.Tables.TABLE_NOTIFICATION, null,
					null, null, null, null, DBSchema.Notification.CREATE_TIMESTAMP+ " DESC");

			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor
						.getColumnIndex(DBSchema.Notification._ID));
				String content = cursor.getString(cursor
						.getColumnIndex(DBSchema.Notification.CONTENT));

				int type = cursor.getInt(cursor
						.getColumnIndex(DBSchema.Notification.TYPE));
				long timeStamp = cursor.getLong(cursor
						.getColumnIndex(DBSchema.Notification.CREATE_TIMESTAMP));
				NotificationModel model = new NotificationModel(id, type,
						timeStamp, content);
				models.add(model);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
		return models;
	}

	/**
	 * An id that matches no row deletes nothing and raises no error.
	 */
	public void deleteNotification(long id) {
		String whereClause = DBSchema.Notification._ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		synchronized (LOCK) {
			SQLiteDatabase db = getdb();
			db.delete(DBSchema.Tables.TABLE_NOTIFICATION, whereClause,
					whereArgs);
			db.close();
		}
	}

}
