package com.veltavo.health.datasource;

/**
 * Callbacks through which a QueryMgr reports that an update or an append began, finished with
 * results or failed; update failures carry an Exception, append failures a String.
 */
public interface QueryDelegate {
	public int getDelegateId();
	public void didFinishUpdateWithResults(QueryMgr queryMgr, QueryResults results);
	public void didFailUpdateWithError(QueryMgr queryMgr, Exception exceptionError);
	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults results);
	public void didFailAppendWithError(QueryMgr queryMgr, String exceptionError);
	public void queryMgrDidBeginUpdate(QueryMgr queryMgr);
	public void queryMgrDidBeginAppend(QueryMgr queryMgr);
}
