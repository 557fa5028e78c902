package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.Field;
import com.veltavo.health.datasource.PrimaryTable;
import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * A simple subtype of PrimaryTable. There's not much need to specialize
 * for remote sources, so it's just the parsing of the attributesMap.
 *
 */
public class RemotePrimaryTable extends PrimaryTable {
	// 'path' is the path to the node in the XML or JSON that
	// holds the data for this table.
	private String mPath;
	/**
	 * Blank when the countPath attribute is absent.
	 */
	private String mCountPath;

	// All fields for a remote table are stored in this map
	private HashMap<String, RemoteField> mFieldsByName = new HashMap<String, RemoteField>();
	
	// Constructor copies attributes into instance fields
	public RemotePrimaryTable(HashMap<String, String> attributesMap) {
		super(attributesMap);
		mPath = Util.blankIfNull(attributesMap.get("path"));	
		mCountPath = Util.blankIfNull(attributesMap.get("countPath"));
	}
	
	public String getPath() {
		return mPath;
	}
	
	@Override
	public void addField(Field field) {
		// Only RemoteField instances are accepted; another Field subtype throws
		// ClassCastException. A field with the same name replaces the earlier one.
		mFieldsByName.put(field.getName(), (RemoteField)field);
	}
	
	/**
	 * Returns the live map, which RemoteDataObject uses to look up fields by key.
	 */
	public HashMap<String, RemoteField> getFields() {
		return mFieldsByName;
	}
	
	public String getCountPath() {
		return mCountPath;
	}
}
