/*
 * Base for a configured data source, with type, id and name read from an attribute map and passed
 * through Util.blankIfNull. Subclasses keep the primary tables added to them and give one QueryMgr
 * per table name.
 */
package com.veltavo.health.datasource;

import com.veltavo.health.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class DataSource {
	protected String mType;
	protected String mDataSourceID;
	protected String mName;
	
	/**
	 * The map must be non-null because get is called on it directly.
	 */
	public DataSource (HashMap<String,String> attributeMap) {
		super();
		mType = Util.blankIfNull(attributeMap.get("type")); 
		mDataSourceID = Util.blankIfNull(attributeMap.get("id"));
		mName = Util.blankIfNull(attributeMap.get("name"));
	}

	public String getType(){
		return mType;
	}
	public String getDataSourceID(){
		return mDataSourceID;
	}
	public String getName(){
		return mName;
	}
	
	public abstract void addPrimaryTable(PrimaryTable primaryTable);
	public abstract QueryMgr getQueryMgrWithTableName(String tableName);
	public abstract Set<String> getPrimaryTableNames();
	public abstract List<QueryMgr> getAllQueryMgrs();
	
}
