package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.datasource.PrimaryTable;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.util.Util;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * An implementation of the DataSource class for data served
 * by a remote server, as XML or JSON.
 *
 */
public class RemoteDataSource extends DataSource {
	// Each data source is described by a series of primary tables and secondary tables.
	
	public static Formatter DATE_FORMATTER;
	private static final String REFRESH_INTERVAL = "refreshInterval";
	private static final String CLASSTAG = RemoteDataSource.class.getSimpleName();

	private boolean mIsJson;
	private String mUrl;
	private SetOffsetType mSetOffsetType;
	private MethodType mMethodType;
	private int mSetStartIndex;
	private long mRefreshInterval;

	private HashMap<String, RemotePrimaryTable> mPrimaryTablesByName;
	private HashMap<String, RemoteSecondaryTable> mSecondaryTablesByName;
	private HashMap<String, RemoteQueryMgr> mQueryMgrsByPrimaryTableName;
	private HashMap<String, RemoteSecondaryQueryMgr> mQueryMgrsBySecondaryTableName;
	
	public enum SetOffsetType {
		None,
		Set,
		Item
	}
	
	public enum MethodType {
		GET,
		POST
	}
	
	// Constructor
	public RemoteDataSource(HashMap<String, String> attributesMap) {
		super(attributesMap);				

		// Any representation other than exactly "json" is treated as XML.
		mIsJson = "json".equals(attributesMap.get("representation"));
		mUrl = Util.blankIfNull(attributesMap.get("url"));
		
		String setOffsetTypeAttribute = Util.blankIfNull(attributesMap.get("setOffset"));

		// The comparison is case-sensitive, unlike the method attribute below. Any other value,
		// including a missing one, disables offset paging.
		if ("set".equals(setOffsetTypeAttribute))
			mSetOffsetType = SetOffsetType.Set;
		else if ("item".equals(setOffsetTypeAttribute))
			mSetOffsetType = SetOffsetType.Item;
		else {
			mSetOffsetType = SetOffsetType.None;
		}

		String methodTypeAttribute = Util.blankIfNull(attributesMap.get("method"));
		// Anything other than "post" in any case, including no value, gives GET.
		if ("post".equalsIgnoreCase(methodTypeAttribute))
			mMethodType = MethodType.POST;
		else
			mMethodType = MethodType.GET;

		// The start index is only read when offset paging is on; otherwise it stays 0.
		if (mSetOffsetType != SetOffsetType.None)
			mSetStartIndex = Util.zeroIfNotValid(attributesMap.get("setStartIndex"));
		
		String refreshIntervalString = attributesMap.get(REFRESH_INTERVAL);
		// A missing or empty interval means Long.MAX_VALUE, so the data never refreshes. Example:
		// "30" gives 30000 ms.
		if (refreshIntervalString == null || refreshIntervalString.length() == 0)
			mRefreshInterval = Long.MAX_VALUE;
		else
			mRefreshInterval = Util.zeroIfNotValid(refreshIntervalString) * 1000; // convert seconds to milliseconds
		
		mPrimaryTablesByName = new HashMap<String, RemotePrimaryTable>();
		mSecondaryTablesByName = new HashMap<String, RemoteSecondaryTable>();
		
		mQueryMgrsByPrimaryTableName = new HashMap<String, RemoteQueryMgr>();
		mQueryMgrsBySecondaryTableName = new HashMap<String, RemoteSecondaryQueryMgr>();
	}

	// Return the names of the primary tables.
	@Override
	public Set<String> getPrimaryTableNames() {
		return mPrimaryTablesByName.keySet();
	}
	
	// Return the names of the secondary tables.
	public Set<String> getSecondaryTableNames() {
		return mSecondaryTablesByName.keySet();
	}



	@Override
	public void addPrimaryTable(PrimaryTable primaryTable) {
		// Only RemotePrimaryTable instances are accepted; another subtype throws
		// ClassCastException. A table with the same name replaces the earlier one.
		mPrimaryTablesByName.put(primaryTable.getName(), (RemotePrimaryTable)primaryTable);
	}

	public void addSecondaryTable(RemoteSecondaryTable secondaryTable) {
		mSecondaryTablesByName.put(secondaryTable.getName(), secondaryTable);
	}


	// Get the query manager for the data in the named table
	// Will be a remote query manager
	@Override
	public QueryMgr getQueryMgrWithTableName(String tableName) {
		QueryMgr queryMgr = null;
		
		// Primary tables are checked first, so a name registered as both resolves to the primary
		// manager. An unknown name returns null.
		if (mPrimaryTablesByName.containsKey(tableName)) {
			queryMgr = mQueryMgrsByPrimaryTableName.get(tableName);
			if (queryMgr == null) {
				// No query manager for this table yet. Create one
				RemotePrimaryTable remotePrimaryTable = mPrimaryTablesByName.get(tableName);
				if (remotePrimaryTable == null)
					return null;
				queryMgr = new RemoteQueryMgr(this, remotePrimaryTable);
				// Managers are created once and cached under the key they are looked up by, which
				// putPrimaryTableByName may make differ from the table's own name.
				mQueryMgrsByPrimaryTableName.put(tableName, (RemoteQueryMgr) queryMgr);
			}
		}
		else if (mSecondaryTablesByName.containsKey(tableName)) {
			queryMgr = mQueryMgrsBySecondaryTableName.get(tableName);
			if (queryMgr == null) {
				RemoteSecondaryTable remoteSecondaryTable = mSecondaryTablesByName.get(tableName);
	
				queryMgr = new RemoteSecondaryQueryMgr(this, remoteSecondaryTable);
				mQueryMgrsBySecondaryTableName.put(tableName, (RemoteSecondaryQueryMgr) queryMgr);
			}
		}
		
		return queryMgr;
	}
	
	
	// Get all the query managers for this data source, regardless of primary and secondary table
	@Override
	public List<QueryMgr> getAllQueryMgrs() {
		// Only managers created so far by getQueryMgrWithTableName are included.
		List<QueryMgr> queryMgrs = new ArrayList<QueryMgr>(mQueryMgrsByPrimaryTableName.values());
		queryMgrs.addAll(mQueryMgrsBySecondaryTableName.values());
		
		return queryMgrs;
	}

	public void putPrimaryTableByName(String tableName, RemotePrimaryTable remotePrimaryTable) {
		// The key may differ from the table's name, unlike addPrimaryTable.
		mPrimaryTablesByName.put(tableName, remotePrimaryTable);
	}
	
	public void putSecondaryTableByName(String tableName, RemoteSecondaryTable remoteTable) {
		mSecondaryTablesByName.put(tableName, remoteTable);
	}

	// getters and setters
	public String getUrl() {
		return mUrl;
	}

	public SetOffsetType getSetOffsetType() {
		return mSetOffsetType;
	}

	public int getSetStartIndex() {
		return mSetStartIndex;
	}


	public long getRefreshInterval() {
		return mRefreshInterval;
	}

	public boolean isJson() {
		return mIsJson;
	}
	
	public MethodType getMethodType() {
		return mMethodType;
	}

	public String getDescription() {
		return CLASSTAG + " id=\""+mDataSourceID+"\" name=\""+mName;
	}
}
