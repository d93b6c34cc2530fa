/*
 * Stand-in for afinal's DbModel, written from this app's calls; not the original.
 *
 * One result row of FinalDb.findDbModelBySQL: column name to value, every value read as a String
 * (null for SQL NULL).
 */
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {

	private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public void set(String columnName, Object value) {
		dataMap.put(columnName, value);
	}

	public HashMap<String, Object> getDataMap() {
		return dataMap;
	}
}
