/*
 * Keeps one SQLite file path and its open handle, and runs every statement through that handle, so
 * open must come before any query or statement and close ends their use. A failure raised as
 * SQLException is caught and logged, so callers get a null cursor or no effect rather than an
 * exception. Table, column and index names are put into the SQL text through quote, while values
 * always travel as bind arguments.
 */
package com.veltavo.health.Database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.veltavo.health.managers.LogMgr;

import java.io.File;

/**
 * One SQLite database file. Statements that fail are logged and give a null cursor or no effect.
 */
public class Database {

	private static final String CLASSTAG = Database.class.getSimpleName();

	private String mPath;
	/**
	 * Null until open, and null again after close.
	 */
	private SQLiteDatabase mDatabase;

	public Database(String path) {
		mPath = path;
	}

	/**
	 * Opens the file, creating it and its directory when missing. Opening again after close works.
	 */
	public void open() {
		File parent = new File(mPath).getParentFile();
		if (parent != null) {
			// Without the parent directory, openOrCreateDatabase could not create the file.
			parent.mkdirs();
		}
		mDatabase = SQLiteDatabase.openOrCreateDatabase(mPath, null);
	}

	public void close() {
		if (mDatabase != null) {
			mDatabase.close();
			// Cleared so that a second close does nothing and a later open sets a new handle.
			mDatabase = null;
		}
	}

	/**
	 * Runs a query with its values as bind arguments. The caller closes the cursor.
	 */
	public Cursor executeQuery(String sql, String... args) {
		try {
			return mDatabase.rawQuery(sql, args);
		} catch (SQLException e) {
			LogMgr.error(CLASSTAG, "Query failed: " + sql + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * Runs a statement with its values as bind arguments.
	 */
	public void executeSQL(String sql, Object... args) {
		try {
			mDatabase.execSQL(sql, args);
		} catch (SQLException e) {
			LogMgr.error(CLASSTAG, "Statement failed: " + sql + " " + e.getMessage());
		}
	}

	public boolean hasTableWithName(String tableName) {
		boolean result = false;
		Cursor cursor = executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", tableName);
		if (cursor != null) {
			// moveToNext is true only when a row came back, that is, when a table of that name
			// exists.
			result = cursor.moveToNext();
			cursor.close();
		}
		return result;
	}

	public void createTableWithName(String tableName, String[] columnNames) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(tableName)).append(" (");
		for (int i = 0; i < columnNames.length; i++) {
			// Columns get no declared type, which SQLite allows; for table t with columns a and b
			// this builds CREATE TABLE "t" ("a", "b").
			sql.append(i > 0 ? ", " : "").append(quote(columnNames[i]));
		}
		executeSQL(sql.append(")").toString());
	}

	public void createIndexOnTable(String tableName, String columnName, boolean unique) {
		// The index is named table_column, so users and email give "users_email"; creating it a
		// second time fails and is only logged.
		executeSQL("CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + quote(tableName + "_" + columnName)
				+ " ON " + quote(tableName) + " (" + quote(columnName) + ")");
	}

	/**
	 * Quotes a table or column name for use in SQL.
	 */
	public static String quote(String name) {
		// Each embedded double quote is doubled inside the surrounding quotes, so a"b becomes
		// "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
