/*
 * Describes a table whose rows live inside another table's result document. It reads the row path,
 * later used as an XPath, and the name of the primary table from the parsed XML attributes, with
 * missing values turned into empty strings by Util.blankIfNull. The fields added to it are kept by
 * name and handed to each row object built from it.
 */
package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.Field;
import com.veltavo.health.datasource.PrimaryTable;
import com.veltavo.health.util.Util;

import java.util.HashMap;
import java.util.Map;

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------

public class RemoteSecondaryTable extends PrimaryTable
{
	private String				mPath;
	private String				mCountPath;
	private String				mPrimaryTable;
	/**
	 * Keyed by field name, so adding a second field with the same name replaces the first.
	 */
	private Map<String,RemoteField>	mFieldsByName;

//--------------------------------------------------------------------------------------------------
//Constructors
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public RemoteSecondaryTable(HashMap<String,String> xmlParserData)
	{
		super(xmlParserData);
		
		mFieldsByName		= new HashMap<String, RemoteField>();
		// RemoteSecondaryQueryResults expands this path through Template.expand before using it as
		// an XPath; primary is the table name RemoteSecondaryQueryMgr uses to find the manager it
		// listens to.
		mPath				= Util.blankIfNull(xmlParserData.get("path"));
		mPrimaryTable		= Util.blankIfNull(xmlParserData.get("primary"));
	}
	
//--------------------------------------------------------------------------------------------------
//Public Methods
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public String getPath()
	{
		return mPath;
	}

//--------------------------------------------------------------------------------------------------
	public void addField(Field field)
	{
		// Accepts any Field but casts it to RemoteField, so a Field of another type throws
		// ClassCastException here.
		mFieldsByName.put(field.getName(),(RemoteField)field);
	}
	
//--------------------------------------------------------------------------------------------------
	public Map<String,RemoteField> getFieldsByName()
	{
		// Returns the map itself, which each RemoteDataObject row receives, so fields added later
		// are seen by rows built afterwards.
		return mFieldsByName;
	}
	
//--------------------------------------------------------------------------------------------------
	public String getCountPath()
	{
		return mCountPath;
	}
	
//--------------------------------------------------------------------------------------------------
	public String getPrimaryTable()
	{
		return mPrimaryTable;
	}

//--------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
// End of file
