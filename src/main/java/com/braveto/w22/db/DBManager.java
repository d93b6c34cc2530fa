package com.braveto.w22.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braveto.w22.constant.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One DBHelper and one writable database are held in static fields, so every DBManager instance
 * shares the same connection until closeDB closes it.
 */
public class DBManager {
	private static DBHelper helper = null;
	private static SQLiteDatabase db = null;

	/**
	 * Opens lazily and is synchronized so two threads cannot both open it. It needs helper to be
	 * set, so a DBManager must have been constructed.
	 */
	private static synchronized SQLiteDatabase getInstance() {
		if (db == null) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	public DBManager(Context context) {
		// Only the first context is kept. Later contexts are ignored while the helper exists.
		if (helper == null) {
			helper = new DBHelper(context);
		}
		getInstance();
	}

	/**
	 * add persons
	 * 
	 * @param persons
	 */
	public void add(List<Person> persons) {
		// All rows go in one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful and none of the rows are kept.
		getInstance().beginTransaction();
		try {
			for (Person person : persons) {
				// The insert has no column list, so the order matters: null lets SQLite assign
				// _id, then the five values must follow the table's column order.
				getInstance().execSQL(
						"INSERT INTO person VALUES(null, ?, ?, ?, ?,?)",
						new Object[] { person.userid, person.measuretype,
								person.measuredate, person.measureData,
								person.macaddr });
			}
			getInstance().setTransactionSuccessful();
		} finally {
			getInstance().endTransaction();
		}

	}

	/**
	 * Deletes all records of a user
	 * 
	 * @param oldpersonid
	 */
	public void deleteOldPerson(String oldpersonid) {
		// A null id becomes the text "null" here, not SQL NULL.
		getInstance().delete("person", "userid = ?",
				new String[] { String.valueOf(oldpersonid) });
	}

	/**
	 * query all persons of a user, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> query(String userid) {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheCursor(userid);
		// macaddr is not read back, so the returned Person objects leave it null.
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
		}
		c.close();
		return persons;
	}

	/**
	 * query all persons, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> queryPersons() {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
		}
		c.close();
		return persons;
	}

	/**
	 * 按照用户和类型查询
	 * 
	 * @param userid
	 * @param measureType
	 * @return
	 */
	public List<Person> queryFromType(String userid, String measureType) {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheTypeData(userid, measureType);
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
		}
		c.close();
		return persons;
	}

	/**
	 * 按照用户和类型查询单个数据(获取第一个数据)
	 * 
	 * @param userid
	 * @param measureType
	 * @param flag
	 *            1 for the oldest record, otherwise the latest
	 * @return
	 */
	public List<Person> queryFromOneType(String userid, String measureType,
			int flag) {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c;
		// A flag of 1 returns the earliest row by _id. Any other value returns the latest. Either
		// way the list holds at most one row.
		if (flag == 1) {
			c = queryTheOneTypeData(userid, measureType, flag);
		} else {
			c = queryTheOneTypeData(userid, measureType);
		}
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			persons.add(person);
			Log.d("sqs", "取出的第一个倒序数据:" + person.measureData + "时间："
					+ person.measuredate + "类型:" + person.measuretype);
		}
		c.close();
		return persons;
	}

	/**
	 * 按照人和类型的标准筛选某个数据
	 * 
	 * @param userid
	 * @param measureType
	 * @return
	 */
	public Cursor queryTheTypeData(String userid, String measureType) {
		// The caller owns the returned cursor and must close it.
		Cursor c = getInstance().rawQuery(
				"SELECT * FROM person where userid=? and measuretype=?",
				new String[] { userid, measureType });
		return c;
	}

	public Cursor queryTheOneTypeData(String userid, String measureType) {
		Cursor c = getInstance()
				.rawQuery(
						"SELECT * FROM person where userid=? and measuretype=? order by _id desc limit 1",
						new String[] { userid, measureType });
		return c;
	}

	/**
	 * Only the sort direction differs from the two-argument form, so this returns the earliest row
	 * by _id.
	 */
	public Cursor queryTheOneTypeData(String userid, String measureType, int flag) {
		Cursor c = getInstance()
				.rawQuery(
						"SELECT * FROM person where userid=? and measuretype=? order by _id asc limit 1",
						new String[] { userid, measureType });
		return c;
	}

	/**
	 * query all persons of a user, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor(String userid) {
		Cursor c = getInstance().rawQuery(
				"SELECT * FROM person where userid=?", new String[] { userid });
		return c;
	}

	/**
	 * query all persons, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		Cursor c = getInstance().rawQuery("SELECT * FROM person", null);
		return c;
	}

	/**
	 * add 插件的数据
	 * 
	 * @param plginName
	 */
	public void add(String plginName) {
		// Names are not checked for duplicates, so the same plugin can be stored twice. delete
		// removes every copy.
		getInstance().execSQL("INSERT INTO plugin VALUES(null,?)",
				new Object[] { plginName });
	}

	/**
	 * delete 插件的数据
	 * 
	 */
	public void delete(String plginName) {
		getInstance().delete("plugin", "pluginname=?",
				new String[] { plginName });
	}

	/**
	 * query all plugin, return list
	 * 
	 * @return List<AppInfo>
	 */
	public List<AppInfo> queryPlugin() {
		Cursor rawQuery = getInstance()
				.rawQuery("SELECT * FROM plugin", null);

		List<AppInfo> listapp = new ArrayList<AppInfo>();
		while (rawQuery.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setPkgName(rawQuery.getString(rawQuery
					.getColumnIndex("pluginname")));
			listapp.add(appInfo);
		}
		rawQuery.close();
		return listapp;
	}

	/**
	 * delete all of the data in table
	 */
	public void truncates() {
		getInstance().execSQL("DELETE FROM person");
	}

	/**
	 * close database
	 */
	public void closeDB() {
		getInstance().close();
		// The helper stays, so any DBManager, old or new, reopens the database on its next use.
		db = null;
	}
}
