package com.veltavo.health.datasource;

import com.veltavo.health.models.other.DataSourcePath;

//This is used during query processing to create query filters (Behaves somewhat like a tuple).
public class QueryFilter {
	private DataSourcePath mPath;
	private String mCriteria;
	
	/**
	 * Nothing is checked here, so either value may be null.
	 */
	public QueryFilter(DataSourcePath path, String criteria) {
		mPath = path;
		mCriteria = criteria;
	}
	
	public DataSourcePath getPath() {
		return mPath;
	}
	public String getCriteria(){
		return mCriteria;
	}
}
