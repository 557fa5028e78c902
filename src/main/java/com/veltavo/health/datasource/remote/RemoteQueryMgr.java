/*
 * Runs queries against a remote data source and keeps their filters, results and listeners in a
 * current RemoteQueryState, with a stack of saved states beside it. Adding a delegate, refreshing
 * or fetching more builds a GET URL or a POST request from the data source URL, the filters and a
 * set index. A QueryTask then runs that request on a background thread and parses the response
 * into a document. Its onPostExecute hands the document back, which either replaces the results
 * (update) or adds a page to them (append), and then notifies the delegates. mQueryTask and
 * mQueryRequestQueryState mark the single request in flight; push, pop and clear null them so that
 * a stale task's result is dropped.
 */
package com.veltavo.health.datasource.remote;

import android.os.AsyncTask;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.controllers.blocks.ESMapController;
import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryFilter;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.datasource.remote.RemoteDataSource.MethodType;
import com.veltavo.health.datasource.remote.RemoteDataSource.SetOffsetType;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Template;
import com.veltavo.health.util.URLRequest;
import com.veltavo.health.util.URLRequestDelegate;
import com.veltavo.health.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RemoteQueryMgr extends QueryMgr {

	// Data Members
    private static final String CLASSTAG = RemoteQueryMgr.class.getSimpleName();
    /**
     * Filter placeholders in the data source URL are the column name between these brackets, e.g.
     * "[[zip]]" for a filter on column zip.
     */
    private static final String LEFT_BRACKET = "[[";
    private static final String RIGHT_BRACKET = "]]";
    private RemoteDataSource mDataSource;
	private RemotePrimaryTable mPrimaryTable;
	private RemoteQueryState mQueryState;
	/**
	 * The state the running request was started for, or null when none runs; on completion it is
	 * compared with mQueryState to detect a push or pop in between.
	 */
	private RemoteQueryState mQueryRequestQueryState;
	/**
	 * pushQueryState stores the current state here and popQueryState restores it.
	 */
	private Stack<RemoteQueryState> mQueryStateStack;
	/**
	 * The request in flight, or null; while it is set, addDelegate, refresh and fetchMoreResults
	 * start no other request.
	 */
	private QueryTask mQueryTask;
	
	// Management Methods
	public RemoteQueryMgr(RemoteDataSource dataSource, RemotePrimaryTable primaryTable) {
		this.mDataSource = dataSource;
		this.mPrimaryTable = primaryTable;
		this.mQueryState = new RemoteQueryState();
		this.mQueryStateStack = new Stack<RemoteQueryState>();
	};

	@Override
	public Object getGeoPoint(QueryResults results, int rowIndex) {
		DataObject dataObject = results.getRowAtIndex(rowIndex);
		int latitude = Util.getMicroDegree(Util.zeroFloatIfNotValid(dataObject.getObjectForKey("latitude")));
		int longitude = Util.getMicroDegree(Util.zeroFloatIfNotValid(dataObject.getObjectForKey("longitude")));
		return ESMapController.getGeopoint(latitude, longitude);
	}

	@Override
	public QueryResults addDelegate(QueryDelegate delegate) {
		// Delegates are keyed by getDelegateId, so a delegate with an id already present replaces
		// the earlier one.
		removeDelegate(delegate);
		this.mQueryState.addDelegate(delegate);
		// Cached results are handed back only when READY; otherwise the caller gets null and
		// receives results through its delegate callbacks.
		if (this.mQueryState.getQueryResults() != null && this.mQueryState.getStatus() == QueryStateStatus.READY) {
			return this.mQueryState.getQueryResults();
		}
		else {
			// When a request is already running, the new delegate is still notified, because
			// completion notifies every delegate of mQueryState at that time.
			if (this.mQueryTask == null) {
				startQueryUpdateThread();
				return null;
			}
			else {
				return null;
			}
		}
	}

	@Override
	public void removeDelegate(QueryDelegate delegate) {
		this.mQueryState.removeDelegate(delegate);
	}

	@Override
	public QueryResults getCurrentQueryResults() {
		return this.mQueryState.getQueryResults();	
	}

	@Override
	public void pushQueryState() {
		// The interrupted request is recorded on the saved state so popQueryState can restart it.
		if (mQueryState.getStatus() == QueryStateStatus.UPDATING) {
			mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
		}
		else if (mQueryState.getStatus() == QueryStateStatus.APPENDING) {
			mQueryState.setStatus(QueryStateStatus.APPENDING_CANCELLED);
		}
		mQueryStateStack.add(mQueryState);
		RemoteQueryState oldQueryState = mQueryState;
		// The copy keeps the filters and a copy of the results but starts with no delegates.
		mQueryState = new RemoteQueryState(mQueryState);
		if (oldQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED) {
			// A cancelled update leaves the copy DIRTY so its next request refetches; a cancelled
			// append leaves it READY because the pages already loaded are still whole.
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}
		else if (oldQueryState.getStatus() == QueryStateStatus.APPENDING_CANCELLED) {
			mQueryState.setStatus(QueryStateStatus.READY);
		}
		// Dropping the task reference makes the old task's onPostExecute check fail, so its result
		// is ignored.
		mQueryTask = null;
		mQueryRequestQueryState = null;
	}

	@Override
	public void popQueryState() {
		// Popping an empty stack only logs and leaves the current state as it is.
		if (mQueryStateStack.size() == 0) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASSTAG,"tried to pop empty query stack");
			}
		}
		else {
			if (mQueryState.getStatus() == QueryStateStatus.UPDATING) {
				mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);				
			}
			if (mQueryState.getStatus() == QueryStateStatus.APPENDING) {
				mQueryState.setStatus(QueryStateStatus.APPENDING_CANCELLED);				
			}
		
			mQueryState = mQueryStateStack.pop();
			mQueryTask = null;
			mQueryRequestQueryState = null;
			// Restarts the request the push interrupted: a state pushed while UPDATING was saved
			// as UPDATE_CANCELLED and gets a fresh update here, built from the restored filters.
			if (mQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED) {
				startQueryUpdateThread();
			}
			if (mQueryState.getStatus() == QueryStateStatus.APPENDING_CANCELLED) {
				startQueryAppendThread();
			}
		}
	}

	@Override
	public void clearQueryStateStack() {
		// mQueryState itself is kept; clearing the task only discards any result still in flight.
		this.mQueryStateStack.clear();
		this.mQueryTask = null;
		this.mQueryRequestQueryState = null;
	}
	
	@Override
	public void clearQueryFilters() {
		this.mQueryState.clearQueryFilters();		
	}

	@Override
	public void clearQueryFiltersForPath(DataSourcePath path) {
		this.mQueryState.clearQueryFiltersForPath(path);
	}

	@Override
	public QueryFilter addQueryFilterWithPath(DataSourcePath path,
			String filterString) {
		// The state becomes DIRTY, but no request starts until addDelegate or refresh is called.
		QueryFilter queryFilter = new QueryFilter(path, filterString);
		this.mQueryState.addQueryFilter(queryFilter);
		return queryFilter;
	}

	@Override
	public boolean hasMoreResults() {
		// Paging ends when the source has no offset, nothing has loaded yet, or the last page came
		// back empty.
		if (this.mDataSource.getSetOffsetType() == SetOffsetType.None) {
			return false;
		}
		else if (mQueryState.getQueryResults() == null) {
			return false;
		}
		else {
			List<RemoteQueryXmlDocument> documents = mQueryState.getQueryResults().getDocuments();
			RemoteQueryXmlDocument lastDocument = null;
			if (documents.size() > 0) {
				lastDocument = documents.get(documents.size() - 1);
			}
			if (lastDocument == null) {
				return false;
			}
			else if (lastDocument.getCount() == 0) {
				return false;
			}
			else if (lastDocument.getTotalCount() == 0) {
				return true;
			}
			else {
				// E.g. two pages of 20 rows with a total of 45 gives 40 < 45, so more results
				// exist.
				return mQueryState.getQueryResults().getCount() < lastDocument.getTotalCount();			
			}			
		}	
	}

	@Override
	public void fetchMoreResults() {
		if (hasMoreResults()) {
			if (this.mQueryTask == null) {
				this.startQueryAppendThread();
			}
		}
	}

	@Override
	public void refresh() {
		// Ignored while a request is running.
		if (this.mQueryTask == null) {
			if (mQueryState.getStatus() == QueryMgr.QueryStateStatus.READY) {
				mQueryState.setStatus(QueryStateStatus.DIRTY);
			}
			startQueryUpdateThread();
		}
	}

	@Override
	public String getPuk() {
		return this.mPrimaryTable.getPuk();
	}

	// Public Methods
	
	public RemoteQueryState getQueryRequestQueryState() {
		return mQueryRequestQueryState;
	}
	
	public String getDescription() {
		return " query primaryTable=" + mPrimaryTable.getName() + " puk=" + mPrimaryTable.getPuk();
	}
	
	public RemotePrimaryTable getPrimaryTable() {
		return this.mPrimaryTable;
	}
	
	@Override
	public DataSource getDatasource() {
		return this.mDataSource;
	}
	
	public QueryStateStatus getQueryStateStatus() {
		return this.mQueryState.getStatus();
	}

	// Private Methods			
	private void startQueryUpdateThread() {
		URLRequest requestTask = null;
		// For POST the URL is built without encoding and its query string is moved into a form
		// body.
		if (this.mDataSource.getMethodType() == MethodType.POST) {
			requestTask = getUrlRequestForQueryStateStatusPost(QueryStateStatus.UPDATING);			
		}
		else {
			requestTask = new URLRequest(this.getUrlForQueryStateStatus(QueryStateStatus.UPDATING));						
		}
		
		// Only updates announce their start; appends do not call queryMgrDidBeginUpdate.
		for (QueryDelegate queryDelegate : this.mQueryState.getQueryDelegates()) {
			queryDelegate.queryMgrDidBeginUpdate(this);
		}

		// This is the same object as mQueryState, not a copy, so the status set here is the
		// current state's status.
		this.mQueryRequestQueryState = this.mQueryState;
		this.mQueryRequestQueryState.setStatus(QueryStateStatus.UPDATING);
		this.mQueryTask = new QueryTask(this);
		// AsyncTask.execute has to be called on the main thread, which is where onPostExecute
		// later runs.
		this.mQueryTask.execute(requestTask);
	}
	
	private void startQueryAppendThread() {
		URLRequest requestTask = null;
		if (this.mDataSource.getMethodType() == MethodType.POST) {
			requestTask = getUrlRequestForQueryStateStatusPost(QueryStateStatus.APPENDING);			
		}
		else {
			requestTask = new URLRequest(this.getUrlForQueryStateStatus(QueryStateStatus.APPENDING));			
		}

		this.mQueryRequestQueryState = this.mQueryState;
		this.mQueryRequestQueryState.setStatus(QueryStateStatus.APPENDING);
		this.mQueryTask = new QueryTask(this);
		this.mQueryTask.execute(requestTask);		
	}
	
	private void queryUpdatedWithDocument(RemoteQueryXmlDocument document) {
		if (document != null) {
			// Process Query Results
			RemoteQueryResults queryResults = new RemoteQueryResults(this.mPrimaryTable, document);
			this.mQueryState.setQueryResults(queryResults);
			this.mQueryState.setQueryResultsTime(System.currentTimeMillis());
			this.mQueryState.setStatus(QueryStateStatus.READY);
	
			// Notify Listeners
			for (QueryDelegate queryDelegate : this.mQueryState.getQueryDelegates()) {
				queryDelegate.didFinishUpdateWithResults(this, queryResults);
			}				
		}
		else {
			// A failed update stays DIRTY, so the next addDelegate or refresh tries again;
			// delegates get a null error.
			this.mQueryState.setStatus(QueryStateStatus.DIRTY);	
			for (QueryDelegate queryDelegate : this.mQueryState.getQueryDelegates()) {
				queryDelegate.didFailUpdateWithError(this, null);
			}				
		}
	}	

	private void queryAppendedWithDocument(RemoteQueryXmlDocument document) {
		if (document != null) {
			// Process Query Results
			this.mQueryState.getQueryResults().getDocuments().add(document);
			this.mQueryState.setQueryResultsTime(System.currentTimeMillis());
			this.mQueryState.setStatus(QueryStateStatus.READY);
	
			// Notify Listeners
			for (QueryDelegate queryDelegate : this.mQueryState.getQueryDelegates()) {
				queryDelegate.didFinishAppendWithResults(this, this.mQueryState.getQueryResults());
			}				
		}
		else {
			// A failed append keeps the loaded pages and the READY status.
			this.mQueryState.setStatus(QueryStateStatus.READY);
			for (QueryDelegate queryDelegate : this.mQueryState.getQueryDelegates()) {
				queryDelegate.didFailAppendWithError(this, null);
			}				
		}
	}	
	
	private void queryExecutedWithDocument(RemoteQueryXmlDocument document) {
		// RemoteQueryState does not override equals, so this tests whether the current state is
		// the very object the request was made for.
		if (this.mQueryState.equals(this.mQueryRequestQueryState)) {
			if (this.mQueryState.getStatus() == QueryStateStatus.UPDATING) {
				queryUpdatedWithDocument(document);
			}
			if (this.mQueryState.getStatus() == QueryStateStatus.APPENDING) {
				queryAppendedWithDocument(document);
			}
			this.mQueryTask = null;
			this.mQueryRequestQueryState = null;
		}
		else {
			// The state was swapped while the request ran; its result is dropped, and a DIRTY
			// current state gets its own update.
			this.mQueryTask = null;
			this.mQueryRequestQueryState = null;
			if (this.mQueryState.getStatus() == QueryStateStatus.DIRTY) {
				this.startQueryUpdateThread();
			}
		}
	}
	/**
	 * Runs one URLRequest in the background; the URLRequestDelegate callbacks fill document, and
	 * onPostExecute passes it to the manager on the main thread.
	 */
	final class QueryTask extends AsyncTask<URLRequest, Void, Void> implements URLRequestDelegate {
		// Data Members
		private RemoteQueryMgr queryMgr;
		private RemoteQueryXmlDocument document;
		// Management Methods
		public QueryTask(RemoteQueryMgr queryMgr) {
			this.queryMgr = queryMgr;
		}
		
		// AsyncTask Methods
		protected Void doInBackground(URLRequest... params) {
			URLRequest requestTask = params[0];
			// If no callback has set document by onPostExecute, it stays null and the query counts
			// as failed.
			requestTask.start(this);
			return null;
		}
		
		protected void onPostExecute(Void result) {
			// Process Query Results, unless this task has been superseded (push, pop or clear)
			if (mQueryTask == this) {
				queryMgr.queryExecutedWithDocument(document);
			}
			// Releases the manager once the result has been delivered or dropped.
			queryMgr = null;
		}	
		
		private void checkUnauthorized(URLRequest request) {
			HttpResponse response =	request.getHttpResponse();
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine != null) {
					int statusCode = statusLine.getStatusCode();	
					// A 401 raises the app event "remoteQueryAuthFailure"; this runs for both
					// failed and finished requests.
					if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
						AppResource.getInstance().handleAppEventUsingHandler("remoteQueryAuthFailure");
					}
				}
			}
		}
		
		// URLRequestDelegate Methods
		public void failedWithError(URLRequest requestTask, String errorString) {
			LogMgr.error(CLASSTAG, errorString);
			checkUnauthorized(requestTask);
			// document stays null, so onPostExecute reports the failure to the delegates.
			if (this == null || mQueryTask == null || !mQueryTask.equals(this)) {
				return;
			}
		}

		public void finishWithFile(String filename) {
		}

		public void finishWithData(URLRequest requestTask, StringBuilder responseString) {
			checkUnauthorized(requestTask);
			// A superseded task skips parsing, so its response is never turned into a document.
			if (this == null || mQueryTask == null || !mQueryTask.equals(this)) {
				return;
			}
			
			if (mQueryRequestQueryState.getStatus() == QueryStateStatus.UPDATING
					|| mQueryRequestQueryState.getStatus() == QueryStateStatus.APPENDING) {					
				// Rows are located with the primary table paths; isJson selects JSON rather than
				// XML parsing.
				document = new RemoteQueryXmlDocument(responseString.toString(), mPrimaryTable, mDataSource.isJson());							
			}
		}
	}	

	private String getUrlForQueryStateStatus(QueryStateStatus status) {
    	return getUrlForQueryStateStatus(status, true);
    }
    
	private String getUrlForQueryStateStatus(QueryStateStatus status, boolean encodeParameters) {
    	StringBuilder urlString = new StringBuilder(mDataSource.getUrl());
    	
    	// Replace query filters
        if (mQueryState.getQueryFilters().size() > 0) {
        	String switchString;
        	if (urlString.indexOf("?") == -1) {
        		switchString = "?";
        	}
        	else {            		
        		switchString = "&";
        	}
        	for (QueryFilter queryFilter : mQueryState.getQueryFilters()) {
        		String filterTag = LEFT_BRACKET + queryFilter.getPath().getColumn() + RIGHT_BRACKET;
        		if (urlString.indexOf(filterTag) == -1) {
        			String filterValue = Util.blankIfNull(queryFilter.getCriteria());
        			// Added parameter values are form-encoded only for GET; a null criterion
        			// becomes an empty value.
        			filterValue = encodeParameters ? URLEncoder.encode(filterValue) : filterValue;
        			urlString.append(switchString);
        			urlString.append(queryFilter.getPath().getColumn());
        			urlString.append("=");
        			urlString.append(filterValue);
        			switchString = "&";            			
        		}
        		else {
        			String filterValue = queryFilter.getCriteria();
        			if (filterValue != null) {
        				if(encodeParameters) {
        					 // In placeholder substitutions only spaces are encoded, as %20; other
        					 // characters go in as they are.
        					 filterValue =  filterValue.replace(" ", "%20");
        				}
        			} else {
        				LogMgr.warn(CLASSTAG, String.format("Datasource Filter value is empty for criteria: %s",filterTag));
        				filterValue = "";
        			}
        			// String.replace substitutes every occurrence of the placeholder.
        			String newUrl = urlString.toString().replace(filterTag, filterValue);
        			urlString = new StringBuilder(newUrl);
        		}
        	}            	
        }
        String urlStringCombined = urlString.toString();
        
        // Replace setIndex
    	if (this.mDataSource.getSetOffsetType() != SetOffsetType.None) {
    		int setIndex = this.mDataSource.getSetStartIndex();
    		if (status == QueryStateStatus.APPENDING) {
        		if (mDataSource.getSetOffsetType() == SetOffsetType.Item) {            			
        			setIndex += mQueryState.getQueryResults().getCount();
        		}
        		else {
        			setIndex += mQueryState.getQueryResults().getDocuments().size();
        		}
        	}
    		urlStringCombined = urlStringCombined.replace("[[setIndex]]", new Integer(setIndex).toString());
    	}
    	urlStringCombined = Template.expand(urlStringCombined);

        
        if (LogMgr.isLoggable(Log.INFO)) {
        	LogMgr.info(CLASSTAG, "requesting " + urlStringCombined);
        }

        // Collapse duplicate slashes after the protocol separator
        int i = urlStringCombined.indexOf("://");
        if (i != -1) {
        	urlStringCombined = urlStringCombined.substring(0, i + 3) + urlStringCombined.substring(i + 3).replace("//", "/");
        }        
        return urlStringCombined;
    }
    
    /**
     * Splits the unencoded URL at the first "?" into a base URL and form fields; a "?" at position
     * 0 is not treated as a separator.
     */
    private URLRequest getUrlRequestForQueryStateStatusPost(QueryStateStatus status) {
		String url = getUrlForQueryStateStatus(status, false);
		Map<String, String> params = null;
		int index = url.indexOf("?");
		if (index > 0) {
			String paramString = url.substring(index +1);
			params = Util.getMapWithQueryString(paramString);
			url = url.substring(0,index);	
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(CLASSTAG, String.format("Requesting Post [url: %s] [params:%s]",url, params.toString()));
			}
		}
		
        HttpPost post = new HttpPost(URI.create(url));
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        if (params != null) {
        	Set<String> keys = params.keySet();
        	for (String key: keys){
        		
        		postParams.add(new BasicNameValuePair(key, Util.blankIfNull(params.get(key))));
        	}        				
        }
        // With no parameters the POST is sent without a body.
        if (postParams.size() > 0) {
        	try {
        		post.setEntity(new UrlEncodedFormEntity(postParams));			
        	} catch (UnsupportedEncodingException e) {
				LogMgr.warn(CLASSTAG, e);
			}
        }
		return new URLRequest(post);
    }
}
