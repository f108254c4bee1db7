package com.ixredor.smartaudioguide.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixredor.smartaudioguide.MyApplication;
import com.ixredor.smartaudioguide.c.AppLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a model class in a table named after the class: one column for each of its fields but
 * those of getUnContainsFields, and an index over getIndexFields, by which rows are selected.
 */
public abstract class BaseDao {

	protected static final Object LOCK = new Object();

	/**
	 * The class's simple name is the table name, so renaming the model class points the DAO at a
	 * different table.
	 */
	protected final Class<?> mClass;

	protected BaseDao(Class<?> mClass) {
		this.mClass = mClass;
	}

	protected abstract String getKeyField();

	protected abstract String[] getIndexFields();

	protected abstract String[] getUnContainsFields();

	private List<Field> getColumns() {
		// getDeclaredFields includes static fields such as serialVersionUID, which must be listed
		// here to stay out of the table.
		List<String> left = Arrays.asList(getUnContainsFields());
		List<Field> columns = new ArrayList<Field>();
		for (Field field : mClass.getDeclaredFields()) {
			if (!left.contains(field.getName())) {
				field.setAccessible(true);
				columns.add(field);
			}
		}
		return columns;
	}

	/**
	 * Makes the table and its index on the database handed in; an upgrade drops the table first.
	 */
	public void createOrUpgrade(SQLiteDatabase db, boolean isCreate) {
		String tableName = mClass.getSimpleName();
		if (!isCreate) {
			// An upgrade drops every stored row.
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		}
		List<String> columns = new ArrayList<String>();
		for (Field field : getColumns()) {
			// Only int maps to INTEGER and every other type becomes TEXT. select fills non-int
			// fields from strings, so model fields must be int or String.
			String type = field.getType() == int.class ? " INTEGER" : " TEXT";
			// A null key field matches no name, and the table then gets no primary key.
			String key = field.getName().equals(getKeyField()) ? " PRIMARY KEY" : "";
			columns.add(field.getName() + type + key);
		}
		db.execSQL("CREATE TABLE " + tableName + " (" + TextUtils.join(", ", columns) + ")");
		// The index name comes from the table name, giving one index per table.
		db.execSQL("CREATE INDEX index_" + tableName + " ON " + tableName + " ("
				+ TextUtils.join(", ", getIndexFields()) + ")");
	}

	/**
	 * Returns the rows whose index fields equal the values, given in the order of getIndexFields.
	 */
	public ArrayList<Object> select(String[] values) {
		// values must hold one entry per index field, in the same order.
		List<String> conditions = new ArrayList<String>();
		for (String field : getIndexFields()) {
			conditions.add(field + " = ?");
		}
		List<Field> columns = getColumns();
		ArrayList<Object> results = new ArrayList<Object>();
		// LOCK is static, so every DAO shares it and their database work runs one at a time.
		synchronized (LOCK) {
			SQLiteDatabase db = MyApplication.database.getReadableDatabase();
			Cursor cursor = db.query(mClass.getSimpleName(), null,
					TextUtils.join(" AND ", conditions), values, null, null, null);
			try {
				while (cursor.moveToNext()) {
					// The model class needs a no-argument constructor.
					Object model = mClass.getDeclaredConstructor().newInstance();
					for (Field field : columns) {
						int column = cursor.getColumnIndexOrThrow(field.getName());
						if (field.getType() == int.class) {
							field.setInt(model, cursor.getInt(column));
						} else {
							field.set(model, cursor.getString(column));
						}
					}
					results.add(model);
				}
			} catch (ReflectiveOperationException e) {
				// A reflection failure stops reading, and the rows built before it are still
				// returned.
				AppLog.error("BaseDao", e);
			} finally {
				cursor.close();
			}
		}
		return results;
	}

	public void deleteAll() {
		synchronized (LOCK) {
			MyApplication.database.getWritableDatabase().delete(mClass.getSimpleName(), null, null);
		}
	}

}
