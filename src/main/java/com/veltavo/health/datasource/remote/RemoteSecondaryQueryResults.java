/*
 * Presents the nodes matched by a secondary table's path inside one XML document as indexed rows.
 * The path is expanded once through Template.expand, and the row count comes from an XPath count()
 * over that path. Each row is built on request as a RemoteDataObject that points at its node by a
 * 1-based XPath position. A cursor, kept within 0 to count-1 by its setter, selects the current
 * row.
 */
package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.util.Template;

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------

public class RemoteSecondaryQueryResults extends QueryResults
{
	private RemoteSecondaryTable	mSecondaryTable;

	private String					mSecondaryTablePath;
	private RemoteQueryXmlDocument	mDocument;
	private int						mCount;

	private int						mCursorIndex;

//--------------------------------------------------------------------------------------------------
//Constructors
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryQueryResults(RemoteSecondaryQueryResults source)
	{
		// A null source gives an empty instance, with null table, path and document and a count
		// and cursor of 0; otherwise the fields are copied, so the copy shares the table, the
		// document and the cursor position.
		if (source != null)
		{
			mSecondaryTable		= source.mSecondaryTable;
			mSecondaryTablePath	= source.mSecondaryTablePath;
			mDocument			= source.mDocument;
			mCount				= source.mCount;

			mCursorIndex		= source.mCursorIndex;
		}
	}

//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryQueryResults(RemoteSecondaryTable secondaryTable,RemoteQueryXmlDocument parent)
	{
		mSecondaryTable		= secondaryTable;
		mSecondaryTablePath	= Template.expand(mSecondaryTable.getPath());
		mDocument			= parent;

		// Counted once here, so the count does not follow the document; RemoteSecondaryQueryMgr
		// builds a new instance on each update.
		mCount				= mDocument.getIntForXPath(String.format("count(%s)",mSecondaryTablePath));
	}
	
//--------------------------------------------------------------------------------------------------
//Public Methods
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public int getCount()
	{
		return mCount;
	}

//--------------------------------------------------------------------------------------------------
	public DataObject getCurrentRow()
	{
		return getRowAtIndex(mCursorIndex);
	}

//--------------------------------------------------------------------------------------------------
	public RemoteDataObject getRowAtIndex(int index)
	{
		RemoteDataObject dataObject;

		// Indices outside 0 to count-1 give null. XPath positions start at 1, so index 0 on path p
		// becomes p[1], and index 2 becomes p[3].
		if ((index >= 0) && (index < getCount()))
		{
			String xPath = String.format("%s[%d]",mSecondaryTablePath,index + 1);
			dataObject = new RemoteDataObject(mDocument,mSecondaryTable.getFieldsByName(),xPath);
		}
		else
		{
			dataObject = null;
		}

		return dataObject;
	}

//--------------------------------------------------------------------------------------------------
	public int getCursorIndex()
	{
		return mCursorIndex;
	}

//--------------------------------------------------------------------------------------------------
	public void setCursorIndex(int cursorIndex)
	{
		// Out-of-range values are ignored and leave the cursor where it was; with a count of 0, no
		// value is accepted.
		if ((cursorIndex >= 0) && (cursorIndex < getCount()))
		{
			mCursorIndex = cursorIndex;
		}
	}
	
//--------------------------------------------------------------------------------------------------
	public RemoteQueryXmlDocument getDocument()
	{
		return mDocument;
	}

//--------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
// End of file
