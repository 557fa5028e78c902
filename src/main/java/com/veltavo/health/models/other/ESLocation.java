/*
 * Persists named places, with latitude and longitude held as strings, as rows of a "locations"
 * table in their own database file through ManagedDatabaseObject. The static initializer opens
 * that database once per class load and creates the table only if it is missing, so every instance
 * shares one open Database. Each getter and setter reads or writes one column by name through the
 * superclass's key accessors.
 */
package com.veltavo.health.models.other;

import com.veltavo.health.AppResource;
import com.veltavo.health.Database.Database;
import com.veltavo.health.Database.ManagedDatabaseObject;

public class ESLocation extends ManagedDatabaseObject {

	public static final String NAME_COLUMN_NAME = "name";
	public static final String LATITUDE_COLUMN_NAME = "latitude";
	public static final String LONGITUDE_COLUMN_NAME = "longitude";
	public static final String LOCATIONS_TABLE_NAME = "locations";
	public static final String LOCATIONS_DATABASE_NAME = "locations.db";

	/**
	 * getColumnNames hands out this same array, so writing into it changes the columns seen by
	 * every instance.
	 */
	private static String[] columnNames = new String[]{NAME_COLUMN_NAME, LATITUDE_COLUMN_NAME, LONGITUDE_COLUMN_NAME};
	private static Database database = new Database(AppResource.getDefaultDatabasePathForFile(LOCATIONS_DATABASE_NAME));

	static {
		// Runs before any instance is created. An existing table is left untouched, so editing
		// columnNames does not change the columns of a table that already exists.
		database.open();
		if (!database.hasTableWithName(LOCATIONS_TABLE_NAME)) {
			database.createTableWithName(LOCATIONS_TABLE_NAME, columnNames);
		}
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return LOCATIONS_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	public ESLocation() { }

	public ESLocation(String name, String latitude, String longitude) {
		setName(name);
		setLatitude(latitude);
		setLongitude(longitude);
	}
	public String getName() {
		return getObjectForKey(NAME_COLUMN_NAME);
	}
	public void setName(String name) {
		setObject(NAME_COLUMN_NAME, name);
	}
	public String getLatitude() {
		return getObjectForKey(LATITUDE_COLUMN_NAME);
	}
	public void setLatitude(String latitude) {
		setObject(LATITUDE_COLUMN_NAME, latitude);
	}
	public String getLongitude() {
		return getObjectForKey(LONGITUDE_COLUMN_NAME);
	}
	public void setLongitude(String longitude) {
		setObject(LONGITUDE_COLUMN_NAME, longitude);
	}
}
