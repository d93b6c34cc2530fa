/*
 * Stand-in for afinal's FinalDb, written from this app's calls; not the original.
 *
 * Stores plain entity objects in Android's SQLite. An entity class maps to one table, named by
 * its @Table annotation (or else its simple class name), created on first use. Its non-static,
 * non-transient fields of simple types (numbers, boolean, String) are the columns, under their
 * field names; a field named "id" is the auto-increment primary key and is left to SQLite when
 * it is 0. The entity needs a no-argument constructor to be read back. Where-clauses and SQL
 * given by the caller are used as they are; values saved from entities are bound as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.db.sqlite.DbModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final String DEFAULT_DB_NAME = "afinal.db";
	private static final String ID = "id";

	private final SQLiteOpenHelper helper;
	/** Tables already created (or found) by this instance. */
	private final Set<String> knownTables = new HashSet<String>();

	private FinalDb(Context context, String dbName) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are created per entity class on first use.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Opens the default database file. Each call makes a new instance; callers keep one instance
	 * (and so one connection) for the whole app.
	 */
	public static FinalDb create(Context context) {
		return new FinalDb(context, DEFAULT_DB_NAME);
	}

	/** Inserts the entity as a new row. */
	public synchronized void save(Object entity) {
		Class<?> clazz = entity.getClass();
		SQLiteDatabase db = tableFor(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(clazz)) {
				Object value = field.get(entity);
				if (ID.equals(field.getName()) && (value == null || (value instanceof Number && ((Number) value).longValue() == 0))) {
					continue;
				}
				put(values, field.getName(), value);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insertOrThrow(tableName(clazz), null, values);
	}

	/** Deletes the rows of the class's table that match the where-clause text. */
	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		tableFor(clazz).execSQL("DELETE FROM " + tableName(clazz) + " WHERE " + strWhere);
	}

	/** Deletes every row of the class's table. */
	public synchronized void deleteAll(Class<?> clazz) {
		tableFor(clazz).delete(tableName(clazz), null, null);
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return read(clazz, tableFor(clazz).rawQuery("SELECT * FROM " + tableName(clazz), null));
	}

	/** strWhere follows WHERE as it is, so it may end in an ORDER BY. */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return read(clazz, tableFor(clazz).rawQuery("SELECT * FROM " + tableName(clazz) + " WHERE " + strWhere, null));
	}

	/**
	 * Runs the query and returns its first row, every column read as a String; null when the
	 * query gives no row.
	 */
	public synchronized DbModel findDbModelBySQL(String strSQL) {
		Cursor cursor = helper.getWritableDatabase().rawQuery(strSQL, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			DbModel model = new DbModel();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				model.set(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
			}
			return model;
		} finally {
			cursor.close();
		}
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** The database, with the class's table created if this instance has not seen it yet. */
	private SQLiteDatabase tableFor(Class<?> clazz) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = tableName(clazz);
		if (!knownTables.contains(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
			boolean first = true;
			for (Field field : columns(clazz)) {
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(field.getName()).append(' ');
				if (ID.equals(field.getName())) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(sqlType(field.getType()));
				}
			}
			sql.append(')');
			db.execSQL(sql.toString());
			knownTables.add(table);
		}
		return db;
	}

	/** The fields stored as columns: non-static, non-transient, of a simple type. */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(key, ((Number) value).longValue());
		} else {
			values.put(key, value.toString());
		}
	}

	private static <T> List<T> read(Class<T> clazz, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			List<Field> fields = columns(clazz);
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields) {
					int i = cursor.getColumnIndex(field.getName());
					if (i >= 0) {
						setField(entity, field, cursor, i);
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static void setField(Object entity, Field field, Cursor cursor, int i) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(i)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
			return;
		}
		if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(i));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(i));
		} else if (type == short.class || type == Short.class) {
			field.set(entity, cursor.getShort(i));
		} else if (type == byte.class || type == Byte.class) {
			field.set(entity, (byte) cursor.getInt(i));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(i) != 0);
		} else if (type == float.class || type == Float.class) {
			field.set(entity, cursor.getFloat(i));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(i));
		} else {
			field.set(entity, cursor.getString(i));
		}
	}
}
