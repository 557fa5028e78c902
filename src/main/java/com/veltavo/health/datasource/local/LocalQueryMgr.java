/*
 * Answers queries on one local table by building a SQLite statement from the current
 * LocalQueryState. The filters, match texts, favorites, group and sort held in that state decide
 * the statement. getCurrentQueryResults runs the query lazily and caches the rows in the state,
 * while refresh always re-runs it and notifies the delegates. States can be pushed and popped on a
 * stack, or saved to and restored from one separate slot. A distance sort is done in Java after
 * the rows are read, using a per-row cache of coordinates that outlives every query state.
 */
package com.veltavo.health.datasource.local;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.Database.Database;
import com.veltavo.health.controllers.blocks.ESMapController;
import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryFilter;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.Favorite;
import com.veltavo.health.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Query manager for one primary table of a local SQLite data source. Queries run synchronously,
 * whenever results are asked for and the query state has changed since the last run.
 */
public class LocalQueryMgr extends QueryMgr {

	private static final String CLASSTAG = LocalQueryMgr.class.getSimpleName();
	/**
	 * A pseudo-column: it never reaches the SQL, and asking to sort by it makes runQuery reorder
	 * the rows by distance.
	 */
	private static final String DISTANCE_COLUMN = "_distance";
	/**
	 * A pseudo-column that becomes ORDER BY RANDOM(), so every run gives a new order.
	 */
	private static final String RANDOM_COLUMN = "_random";

	private LocalDataSource mDataSource;
	private LocalPrimaryTable mPrimaryTable;
	/**
	 * Holds the filters, sort, group, delegates, cached results and status that the query methods
	 * read and change.
	 */
	private LocalQueryState mQueryState;
	private Stack<LocalQueryState> mQueryStateStack;
	/**
	 * A single slot, kept apart from the stack. Each save overwrites it, and restoring it leaves
	 * it in place.
	 */
	private LocalQueryState mSavedQueryState;
	/**
	 * Maps a row id to its coordinates and distance. It is never cleared, so entries survive
	 * resets, pops and restores.
	 */
	private HashMap<Integer, QueryLatLong> mQueryLatLongsByRowId;

	public LocalQueryMgr(LocalDataSource dataSource, LocalPrimaryTable primaryTable) {
		mDataSource = dataSource;
		mPrimaryTable = primaryTable;
		mQueryState = new LocalQueryState();
		mQueryStateStack = new Stack<LocalQueryState>();
		mQueryLatLongsByRowId = new HashMap<Integer, QueryLatLong>();
	}

	@Override
	public Object getGeoPoint(QueryResults results, int rowIndex) {
		DataObject dataObject = results.getRowAtIndex(rowIndex);
		// A missing or invalid coordinate counts as 0 before the conversion.
		int latitude = Util.getMicroDegree(Util.zeroFloatIfNotValid(dataObject.getObjectForKey("latitude")));
		int longitude = Util.getMicroDegree(Util.zeroFloatIfNotValid(dataObject.getObjectForKey("longitude")));
		return ESMapController.getGeopoint(latitude, longitude);
	}

	/**
	 * Local results are always ready, so they are returned at once.
	 */
	@Override
	public QueryResults addDelegate(QueryDelegate delegate) {
		// Registers on the current state only, then runs the query at once if needed.
		mQueryState.addDelegate(delegate);
		return getCurrentQueryResults();
	}

	@Override
	public void removeDelegate(QueryDelegate delegate) {
		mQueryState.removeDelegate(delegate);
	}

	/**
	 * Runs the query first when the state has changed, so results read right after a change match it.
	 */
	@Override
	public QueryResults getCurrentQueryResults() {
		// With a READY status and cached results, the database is not touched.
		if (mQueryState.getStatus() != QueryStateStatus.READY || mQueryState.getQueryResults() == null) {
			runQuery();
		}
		return mQueryState.getQueryResults();
	}

	@Override
	public void pushQueryState() {
		// The old object goes on the stack and the current state becomes a copy of it. Later
		// changes hit only the copy, so pop brings back the state as it was at push time.
		mQueryStateStack.push(mQueryState);
		mQueryState = new LocalQueryState(mQueryState);
	}

	@Override
	public void popQueryState() {
		// Popping an empty stack only logs at INFO, and the current state stays.
		if (mQueryStateStack.isEmpty()) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASSTAG, "tried to pop empty query stack");
			}
		} else {
			mQueryState = mQueryStateStack.pop();
		}
	}

	@Override
	public void clearQueryStateStack() {
		// Only the states saved on the stack are dropped; the current state and the saved slot
		// stay.
		mQueryStateStack.clear();
	}

	@Override
	public boolean hasMoreResults() {
		// A run reads every matching row at once, so there is never a further page.
		return false;
	}

	@Override
	public void fetchMoreResults() {
	}

	@Override
	public DataSource getDatasource() {
		return mDataSource;
	}

	/**
	 * Filters on the primary table (or with no table) are primary; others are secondary.
	 */
	@Override
	public QueryFilter addQueryFilterWithPath(DataSourcePath path, String filterString) {
		QueryFilter queryFilter = new QueryFilter(path, filterString);
		// For example, a table of null, "" or the primary name in any letter case gives a primary
		// filter, and any other table gives a secondary one.
		if (isPrimaryTable(path.getTable())) {
			mQueryState.addPrimaryQueryFilter(queryFilter);
		} else {
			mQueryState.addSecondaryQueryFilter(queryFilter);
		}
		return queryFilter;
	}

	/**
	 * Re-runs the query and hands the results to the delegates.
	 */
	@Override
	public void refresh() {
		// Delegates hear of the start, then the query runs synchronously on this thread, and then
		// they get the results.
		for (QueryDelegate queryDelegate : mQueryState.getQueryDelegates()) {
			queryDelegate.queryMgrDidBeginUpdate(this);
		}
		runQuery();
		for (QueryDelegate queryDelegate : mQueryState.getQueryDelegates()) {
			queryDelegate.didFinishUpdateWithResults(this, mQueryState.getQueryResults());
		}
	}

	@Override
	public void clearQueryFilters() {
		mQueryState.clearQueryFilters();
	}

	@Override
	public void clearQueryFiltersForPath(DataSourcePath path) {
		// Both lists are cleared because the path may have been filed under either one.
		mQueryState.clearPrimaryQueryFiltersForPath(path);
		mQueryState.clearSecondaryQueryFiltersForPath(path);
	}

	@Override
	public String getPuk() {
		return mPrimaryTable.getPuk();
	}

	// Local query methods

	/**
	 * The distinct non-empty values of a column, in order, regardless of the filters.
	 */
	public ArrayList<String> getCategoriesWithPath(DataSourcePath path) {
		ArrayList<String> categories = new ArrayList<String>();
		Database database = mDataSource.getDatabase();
		// Without a database the list is empty.
		if (database != null) {
			// A non-primary table is queried under its own name, not through the puk join.
			String table = Database.quote(isPrimaryTable(path.getTable()) ? mPrimaryTable.getName() : path.getTable());
			String column = Database.quote(path.getColumn());
			// The <> '' test also drops NULLs, since comparing NULL yields NULL. For example, the
			// values b, a, '' and b give [a, b].
			Cursor cursor = database.executeQuery("SELECT DISTINCT " + column + " FROM " + table
					+ " WHERE " + column + " <> '' ORDER BY " + column);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					categories.add(cursor.getString(0));
				}
				cursor.close();
			}
		}
		return categories;
	}

	/**
	 * Keeps rows whose tag fields contain the text (all fields when none is a tag).
	 */
	public void addMatchFilter(String text) {
		mQueryState.addMatchFilter(text);
	}

	/**
	 * Keeps only rows saved as favorites of this table's feed.
	 */
	public void setFavoritesFilter(boolean favoritesOnly) {
		if (favoritesOnly) {
			// The path has the form dataSourceID/tableName/puk. getSql tests only whether this
			// filter is set, not its path.
			mQueryState.setFavoritesFilter(new QueryFilter(new DataSourcePath(mDataSource.getDataSourceID()
					+ "/" + mPrimaryTable.getName() + "/" + getPuk()), null));
		} else {
			mQueryState.setFavoritesFilter(null);
		}
	}

	public void setSortField(DataSourcePath path, boolean descending) {
		mQueryState.setSortField(path, descending);
	}

	public void setGroupField(DataSourcePath path) {
		mQueryState.setGroupField(path);
	}

	public void removeQueryFilter(QueryFilter queryFilter) {
		mQueryState.removeQueryFilter(queryFilter);
	}

	/**
	 * Drops filters, sort and group; the delegates stay.
	 */
	public void reset() {
		// Keeps the delegates from the state being replaced.
		mQueryState = newStateWithDelegates(new LocalQueryState());
	}

	public void saveQueryState() {
		// A copy, so changes made after saving do not reach the slot.
		mSavedQueryState = new LocalQueryState(mQueryState);
	}

	/**
	 * Brings back the state saved last, with its results and cursor; the delegates stay.
	 */
	public void restoreQueryState() {
		if (mSavedQueryState != null) {
			// It is copied again, so the same saved state can be restored more than once.
			mQueryState = newStateWithDelegates(new LocalQueryState(mSavedQueryState));
		}
	}

	// Private methods

	private LocalQueryState newStateWithDelegates(LocalQueryState queryState) {
		// Reads the delegates from the state about to be replaced, so this must run before
		// mQueryState is reassigned.
		for (QueryDelegate queryDelegate : mQueryState.getQueryDelegates()) {
			queryState.addDelegate(queryDelegate);
		}
		return queryState;
	}

	private boolean isPrimaryTable(String table) {
		// A null or empty table name counts as the primary table.
		return TextUtils.isEmpty(table) || table.equalsIgnoreCase(mPrimaryTable.getName());
	}

	private void runQuery() {
		ArrayList<LocalDataObject> rows = new ArrayList<LocalDataObject>();
		Database database = mDataSource.getDatabase();
		// Without a database the results are empty but are still marked READY, so the query is not
		// retried until the state changes.
		if (database != null) {
			ArrayList<String> args = new ArrayList<String>();
			String sql = getSql(args);
			if (LogMgr.isLoggable(Log.DEBUG)) {
				LogMgr.debug(CLASSTAG, "query " + sql + " " + args);
			}
			// The bind arguments were added in the same order as their placeholders appear in the
			// statement: match texts first, then favorite puks.
			Cursor cursor = database.executeQuery(sql, args.toArray(new String[args.size()]));
			if (cursor != null) {
				while (cursor.moveToNext()) {
					LocalDataObject row = new LocalDataObject();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						// Every value is read as a string under its cursor column name, including
						// the rowid column the statement adds.
						row.setObject(cursor.getColumnName(i), cursor.getString(i));
					}
					rows.add(row);
				}
				cursor.close();
			}
			DataSourcePath sortField = mQueryState.getSortField();
			// The statement had no ORDER BY for this column, so the distance order is applied
			// here.
			if (sortField != null && DISTANCE_COLUMN.equals(sortField.getColumn())) {
				rows = sortByDistance(rows, mQueryState.isSortDescending());
			}
		}
		mQueryState.setQueryResults(new LocalQueryResults(rows));
		// READY together with the stored results lets getCurrentQueryResults skip the next run
		// until something changes the state.
		mQueryState.setStatus(QueryStateStatus.READY);
	}

	/**
	 * Builds the query from the state. Filter criteria are SQL put after their column; match text
	 * and favorites go in as bind arguments.
	 */
	private String getSql(ArrayList<String> args) {
		String table = Database.quote(mPrimaryTable.getName());
		// rowid is selected explicitly, so every row carries it for the distance sort and its
		// cache.
		StringBuilder sql = new StringBuilder("SELECT " + table + ".rowid AS rowid, " + table + ".* FROM " + table);
		ArrayList<String> conditions = new ArrayList<String>();

		for (QueryFilter filter : mQueryState.getPrimaryQueryFilters()) {
			// The criteria text follows the quoted column as it is. For example, criteria "> 30"
			// on column age gives the condition table.age > 30.
			conditions.add(table + "." + Database.quote(filter.getPath().getColumn()) + " " + filter.getCriteria());
		}
		// A secondary table is joined to the primary one by the puk column.
		String puk = table + "." + Database.quote(getPuk());
		for (QueryFilter filter : mQueryState.getSecondaryQueryFilters()) {
			// Each secondary filter becomes its own IN subquery, so a row must pass all of them.
			conditions.add(puk + " IN (SELECT " + Database.quote(getPuk()) + " FROM " + Database.quote(filter.getPath().getTable())
					+ " WHERE " + Database.quote(filter.getPath().getColumn()) + " " + filter.getCriteria() + ")");
		}

		ArrayList<String> matchColumns = new ArrayList<String>();
		for (LocalField field : mPrimaryTable.getFields()) {
			if (field.isTag()) {
				matchColumns.add(field.getName());
			}
		}
		// With no tag field, every field of the table is searched.
		if (matchColumns.isEmpty()) {
			for (LocalField field : mPrimaryTable.getFields()) {
				matchColumns.add(field.getName());
			}
		}
		if (!matchColumns.isEmpty()) {
			for (String text : mQueryState.getMatchFilters()) {
				StringBuilder condition = new StringBuilder("(");
				for (String column : matchColumns) {
					// For example, columns name and tags with the text flu give (table.name LIKE ?
					// OR table.tags LIKE ?) and the argument %flu% twice. Each match text is a
					// separate group joined with AND, so a row must match all the texts.
					condition.append(condition.length() > 1 ? " OR " : "").append(table + "." + Database.quote(column)).append(" LIKE ?");
					args.add("%" + text + "%");
				}
				conditions.add(condition.append(")").toString());
			}
		}

		if (mQueryState.getFavoritesFilter() != null) {
			// Puks are saved as text, so the column is compared as text.
			StringBuilder condition = new StringBuilder("CAST(" + puk + " AS TEXT) IN (");
			int count = 0;
			// Favorites filed under either the data source id or its name count.
			for (String dataSource : new String[] {mDataSource.getDataSourceID(), mDataSource.getName()}) {
				DataSourcePath feed = new DataSourcePath(dataSource + "/" + mPrimaryTable.getName());
				for (LocalDataObject favorite : new Favorite(feed, null, null).queryByExample()) {
					condition.append(count++ > 0 ? ", ?" : "?");
					args.add(favorite.getObjectForKey(Favorite.PUK_COLUMN_NAME));
				}
			}
			conditions.add(condition.append(")").toString());
		}

		for (int i = 0; i < conditions.size(); i++) {
			// The first condition opens WHERE and every later one is joined with AND.
			sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i));
		}

		DataSourcePath groupField = mQueryState.getGroupField();
		if (groupField != null && !TextUtils.isEmpty(groupField.getColumn())) {
			sql.append(" GROUP BY ").append(table + "." + Database.quote(groupField.getColumn()));
		}

		DataSourcePath sortField = mQueryState.getSortField();
		if (sortField != null && !TextUtils.isEmpty(sortField.getColumn())) {
			// A distance sort adds no ORDER BY here, since runQuery sorts those rows afterwards.
			if (RANDOM_COLUMN.equals(sortField.getColumn())) {
				sql.append(" ORDER BY RANDOM()");
			} else if (!DISTANCE_COLUMN.equals(sortField.getColumn())) {
				sql.append(" ORDER BY ").append(table + "." + Database.quote(sortField.getColumn()));
				if (mQueryState.isSortDescending()) {
					sql.append(" DESC");
				}
			}
		}
		return sql.toString();
	}

	/**
	 * Orders rows by distance from the current point, from their latitude and longitude columns.
	 * Distances are kept per row id while the row's position is unchanged.
	 */
	private ArrayList<LocalDataObject> sortByDistance(ArrayList<LocalDataObject> rows, boolean descending) {
		HashMap<Integer, LocalDataObject> rowsById = new HashMap<Integer, LocalDataObject>();
		ArrayList<QueryLatLong> latLongs = new ArrayList<QueryLatLong>();
		for (LocalDataObject row : rows) {
			// The rowid must parse as an int; every row read through getSql has one.
			int rowId = Integer.parseInt(row.getRowID());
			float latitude = Util.zeroFloatIfNotValid(row.getObjectForKey("latitude"));
			float longitude = Util.zeroFloatIfNotValid(row.getObjectForKey("longitude"));
			QueryLatLong latLong = mQueryLatLongsByRowId.get(rowId);
			// A cached entry is reused only while its coordinates are unchanged. A moved row gets
			// a new entry whose distance is INVALID_DISTANCE.
			if (latLong == null || latLong.getLatitude() != latitude || latLong.getLongitude() != longitude) {
				latLong = new QueryLatLong();
				latLong.setRowId(rowId);
				latLong.setLatitude(latitude);
				latLong.setLongitude(longitude);
				latLong.setDistance(INVALID_DISTANCE);
				mQueryLatLongsByRowId.put(rowId, latLong);
			}
			rowsById.put(rowId, row);
			latLongs.add(latLong);
		}
		ArrayList<LocalDataObject> sortedRows = new ArrayList<LocalDataObject>();
		// The order comes from getRowIdsBySortingLatLongs; each id returned is mapped back to its
		// row.
		for (Integer rowId : getRowIdsBySortingLatLongs(mQueryLatLongsByRowId, latLongs, descending)) {
			sortedRows.add(rowsById.get(rowId));
		}
		return sortedRows;
	}
}
