/*
 * Maps a subclass's properties onto the rows of one table through Database. queryByExample builds
 * a SELECT whose WHERE holds the object's non-null example values, save chooses INSERT or UPDATE
 * by whether a rowid is set, and delete removes the row by rowid. The rowid that a query or an
 * insert sets links the object to its row, so rows returned by a query can be changed and saved
 * back in place. Names pass through Database.quote and values are bound.
 */
package com.veltavo.health.Database;

import android.database.Cursor;

import com.veltavo.health.datasource.local.LocalDataObject;
import com.veltavo.health.managers.LogMgr;

import java.util.ArrayList;

/**
 * A row of one table, kept in the object's properties under the column names, with its "rowid".
 * Subclasses name the database, the table and the columns, and need a public no-argument
 * constructor for the rows that queries return.
 */
public abstract class ManagedDatabaseObject extends LocalDataObject {

	private static final String CLASSTAG = ManagedDatabaseObject.class.getSimpleName();

	public abstract Database getDatabase();

	public abstract String getTableName();

	public abstract String[] getColumnNames();

	/**
	 * The columns an example is matched on. All columns unless a subclass says otherwise.
	 */
	protected String[] getExampleColumnNames() {
		return getColumnNames();
	}

	/**
	 * Returns every row, in rowid order, whose columns equal this object's non-empty values.
	 */
	public ArrayList<LocalDataObject> queryByExample() {
		// Every column is read back, even when only the example columns filter.
		String[] columnNames = getColumnNames();
		StringBuilder sql = new StringBuilder("SELECT rowid");
		for (String columnName : columnNames) {
			sql.append(", ").append(Database.quote(columnName));
		}
		sql.append(" FROM ").append(Database.quote(getTableName()));
		ArrayList<String> args = new ArrayList<String>();
		for (String columnName : getExampleColumnNames()) {
			String value = getObjectForKey(columnName);
			// Only null is skipped, so an empty string still adds a condition; with no values set
			// there is no WHERE and the whole table comes back.
			if (value != null) {
				// With name "x" and age "3" set, this gives WHERE "name" = ? AND "age" = ? with
				// the arguments x and 3.
				sql.append(args.isEmpty() ? " WHERE " : " AND ").append(Database.quote(columnName)).append(" = ?");
				args.add(value);
			}
		}
		sql.append(" ORDER BY rowid");

		ArrayList<LocalDataObject> results = new ArrayList<LocalDataObject>();
		// A failed query gives a null cursor, and so an empty list.
		Cursor cursor = getDatabase().executeQuery(sql.toString(), args.toArray(new String[args.size()]));
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Uses the subclass's public no-argument constructor; if that fails, the
					// exception ends the loop, is logged, and the rows read so far are returned.
					ManagedDatabaseObject object = getClass().newInstance();
					object.setRowID(cursor.getString(0));
					for (int i = 0; i < columnNames.length; i++) {
						// Cursor column i + 1 holds column i, because column 0 is the rowid.
						object.setObject(columnNames[i], cursor.getString(i + 1));
					}
					results.add(object);
				}
			} catch (Exception e) {
				LogMgr.error(CLASSTAG, "Cannot read " + getTableName() + ": " + e);
			} finally {
				// Runs on every path, including after an exception, so the cursor never stays
				// open.
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * The first row matching this example, or null.
	 */
	public LocalDataObject getByExample() {
		ArrayList<LocalDataObject> results = queryByExample();
		// With rowid ordering, the first result is the matching row with the lowest rowid.
		return results.isEmpty() ? null : results.get(0);
	}

	/**
	 * Inserts the object, or updates its row when it has a rowid. Missing values are stored as null.
	 */
	public void save() {
		String[] columnNames = getColumnNames();
		// One extra slot holds the rowid for the UPDATE's WHERE: three columns give three values
		// for an INSERT and four for an UPDATE.
		Object[] values = new Object[columnNames.length + (getRowID() == null ? 0 : 1)];
		StringBuilder sql = new StringBuilder();
		if (getRowID() == null) {
			StringBuilder places = new StringBuilder();
			sql.append("INSERT INTO ").append(Database.quote(getTableName())).append(" (");
			for (int i = 0; i < columnNames.length; i++) {
				sql.append(i > 0 ? ", " : "").append(Database.quote(columnNames[i]));
				places.append(i > 0 ? ", ?" : "?");
				values[i] = getObjectForKey(columnNames[i]);
			}
			sql.append(") VALUES (").append(places).append(")");
			getDatabase().executeSQL(sql.toString(), values);

			// last_insert_rowid is kept per connection, so this reads the rowid of the insert just
			// run as long as no other insert comes between the two calls.
			Cursor cursor = getDatabase().executeQuery("SELECT last_insert_rowid()");
			if (cursor != null) {
				if (cursor.moveToNext()) {
					setRowID(cursor.getString(0));
				}
				cursor.close();
			}
		} else {
			sql.append("UPDATE ").append(Database.quote(getTableName())).append(" SET ");
			for (int i = 0; i < columnNames.length; i++) {
				sql.append(i > 0 ? ", " : "").append(Database.quote(columnNames[i])).append(" = ?");
				values[i] = getObjectForKey(columnNames[i]);
			}
			sql.append(" WHERE rowid = ?");
			// The rowid fills the last placeholder, after the values of the SET list.
			values[columnNames.length] = getRowID();
			getDatabase().executeSQL(sql.toString(), values);
		}
	}

	/**
	 * Deletes the object's row; an object never saved has none.
	 */
	public void delete() {
		if (getRowID() != null) {
			getDatabase().executeSQL("DELETE FROM " + Database.quote(getTableName()) + " WHERE rowid = ?", getRowID());
		}
	}
}
