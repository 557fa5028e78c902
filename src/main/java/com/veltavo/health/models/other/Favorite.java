/*
 * Stores favorites as rows of one table in a dedicated database file, with a row's values packed
 * into a JSON string in the data column. It also remembers, in memory, the favorite last picked
 * for each feed. The static initializer opens the database and creates the table when the class is
 * first used, and every instance shares that one database. Both saving and looking up build the
 * feed key the same way, "database/table", so the column of a DataSourcePath never affects a
 * match.
 */
package com.veltavo.health.models.other;

import com.veltavo.health.AppResource;
import com.veltavo.health.Database.Database;
import com.veltavo.health.Database.ManagedDatabaseObject;
import com.veltavo.health.managers.LogMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A row of a feed saved as a favorite: the feed ("database/table"), the row's puk value and the
 * row's values. Favorites are the same when feed and puk are.
 */
public class Favorite extends ManagedDatabaseObject {

	private static final String CLASSTAG = Favorite.class.getSimpleName();

	public static final String FEED_COLUMN_NAME = "feed";
	public static final String PUK_COLUMN_NAME = "puk";
	public static final String DATA_COLUMN_NAME = "data";
	public static final String FAVORITES_TABLE_NAME = "favorites";
	public static final String FAVORITES_DATABASE_NAME = "favorites.db";

	private static String[] columnNames = new String[]{FEED_COLUMN_NAME, PUK_COLUMN_NAME, DATA_COLUMN_NAME};
	private static String[] exampleColumnNames = new String[]{FEED_COLUMN_NAME, PUK_COLUMN_NAME};
	/**
	 * The file path comes from getDefaultDatabasePathForFile for favorites.db.
	 */
	private static Database database = new Database(AppResource.getDefaultDatabasePathForFile(FAVORITES_DATABASE_NAME));

	/**
	 * The favorite picked last for each feed, for [[fave:...]] templates.
	 */
	private static HashMap<String, Favorite> currentFavoritesByFeed = new HashMap<String, Favorite>();

	static {
		database.open();
		// An existing table is reused as it is, so changing columnNames does not alter a table
		// already on disk.
		if (!database.hasTableWithName(FAVORITES_TABLE_NAME)) {
			database.createTableWithName(FAVORITES_TABLE_NAME, columnNames);
		}
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return FAVORITES_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	@Override
	protected String[] getExampleColumnNames() {
		return exampleColumnNames;
	}

	public Favorite() { }

	/**
	 * Any of puk and values may be null, e.g. for an example that matches all favorites of a feed.
	 */
	public Favorite(DataSourcePath feed, String puk, HashMap<String, String> values) {
		// Example: the feed path "/health/tips/name" is stored as "health/tips".
		setObject(FEED_COLUMN_NAME, getFeedKey(feed));
		setObject(PUK_COLUMN_NAME, puk);
		if (values != null) {
			// A null map leaves the data column unset instead of writing an empty JSON object.
			setObject(DATA_COLUMN_NAME, new JSONObject(values).toString());
		}
	}

	/**
	 * The saved row values by column.
	 */
	public HashMap<String, String> getDataObjectDict() {
		HashMap<String, String> values = new HashMap<String, String>();
		String data = getObjectForKey(DATA_COLUMN_NAME);
		if (data != null) {
			try {
				// Data that does not parse as JSON is logged and yields an empty map.
				JSONObject json = new JSONObject(data);
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					values.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				LogMgr.error(CLASSTAG, "Bad favorite data: " + e.getMessage());
			}
		}
		return values;
	}

	public static void addCurrentFavorite(Favorite favorite) {
		// The map is keyed by the stored feed value, so a second favorite for the same feed
		// replaces the first. The map lives only in memory.
		currentFavoritesByFeed.put(favorite.getObjectForKey(FEED_COLUMN_NAME), favorite);
	}

	public static Favorite getCurrentFavoriteForDataSourcePath(DataSourcePath path) {
		return currentFavoritesByFeed.get(getFeedKey(path));
	}

	public static void removeCurrentFavoriteForDataSourcePath(DataSourcePath path) {
		currentFavoritesByFeed.remove(getFeedKey(path));
	}

	private static String getFeedKey(DataSourcePath path) {
		return path.getDatabase() + "/" + path.getTable();
	}
}
