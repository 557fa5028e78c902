/*
 * Holds one query snapshot for the secondary manager: a status, the results and the delegates to
 * notify, keyed by each delegate's id. A new state starts DIRTY with no results. The copy
 * constructor carries over a copy of the results and starts with no delegates; the manager uses it
 * when it pushes its state.
 */
package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryMgr;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------

public class RemoteSecondaryQueryState
{
	private QueryMgr.QueryStateStatus				mStatus;
	/**
	 * Keyed by getDelegateId, so one id holds at most one delegate and a second with the same id
	 * replaces the first; being concurrent, its values can be iterated while delegates are added
	 * or removed.
	 */
	private Map<Integer,QueryDelegate>				mQueryDelegates;
	private RemoteSecondaryQueryResults				mQueryResults;
	
//--------------------------------------------------------------------------------------------------
//Constructors
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryQueryState()
	{
		mQueryDelegates	= new ConcurrentHashMap<Integer, QueryDelegate>();
		setStatus(QueryMgr.QueryStateStatus.DIRTY); 
	}
	
//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryQueryState(RemoteSecondaryQueryState queryState)
	{
		// The results copy constructor accepts null, so copying a state with no results yet gives
		// an empty results object rather than null.
		mQueryResults	= new RemoteSecondaryQueryResults(queryState.getQueryResults());
		mQueryDelegates	= new ConcurrentHashMap<Integer, QueryDelegate>();
	}

	
//--------------------------------------------------------------------------------------------------
//Public Methods
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryQueryResults getQueryResults()
	{
		return mQueryResults;
	}

//--------------------------------------------------------------------------------------------------
	public void setQueryResults(RemoteSecondaryQueryResults queryResults)
	{
		mQueryResults = queryResults;
	}

//--------------------------------------------------------------------------------------------------
	public Collection<QueryDelegate> getQueryDelegates()
	{
		// Returns the map's live values view, not a copy, so changes made during a notification
		// loop can show up in it.
		return mQueryDelegates.values();
	}

//--------------------------------------------------------------------------------------------------
	public void addDelegate(QueryDelegate delegate)
	{
		// Put replaces any delegate already stored under the same id.
		mQueryDelegates.put(delegate.getDelegateId(),delegate);
	}

//--------------------------------------------------------------------------------------------------
	public void removeDelegate(QueryDelegate delegate)
	{
		mQueryDelegates.remove(delegate.getDelegateId());
	}
	
//--------------------------------------------------------------------------------------------------
	public QueryMgr.QueryStateStatus getStatus()
	{
		return mStatus;
	}

//--------------------------------------------------------------------------------------------------
	public void setStatus(QueryMgr.QueryStateStatus status)
	{
		mStatus = status;
	}

//--------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
// End of file
