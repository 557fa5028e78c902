/*
 * Manages one data source backed by a database file named after the data source id. openDatabase
 * opens that file, loads the __meta_data key/value rows into an in-memory map, and then runs any
 * launch SQL stored there. It has to run before updateUpdatedAtDate; until it does, the metadata
 * getters see an empty map. Primary tables are registered by name, and one query manager per found
 * table is built on first lookup and cached. The check, refuse and update dates add hour counts
 * from metadata to the created or updated timestamps.
 */
package com.veltavo.health.datasource.local;

import android.database.Cursor;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.Database.Database;
import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.datasource.PrimaryTable;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.Constants;
import com.veltavo.health.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.impl.cookie.DateUtils;

public class LocalDataSource extends DataSource {
	
	/**
	 * Two separate fields use this type, one for the data update and one for the SQL update, and
	 * both start at NONE.
	 */
	public static enum DataSourceUpdateStatus {
		NONE, FAILED, UNCHAGED, SUCEEDED, OUTOFSPACE
	}

	private final static String CLASSTAG = LocalDataSource.class
			.getSimpleName();

	/**
	 * Keyed by table name; getQueryMgrWithTableName only caches managers for tables found here.
	 */
	private HashMap<String, LocalPrimaryTable> mPrimaryTablesByName = new HashMap<String, LocalPrimaryTable>();
	private HashMap<String, LocalQueryMgr> mQueryMgrsByPrimaryTableName;
	/**
	 * Filled from the __meta_data table and rebuilt on each openDatabase.
	 */
	private HashMap<String, String> mMetadata;

	private String mMetaUrl;

	public static Formatter DATE_FORMATTER;
	private Database mDatabase;

	private DataSourceUpdateStatus mUpdateStatus;
	private DataSourceUpdateStatus mSqlUpdateStatus;

	public LocalDataSource(HashMap<String, String> attributesMap) {
		super(attributesMap);

		mMetaUrl = attributesMap.get("metaUrl");

		mMetadata = new HashMap<String, String>();
		mQueryMgrsByPrimaryTableName = new HashMap<String, LocalQueryMgr>();
		mUpdateStatus = DataSourceUpdateStatus.NONE;
		mSqlUpdateStatus = DataSourceUpdateStatus.NONE;
	}

	public void openDatabase() {

		// The first call creates the Database; later calls close the existing one and reopen it,
		// so metadata and launch SQL are reloaded each time.
		if (mDatabase == null) {
			mDatabase = new Database(getDatabasePath());
			if (LogMgr.isLoggable(Log.DEBUG)) {
				LogMgr.debug(CLASSTAG, "Database created: " + getName());
			}
		} else {
			mDatabase.close();
		}
		mDatabase.open();
		// Launch SQL is read from the metadata, so the metadata must be loaded first.
		loadMetadata();
		executeLaunchSql();
	}

	public void closeDatabase() {

		if(mDatabase != null)
		{
			mDatabase.close();
		}
		// Clearing the reference makes the next openDatabase build a new Database rather than
		// reopen this one.
		mDatabase = null;
	}

	public String getDatabasePath() {

		// Example: the id "foo" maps to the file "foo.db" in the app documents path.
		return AppResource.getDocumentsAppPathForFile(mDataSourceID + ".db");
	}

	@Override
 	public Set<String> getPrimaryTableNames() {

		return mPrimaryTablesByName.keySet();
	}
	
	@Override
	public void addPrimaryTable(PrimaryTable primaryTable) {

		mPrimaryTablesByName.put(primaryTable.getName(),
				(LocalPrimaryTable) primaryTable);
	}
	
	@Override
	public QueryMgr getQueryMgrWithTableName(String tableName) {
		
		LocalQueryMgr queryMgr = mQueryMgrsByPrimaryTableName.get(tableName);
		if (queryMgr == null) {
			LocalPrimaryTable primaryTable = mPrimaryTablesByName
					.get(tableName);

			// check to see if the primary table was found
			if (primaryTable == null) {
				LogMgr.error(CLASSTAG, "Primary Table not valid: Table: "
						+ tableName + " Datasource ID: " + mDataSourceID);
				// For an unknown table it returns a manager over empty, unregistered objects and
				// does not cache it, so each miss logs and builds a new one.
				queryMgr = new LocalQueryMgr(new LocalDataSource(
						new HashMap<String, String>()), new LocalPrimaryTable(
						new HashMap<String, String>()));
			} else {
				queryMgr = new LocalQueryMgr(this, primaryTable);
				mQueryMgrsByPrimaryTableName.put(tableName, queryMgr);
			}
		}

		return queryMgr;
	}

	@Override
	public List<QueryMgr> getAllQueryMgrs() {
		// The list is a copy that holds only tables already looked up, so callers can change it
		// without touching the cache.
		return new ArrayList<QueryMgr>(
				mQueryMgrsByPrimaryTableName.values());
	}

	public String getUpdateUrl() {
		// Returns an empty string, not null, when the metadata has no updateUrl.
		return Util.blankIfNull(mMetadata.get("updateUrl"));
	}
	
	public Date getCreatedAtDate() {
		String createdAtStr = mMetadata.get("createdAt");
		return (createdAtStr == null) ? null : Util.parseDate(createdAtStr);
	}
	
	public Date getUpdatedAtDate() {
		String updatedAtStr = mMetadata.get("updatedAt");
		return (updatedAtStr == null) ? null : Util.parseDate(updatedAtStr);
	}
	
	/**
	 * Example: createdAt at 10:00 with checkAfter "24" gives 10:00 the next day. Returns null if
	 * either value is missing; a non-numeric checkAfter throws NumberFormatException.
	 */
	public Date getCheckAfterDate() {
		
		Date createdAtDate = getCreatedAtDate(); 
		String checkAfterHoursStr = mMetadata.get("checkAfter");
		
		Date date = null;
		if(createdAtDate != null && checkAfterHoursStr != null)
		{
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(createdAtDate);
		    cal.add(Calendar.HOUR, Integer.parseInt(checkAfterHoursStr));
		    date = cal.getTime();
		}
		return date;
	}
	
	/**
	 * Uses the same hour arithmetic as getCheckAfterDate, with refuseAfter as the hour count.
	 */
	public Date getRefuseAfterDate() {
		
		Date createdAtDate = getCreatedAtDate(); 
		String refuseAfterHoursStr = mMetadata.get("refuseAfter");
		
		Date date = null;
		if(createdAtDate != null && refuseAfterHoursStr != null)
		{
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(createdAtDate);
		    cal.add(Calendar.HOUR, Integer.parseInt(refuseAfterHoursStr));
		    date = cal.getTime();
		}
		return date;
	}
	
	/**
	 * Counts from updatedAt rather than createdAt, so the result moves forward each time
	 * updateUpdatedAtDate runs.
	 */
	public Date getUpdateAfterDate() {
		
		Date updatedAtDate = getUpdatedAtDate(); 
		String updateAfterHoursStr = mMetadata.get("updateAfter");
		
		Date date = null;
		if(updatedAtDate != null && updateAfterHoursStr != null)
		{
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(updatedAtDate);
		    cal.add(Calendar.HOUR, Integer.parseInt(updateAfterHoursStr));
		    date = cal.getTime();
		}
		return date;
	}
	
	public void updateUpdatedAtDate() {
		
		Calendar cal = Calendar.getInstance();
		// Uses the first of the metadata date formats.
		String todayStr = DateUtils.formatDate(cal.getTime(), Constants.METADATA_DATE_FORMATS[0]);
		String sql = "update __meta_data set value = '" + todayStr + "' where key = 'updatedAt'";
		// The row is written first and then the map is updated, so getUpdatedAtDate and
		// getUpdateAfterDate see the new time without a reload.
		mDatabase.executeSQL(sql);
		mMetadata.put("updatedAt", todayStr);
	}

	private void loadMetadata() {

		// Clearing first keeps keys from an earlier open from lingering once their rows are gone.
		mMetadata.clear();

		Cursor metaDataCursor = mDatabase
				.executeQuery("Select key, value From __meta_data");

		// A null cursor leaves the map empty.
		if (metaDataCursor != null) {
			while (metaDataCursor.moveToNext()) {
				// Column 0 holds the key and column 1 the value; for a duplicate key, the last row
				// read wins.
				mMetadata.put(metaDataCursor.getString(0), metaDataCursor.getString(1));
			}
			metaDataCursor.close();
		}
	}

	private void executeLaunchSql() {

		String launchSqlKey = "launchSql";
		final String launchSql = mMetadata.get(launchSqlKey);
		if(launchSql != null && launchSql.length() > 0)
		{
			// $DBDIR$ becomes the documents directory, and each line then runs as its own
			// statement, so two lines give two executeSQL calls.
			String sqls[] = launchSql.replace("$DBDIR$", AppResource.getDocumentsAppDir()).split("\n");
			for(String sql : sqls)
			{
				mDatabase.executeSQL(sql);
			}
			// Only the in-memory copy is blanked; the __meta_data row is left as it is.
			mMetadata.put(launchSqlKey, "");
		}
	}
	
	/**
	 * Unlike addPrimaryTable, this takes the key from the caller, and the key need not match the
	 * table's name.
	 */
	public void putPrimaryTableByName(String key, LocalPrimaryTable primaryTable)
	{
		mPrimaryTablesByName.put(key, primaryTable);
	}
	
	public String getMetaUrl() {
	
		// Returns an empty string when the constructor's map had no metaUrl.
		return Util.blankIfNull(mMetaUrl);
	}
	
	/**
	 * Returns null before openDatabase and after closeDatabase.
	 */
	public Database getDatabase() {
		
		return mDatabase;
	}
	
	public DataSourceUpdateStatus getUpdateStatus() {
		return mUpdateStatus;
	}
	
	public void setUpdateStatus(DataSourceUpdateStatus updateStatus) {
		this.mUpdateStatus = updateStatus;
	}
	
	public DataSourceUpdateStatus getSqlUpdateStatus() {
		return mSqlUpdateStatus;
	}
	
	public void setSqlUpdateStatus(DataSourceUpdateStatus sqlUpdateStatus) {
		this.mSqlUpdateStatus = sqlUpdateStatus;
	}
	
	public String getDescription() {
		// Example output: LocalDataSource id="x" name="y".
		return CLASSTAG + " id=\"" + mDataSourceID + "\" name=\"" + mName + "\"";
	}	
}
