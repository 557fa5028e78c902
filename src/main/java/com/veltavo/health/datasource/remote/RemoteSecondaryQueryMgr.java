/*
 * Serves the rows of a secondary table by building on the query manager of the primary table it
 * names. It registers itself as a delegate there, takes the first XML document of the primary
 * results and wraps that document in RemoteSecondaryQueryResults, which counts and addresses rows
 * through the secondary table's path. Callers register through addDelegate, and each primary
 * update or failure is passed on to every delegate of the current RemoteSecondaryQueryState. That
 * state can be saved with pushQueryState and restored with popQueryState; its status decides
 * whether the next addDelegate asks the primary manager again. The paging and filter methods are
 * empty or return null or false.
 */
package com.veltavo.health.datasource.remote;

import android.util.Log;

import com.veltavo.health.controllers.blocks.ESMapController;
import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryFilter;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

import java.util.Stack;

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------

public class RemoteSecondaryQueryMgr extends QueryMgr implements QueryDelegate
{
	private static final String CLASSTAG = RemoteSecondaryQueryMgr.class.getSimpleName();


	private RemoteDataSource		mDataSource;
	private RemoteSecondaryTable	mSecondaryTable;

	/**
	 * Read and written by addDelegate, refresh and the primary callbacks; push and pop swap it
	 * out, so delegates added after a push belong only to the new state.
	 */
	private	RemoteSecondaryQueryState	mQueryState;
	/**
	 * States saved by pushQueryState, most recent on top; popQueryState restores from here and
	 * clearQueryStateStack empties it without touching mQueryState.
	 */
	private	Stack<RemoteSecondaryQueryState>		mQueryStateStack;

//--------------------------------------------------------------------------------------------------
//Constructors
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryQueryMgr(RemoteDataSource dataSource,RemoteSecondaryTable secondaryTable)
	{
		mDataSource		= dataSource;
		mSecondaryTable	= secondaryTable;
		
		// The no-arg state starts DIRTY, so the first addDelegate fetches through the primary
		// manager.
		mQueryState		= new RemoteSecondaryQueryState();
		mQueryStateStack= new Stack<RemoteSecondaryQueryState>();
	}
	
//--------------------------------------------------------------------------------------------------
//Public Methods
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public Object getGeoPoint(QueryResults resultSet,int index)
	{
		// Reads the row's latitude and longitude keys, turns invalid values into zero through
		// Util.zeroFloatIfNotValid and converts each to an int with Util.getMicroDegree before
		// ESMapController builds the point.
		DataObject	currentObject	= resultSet.getRowAtIndex(index);
		int			latitude		= Util.getMicroDegree(Util.zeroFloatIfNotValid(currentObject.getObjectForKey("latitude")));
		int			longitude		= Util.getMicroDegree(Util.zeroFloatIfNotValid(currentObject.getObjectForKey("longitude")));
		
		return ESMapController.getGeopoint(latitude, longitude);
	}

//--------------------------------------------------------------------------------------------------
	private void updateQueryResultsWithDocument(RemoteQueryXmlDocument document)
	{
		// READY is set before the new results are built and delegates are notified; each call
		// builds a fresh results object, which recounts the rows and starts its cursor at 0.
		mQueryState.setStatus(QueryStateStatus.READY);
		mQueryState.setQueryResults(new RemoteSecondaryQueryResults(mSecondaryTable,document));
		
		// Only delegates of the current state are notified; states saved on the stack are not.
		for (QueryDelegate queryDelegate : mQueryState.getQueryDelegates())
		{
			queryDelegate.didFinishUpdateWithResults(this,mQueryState.getQueryResults());
		}
	}
	
//--------------------------------------------------------------------------------------------------
	public QueryResults addDelegate(QueryDelegate queryDelegate)
	{
		QueryResults resultSet;

		// When no delegate is registered yet, the status is forced to DIRTY, so the first caller
		// always triggers a fetch from the primary manager below.
		if (mQueryState.getQueryDelegates().size() == 0)
		{
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}

		// Delegates are keyed by getDelegateId, so adding the same delegate twice leaves one
		// entry.
		removeDelegate(queryDelegate);
		mQueryState.addDelegate(queryDelegate);

		if (mQueryState.getStatus() == QueryStateStatus.DIRTY)
		{
			// Finds the primary manager by the name stored in the secondary table and registers
			// this manager there; later primary updates arrive through didFinishUpdateWithResults.
			resultSet = mDataSource.getQueryMgrWithTableName(mSecondaryTable.getPrimaryTable()).addDelegate(this);
			
			//Check for error in fetch
			if (resultSet == null)
			{
				// The caller stays registered and the status stays DIRTY, so the next addDelegate
				// retries the fetch.
				return null;
			}

			// Only the first document of the primary results is used, and the cast expects
			// RemoteQueryResults; this also notifies every delegate, including the one just added,
			// before returning.
			updateQueryResultsWithDocument(((RemoteQueryResults) resultSet).getDocuments().get(0));
		}

		// When the status was not DIRTY, the results already held are returned without contacting
		// the primary manager.
		return mQueryState.getQueryResults();
	}

//--------------------------------------------------------------------------------------------------
	public void removeDelegate(QueryDelegate queryDelegate)
	{
		mQueryState.removeDelegate(queryDelegate);
	}

//--------------------------------------------------------------------------------------------------
	public QueryResults getCurrentQueryResults()
	{

		return mQueryState.getQueryResults();
	}

//--------------------------------------------------------------------------------------------------
	public void pushQueryState()
	{
		// The new current state copies the results, so it keeps the same document and cursor, but
		// it starts with no delegates; delegates added now are dropped again by popQueryState.
		mQueryStateStack.add(mQueryState);
		mQueryState = new RemoteSecondaryQueryState(mQueryState);
	}

//--------------------------------------------------------------------------------------------------
	public void popQueryState()
	{
		// Popping with nothing saved keeps the current state and only logs at INFO.
		if (mQueryStateStack.isEmpty())
		{
			if (LogMgr.isLoggable(Log.INFO))
			{
				LogMgr.info(CLASSTAG,"tried to pop empty query stack");
			}
		}
		else
		{
			mQueryState	= mQueryStateStack.pop();
		}
	}

//--------------------------------------------------------------------------------------------------
	public void clearQueryStateStack()
	{
		// Only the saved states are dropped; the current state and its delegates stay.
		mQueryStateStack.clear();
	}

//--------------------------------------------------------------------------------------------------
	public void clearQueryFilters()
	{}

//--------------------------------------------------------------------------------------------------
	public void clearQueryFiltersForPath(DataSourcePath dataSourcePath)
	{}

//--------------------------------------------------------------------------------------------------
	public QueryFilter addQueryFilterWithPath(DataSourcePath dataSourcePath,String filterString)
	{
		return null;
	}

//--------------------------------------------------------------------------------------------------
	public boolean hasMoreResults()
	{
		return false;
	}

//--------------------------------------------------------------------------------------------------
	public void didFinishAppendWithResults(QueryMgr queryMgr,QueryResults resultsSet)
	{}

//--------------------------------------------------------------------------------------------------
	public void queryMgrDidBeginAppend(QueryMgr queryMgr)
	{}

//--------------------------------------------------------------------------------------------------
	public void didFailAppendWithError(QueryMgr queryMgr,String error)
	{}

//--------------------------------------------------------------------------------------------------
	public String getPuk()
	{
		return null;
	}

//--------------------------------------------------------------------------------------------------
	public void fetchMoreResults()
	{}

//--------------------------------------------------------------------------------------------------
	public void refresh()
	{
		// Rebuilds the results from the document already held instead of asking the primary
		// manager: the rows are recounted, the cursor resets and the delegates are notified. With
		// no results or no document it does nothing.
		RemoteSecondaryQueryResults resultsSet	= mQueryState.getQueryResults();
		
		if (resultsSet != null)
		{
			RemoteQueryXmlDocument parent = resultsSet.getDocument();
			
			if (parent != null)
			{
				updateQueryResultsWithDocument(parent);
			}
		}
	}

//--------------------------------------------------------------------------------------------------
	public void didFinishUpdateWithResults(QueryMgr queryMgr,QueryResults queryResults)
	{
		//Update the query results from the primary table's document
		updateQueryResultsWithDocument(((RemoteQueryResults) queryResults).getDocuments().get(0));
	}

//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryTable getSecondaryTable()
	{
		return mSecondaryTable;
	}

//--------------------------------------------------------------------------------------------------
	public int getDelegateId()
	{
		// One id per secondary table, so that each of a data source's secondary managers keeps its
		// own place among the primary manager's delegates.
		return (mDataSource.getDataSourceID() + "/" + mSecondaryTable.getName()).hashCode();
	}

//--------------------------------------------------------------------------------------------------
	public void didFailUpdateWithError(QueryMgr queryMgr,Exception exception)
	{
		// A primary failure leaves this state DIRTY so that the next addDelegate fetches again;
		// each delegate gets the error with this manager as the source.
		mQueryState.setStatus(QueryStateStatus.DIRTY);
		
		for (QueryDelegate queryDelegate : mQueryState.getQueryDelegates())
		{
			queryDelegate.didFailUpdateWithError(this, exception);
		}
	}

//--------------------------------------------------------------------------------------------------
	public void queryMgrDidBeginUpdate(QueryMgr queryMgr)
	{
		// Marking DIRTY when the primary starts updating makes an addDelegate that comes before
		// the update finishes refetch instead of returning the old results.
		mQueryState.setStatus(QueryStateStatus.DIRTY);
	}
	
//--------------------------------------------------------------------------------------------------
	public DataSource getDatasource()
	{
		return mDataSource;
	}

//--------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
// End of file
