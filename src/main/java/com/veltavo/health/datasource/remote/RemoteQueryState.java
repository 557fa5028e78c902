/*
 * Holds one query's filters, results, delegates and status. Adding or clearing filters and
 * changing the offset set the status to DIRTY, which RemoteQueryMgr reads as needing a fresh
 * request.
 */
package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryFilter;
import com.veltavo.health.datasource.QueryMgr.QueryStateStatus;
import com.veltavo.health.models.other.DataSourcePath;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteQueryState {
	// Data Members
	private List<QueryFilter> mQueryFilters;
	private RemoteQueryResults mQueryResults;
	/**
	 * Keyed by delegate id, so a delegate appears at most once.
	 */
	private Map<Integer, QueryDelegate> mQueryDelegates;
	private QueryStateStatus mStatus;
	private int mSetOffset;
	private long mQueryResultsTime;

	
	// Management Methods
	public RemoteQueryState() {
		this.mQueryFilters = new CopyOnWriteArrayList<QueryFilter>();
		this.setStatus(QueryStateStatus.DIRTY);
		this.mQueryDelegates = new ConcurrentHashMap<Integer, QueryDelegate>();
	}
	
	public RemoteQueryState(RemoteQueryState queryState) {
		// A new list holding the same QueryFilter objects.
		this.mQueryFilters = new CopyOnWriteArrayList<QueryFilter>(queryState.getQueryFilters());		
		if (queryState.getQueryResults() != null) {
			this.mQueryResults = new RemoteQueryResults(queryState.getQueryResults());
		}
		this.mQueryResultsTime = queryState.getQueryResultsTime();
		// mSetOffset is not copied, so the copy starts at offset 0.
		this.mStatus = queryState.getStatus();
		this.mQueryDelegates = new ConcurrentHashMap<Integer, QueryDelegate>();
	}
	
	// Getters & Setters
	public List<QueryFilter> getQueryFilters() {
		return mQueryFilters;
	}

	public RemoteQueryResults getQueryResults() {
		return mQueryResults;
	}
	
	public void setQueryResults(RemoteQueryResults queryResults) {
		this.mQueryResults = queryResults;
	}
	
	public Collection<QueryDelegate> getQueryDelegates() {
		return mQueryDelegates.values();
	}
	
	public void addDelegate(QueryDelegate delegate) {
		this.mQueryDelegates.put(delegate.getDelegateId(), delegate);
	}
	
	public void removeDelegate(QueryDelegate delegate) {
		this.mQueryDelegates.remove(delegate.getDelegateId());
	}

	public QueryStateStatus getStatus() {
		return mStatus;
	}

	public void setStatus(QueryStateStatus status) {
		this.mStatus = status;
	}
	
	public int getSetOffset() {
		return mSetOffset;
	}

	// Query Management Methods
	public void addQueryFilter(QueryFilter queryFilter) {
		this.mQueryFilters.add(queryFilter);
		this.mSetOffset = 0;
		this.setStatus(QueryStateStatus.DIRTY);
	}
	
	public void clearQueryFilters() {
		// Clearing an empty list leaves the status unchanged.
		if (this.mQueryFilters.size() != 0) {
			this.mQueryFilters.clear();
			this.mSetOffset = 0;
			this.setStatus(QueryStateStatus.DIRTY);
		}
	}

	public void clearQueryFiltersForPath(DataSourcePath path) {
		// The loop walks a snapshot, so removing during it cannot throw; every filter on the
		// path's column is removed.
		for (QueryFilter queryFilter: this.mQueryFilters) {
			if (queryFilter.getPath().getColumn().equals(path.getColumn())) {
				this.mQueryFilters.remove(queryFilter);
				this.mSetOffset = 0;
				this.setStatus(QueryStateStatus.DIRTY);
			}
		}
	}
	
	public void setSetOffset(int setOffset) {
		// Setting the same offset again does not mark the state dirty.
		if (this.mSetOffset != setOffset) {
			this.mSetOffset = setOffset;
			this.setStatus(QueryStateStatus.DIRTY);
		}
	}

	public long getQueryResultsTime() {
		return mQueryResultsTime;
	}

	public void setQueryResultsTime(long queryResultsTime) {
		this.mQueryResultsTime = queryResultsTime;
	}
}
