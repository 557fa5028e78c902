/*
 * Presents one or more fetched pages (documents) as a single list of rows with a cursor. A global
 * row index is mapped to the page holding it and to a 1-based XPath position within that page, and
 * RemoteQueryMgr appends pages through getDocuments().
 */
package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.QueryResults;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteQueryResults extends QueryResults {

	// Data Members
	private RemotePrimaryTable mPrimaryTable;
	private List<RemoteQueryXmlDocument> mDocuments;
	private int mCursorIndex;
	
	// Management Methods
	public RemoteQueryResults(RemotePrimaryTable primaryTable, RemoteQueryXmlDocument document) {
		this.mPrimaryTable = primaryTable;
		// Iterators of a CopyOnWriteArrayList see a snapshot, so adding a page through
		// getDocuments() does not disturb a loop already running.
		this.mDocuments =  new CopyOnWriteArrayList<RemoteQueryXmlDocument>();
		this.mDocuments.add(document);
	}
	
	public RemoteQueryResults(RemoteQueryResults queryResults) {
		this.mPrimaryTable = queryResults.mPrimaryTable;
		// The copy gets its own list but shares the document objects.
		this.mDocuments = new CopyOnWriteArrayList<RemoteQueryXmlDocument>(queryResults.mDocuments);
		this.mCursorIndex = queryResults.mCursorIndex;
	}

	@Override
	public int getCount() {
		// Summed over all pages on every call, so it grows as pages are appended.
		int count = 0;
		for (RemoteQueryXmlDocument document : this.mDocuments) {									
			count += document.getCount();
		}
		return count;
	}

	@Override
	public DataObject getCurrentRow() {
		return getRowAtIndex(this.mCursorIndex);
	}

	@Override
	public RemoteDataObject getRowAtIndex(int index) {
		if (index < 0 || index >= this.getCount()) {
			return null;
		}
		else {
			int i = 0;
			RemoteQueryXmlDocument queryDocument = null;
			for (RemoteQueryXmlDocument document : this.mDocuments) {
				// E.g. pages of 20 and 15 rows with index 27: the first page fails 20 > 27, then
				// 35 > 27 picks the second page and j = 7.
				if (document.getCount() + i > index) {
					queryDocument = document;
					break;
				}
				else {
					i += document.getCount();
				}
			}
			int j = index - i;
		
    		// XPath positions start at 1, so j = 7 selects path[8].
    		String xPath = String.format("%s[%d]", this.mPrimaryTable.getPath(), j + 1);
    		return new RemoteDataObject(queryDocument, this.mPrimaryTable.getFields(), xPath);
		}
	}

	@Override
	public int getCursorIndex() {
		return this.mCursorIndex;
	}

	@Override
	public void setCursorIndex(int cursorIndex) {
		// Out-of-range values are ignored and the cursor stays where it was.
		if (cursorIndex >= 0 && cursorIndex < this.getCount()) {
			this.mCursorIndex = cursorIndex;			
		}
	}
	
	// Local Methods
	public List<RemoteQueryXmlDocument> getDocuments() {
		return mDocuments;
	}
}
