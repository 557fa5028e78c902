/*
 * Splits a slash path into database, table and column parts. Paths compare by their rebuilt
 * description, so two paths are equal exactly when their three parts are.
 */
package com.veltavo.health.models.other;

/**
 * A path into a data source, "/database/table/column", the leading slash optional and the column
 * (or table) possibly absent. The database is a data source id or name. Missing parts are null;
 * the column is all that follows the table.
 */
public class DataSourcePath {

	private String mDatabase;
	private String mTable;
	private String mColumn;

	public DataSourcePath(String path) {
		if (path == null) {
			// A null path leaves all three parts null.
			return;
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		// The limit of 3 keeps any further slashes inside the column: "/db/t/a/b" gives the column
		// "a/b".
		String[] parts = path.split("/", 3);
		// An empty first part, as for "" or "//t", leaves the database null. Empty table or column
		// parts are kept as "".
		if (parts[0].length() > 0) {
			mDatabase = parts[0];
		}
		if (parts.length > 1) {
			mTable = parts[1];
		}
		if (parts.length > 2) {
			mColumn = parts[2];
		}
	}

	public DataSourcePath(DataSourcePath path) {
		mDatabase = path.mDatabase;
		mTable = path.mTable;
		mColumn = path.mColumn;
	}

	public String getDatabase() {
		return mDatabase;
	}

	public String getTable() {
		return mTable;
	}

	public String getColumn() {
		return mColumn;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DataSourcePath && getDescription().equals(((DataSourcePath) other).getDescription());
	}

	@Override
	public int hashCode() {
		return getDescription().hashCode();
	}

	public String getDescription() {
		// Null parts print as "null": new DataSourcePath("db") describes itself as "/db/null".
		// hashCode uses the same string, so it agrees with equals.
		return "/" + mDatabase + "/" + mTable + (mColumn != null ? "/" + mColumn : "");
	}
}
