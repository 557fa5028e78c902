/*
 * Stores key/value string pairs as rows of a "preferences" table in their own database file,
 * following the same static-initializer pattern as ESLocation. The database is opened once per
 * class load. Only when the table has to be created is an index on the key column added alongside
 * it.
 */
package com.veltavo.health.models.other;

import com.veltavo.health.AppResource;
import com.veltavo.health.Database.Database;
import com.veltavo.health.Database.ManagedDatabaseObject;

public class ESPreference extends ManagedDatabaseObject {

	public static final String KEY_COLUMN_NAME = "key";
	public static final String VALUE_COLUMN_NAME = "value";
	public static final String PREFERENCES_TABLE_NAME = "preferences";
	public static final String PREFERENCES_DATABASE_NAME = "preferences.db";

	private static String[] columnNames = new String[]{KEY_COLUMN_NAME, VALUE_COLUMN_NAME};
	private static Database database = new Database(AppResource.getDefaultDatabasePathForFile(PREFERENCES_DATABASE_NAME));

	static {
		database.open();
		if (!database.hasTableWithName(PREFERENCES_TABLE_NAME)) {
			database.createTableWithName(PREFERENCES_TABLE_NAME, columnNames);
			// Runs only together with table creation, so a table that already exists without this
			// index keeps lacking it.
			database.createIndexOnTable(PREFERENCES_TABLE_NAME, KEY_COLUMN_NAME, true);
		}
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return PREFERENCES_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	public ESPreference() { }

	/**
	 * Sets the key before the value, each written into its own column.
	 */
	public ESPreference(String key, String value) {
		setKey(key);
		setValue(value);
	}
	public String getKey() {
		return getObjectForKey(KEY_COLUMN_NAME);
	}
	public void setKey(String key) {
		setObject(KEY_COLUMN_NAME, key);
	}
	public String getValue() {
		return getObjectForKey(VALUE_COLUMN_NAME);
	}
	public void setValue(String value) {
		setObject(VALUE_COLUMN_NAME, value);
	}
}
