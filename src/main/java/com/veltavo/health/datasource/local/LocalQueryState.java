/*
 * Holds the changeable description of one local query: primary and secondary filter lists,
 * user-entered match text, an optional favorites filter, sort and group paths, the last results,
 * and the registered delegates. Each mutator that changes what would be queried sets the status to
 * DIRTY. Only setStatus, or copying another state, can give a status other than DIRTY. The lists
 * are copy-on-write and the delegate map is concurrent, so iteration can go on while other calls
 * modify them.
 */
package com.veltavo.health.datasource.local;

import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryFilter;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.models.other.DataSourcePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Defines a query for use by the local data sources.
 *
 */
public class LocalQueryState {
	/**
	 * Filters are kept in insertion order, and addPrimaryQueryFilter does no duplicate check, so
	 * the same filter can appear more than once.
	 */
	private List<QueryFilter> mPrimaryQueryFilters;
	private List<QueryFilter> mSecondaryQueryFilters;
	private List<String> mMatchFilters;					// User-entered text

	private QueryMgr.QueryStateStatus mStatus;			// Indicates whether the query state is dirty
	
	private Map<Integer, QueryDelegate> mQueryDelegates;

	/**
	 * Held apart from the two lists; null means no favorites filter, and removeQueryFilter looks
	 * here first.
	 */
	private QueryFilter mFavoritesFilter;
	private DataSourcePath mSortField;
	private boolean mSortDescending;
	private DataSourcePath mGroupField;

	private LocalQueryResults mQueryResults;

	
	/**
	 * A new state starts DIRTY, with empty lists and null sort, group, favorites and results, so
	 * it reads as needing a run.
	 */
	public LocalQueryState()
	{
		mPrimaryQueryFilters = new CopyOnWriteArrayList<QueryFilter>();
		mSecondaryQueryFilters = new CopyOnWriteArrayList<QueryFilter>();
		mMatchFilters = new CopyOnWriteArrayList<String>();
		
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
		
		mQueryDelegates = new ConcurrentHashMap<Integer, QueryDelegate>();
	}
	
	// Copy constructor
	public LocalQueryState(LocalQueryState queryState)
	{
		// Copy filter lists
		mPrimaryQueryFilters = new CopyOnWriteArrayList<QueryFilter>(queryState.getPrimaryQueryFilters());
		// The new lists are independent of the source's, but the QueryFilter objects inside them
		// are shared with the source state.
		mSecondaryQueryFilters = new CopyOnWriteArrayList<QueryFilter>(queryState.getSecondaryQueryFilters());
		mMatchFilters = new CopyOnWriteArrayList<String>(queryState.getMatchFilters());
		
		// Kept by reference
		mFavoritesFilter = queryState.getFavoritesFilter();

		// deep copy paths
		if (queryState.getSortField() != null)
			mSortField = new DataSourcePath(queryState.getSortField());
		mSortDescending = queryState.isSortDescending();
		if (queryState.getGroupField() != null)
			mGroupField = new DataSourcePath(queryState.getGroupField());
		
		// Copy query results
		if (queryState.getQueryResults() != null)
			mQueryResults = new LocalQueryResults(queryState.getQueryResults());
		
		// The status is carried over, so a copy of a clean state is also clean and a copy of a
		// dirty one still needs a run.
		mStatus = queryState.getStatus();
		
		// Don't copy delegates
		mQueryDelegates = new ConcurrentHashMap<Integer, QueryDelegate>();
	}
	

	// Set
	public void clearQueryFilters() {
		// Marks DIRTY only when something was actually set; the sort and group fields are left
		// untouched.
		if (mPrimaryQueryFilters.size() != 0 || mSecondaryQueryFilters.size() != 0 ||
			mMatchFilters.size() != 0 || mFavoritesFilter != null) {
			mPrimaryQueryFilters.clear();
			mSecondaryQueryFilters.clear();
			mMatchFilters.clear();
			mFavoritesFilter = null;
			
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}

	}

	public void addPrimaryQueryFilter(QueryFilter queryFilter) {
		mPrimaryQueryFilters.add(queryFilter);
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
	}
	
	public void addSecondaryQueryFilter(QueryFilter queryFilter) {
		mSecondaryQueryFilters.add(queryFilter);
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
	}

	public void clearPrimaryQueryFiltersForPath(DataSourcePath path) {
	    // Iterate through existing filters and remove those for this path
		// (the copy-on-write list allows removal while iterating)
		for (QueryFilter filter : mPrimaryQueryFilters) {
	    	// Filters match on table and column alone, so every filter on that column is removed
	    	// whatever its other settings; the loop walks a snapshot, and remove deletes the first
	    	// equal element.
	    	if (filter.getPath().getTable().equals(path.getTable()) && 
	    		filter.getPath().getColumn().equals(path.getColumn())) {

	    		mPrimaryQueryFilters.remove(filter);
	    		
	    		mStatus = QueryMgr.QueryStateStatus.DIRTY;
	    	}
	    }
	}

	public void clearSecondaryQueryFiltersForPath(DataSourcePath path) {
	    // Iterate through existing filters and remove those for this path
		// (the copy-on-write list allows removal while iterating)
		for (QueryFilter filter : mSecondaryQueryFilters) {
	    	if (filter.getPath().getTable().equals(path.getTable()) && 
	    		filter.getPath().getColumn().equals(path.getColumn())) {

	    		mSecondaryQueryFilters.remove(filter);
	    		
	    		mStatus = QueryMgr.QueryStateStatus.DIRTY;
	    	}
	    }
	}

	public void removeQueryFilter(QueryFilter filter) {
		// Searches favorites, then primary, then secondary, and removes from the first place found
		// only; e.g. a filter held in both lists is taken out of the primary list and stays in the
		// secondary one.
		if (mFavoritesFilter != null && mFavoritesFilter.equals(filter)) {
			mFavoritesFilter = null;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		} else if (mPrimaryQueryFilters.contains(filter)) {
			mPrimaryQueryFilters.remove(filter);
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		} else if (mSecondaryQueryFilters.contains(filter)) {
			mSecondaryQueryFilters.remove(filter);
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}
	
	public String addMatchFilter(String filter) {
		mMatchFilters.add(filter);
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
		// Returns its argument unchanged; text already present is appended again and still marks
		// DIRTY.
		return filter;
	}

	public void removeMatchFilter(String filter) {
		// Only re-run the query if the filter really existed and was removed
		if (mMatchFilters.remove(filter)) {
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}

	public void setFavoritesFilter(QueryFilter filter) {
		// The same filter again leaves the status alone; null while a filter is set clears it and
		// marks DIRTY, and null while none is set also marks DIRTY.
		if (mFavoritesFilter == null || !mFavoritesFilter.equals(filter)) {
			mFavoritesFilter = filter;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}
	
	
	/**
	 * Marks DIRTY on any change of field or direction, and also whenever the current field's
	 * column is _distance or _random; e.g. two calls with the same _random path and false both
	 * leave the state DIRTY.
	 */
	public void setSortField(DataSourcePath field, boolean descending) {
		// Distance and random sorts are always re-run
		if (mSortField == null || !mSortField.equals(field) ||
				mSortField.getColumn().equals("_distance") ||
				mSortField.getColumn().equals("_random") ||
				mSortDescending != descending) {
			
			mSortField = field;
			mSortDescending= descending;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}
	
	public void removeSortField() {
		if (mSortField != null) {
			mSortField = null;
			mSortDescending = false;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}

	public void setGroupField(DataSourcePath field) {
		// Compared through field.equals, so a null field is not accepted; passing the same path
		// again leaves the status alone.
		if (!field.equals(mGroupField)) {
			mGroupField = field;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}

	// Get
	public List<QueryFilter> getPrimaryQueryFilters() {
		return mPrimaryQueryFilters;
	}
	
	/**
	 * Replaces the list outright and, like the other plain setters below, leaves the status
	 * unchanged.
	 */
	public void setPrimaryQueryFilters(CopyOnWriteArrayList<QueryFilter> primaryQueryFilters) {
		mPrimaryQueryFilters = primaryQueryFilters;
	}
	
	public List<QueryFilter> getSecondaryQueryFilters() {
		return mSecondaryQueryFilters;
	}
	
	public void setSecondaryQueryFilters(CopyOnWriteArrayList<QueryFilter> secondaryQueryFilters) {
		mSecondaryQueryFilters = secondaryQueryFilters;
	}


	public List<String> getMatchFilters() {
		return mMatchFilters;
	}
	
	public void setMatchFilters(ArrayList<String> matchFilters) {
		mMatchFilters = matchFilters;
	}
	
	public QueryFilter getFavoritesFilter() {
		return mFavoritesFilter;
	}
	
	public DataSourcePath getSortField() {
		return mSortField;
	}

	public void setSortField(DataSourcePath sortField) {
		mSortField = sortField;
	}

	public boolean isSortDescending() {
		return mSortDescending;
	}
	
	public void setSortDescending(boolean sortDescending) {
		mSortDescending = sortDescending;
	}
	
	public DataSourcePath getGroupField() {
		return mGroupField;
	}

	public LocalQueryResults getQueryResults() {
		return mQueryResults;
	}
	
	public void setQueryResults(LocalQueryResults queryResults) {
		mQueryResults = queryResults;
	}

	public QueryMgr.QueryStateStatus getStatus() {
		return mStatus;
	}
	
	public void setStatus(QueryMgr.QueryStateStatus status) {
		mStatus = status;
	}
	
	/**
	 * Returns the map's live values view, so later add or remove calls show through it.
	 */
	public Collection<QueryDelegate> getQueryDelegates() {
		return mQueryDelegates.values();
	}

	public void addDelegate(QueryDelegate delegate) {
		// A delegate whose id is already present replaces the earlier one.
		mQueryDelegates.put(delegate.getDelegateId(), delegate);
	}
	
	public void removeDelegate(QueryDelegate delegate) {
		// Removes by id, so whichever delegate is stored under that id goes, not only this
		// instance.
		mQueryDelegates.remove(delegate.getDelegateId());
	}
}
