/*
 * Table and column name constants shared by the notification table's creation and its queries.
 */
package com.braveto.w22.db;

public class DBSchema {


	public interface Tables {
		String TABLE_NOTIFICATION = "table_notification";

	}

	public interface Notification {
		String _ID = "_id";
		String TYPE = "type";
		String CONTENT = "content";
		String CREATE_TIMESTAMP = "timeStamp";
	}

}
