package com.veltavo.health.datasource;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * One row of output, with every value held as a string.
 */
public class DataObject {

	//This is a representation of the output data of a database row.
	// It consists of a simple map of string keys to string values.
	protected HashMap<String, String> mProperties;
	
	public DataObject() {
		super();
		mProperties = new HashMap<String,String>();
	}

	public String getObjectForKey(String key) {
		return mProperties.get(key);
	}
	
	//NOTE: This stores everything as a string.  An empty value removes the key.
	public void setObject(String key, String value) {
		// Both null and "" remove the key, so getObjectForKey returns null for them.
		if(TextUtils.isEmpty(value)) {
			mProperties.remove(key);
		} else {
			mProperties.put(key, value);
		}
	}

	/**
	 * This returns the live map, so writes through it skip the empty-value rule in setObject.
	 */
	public HashMap<String,String> getDataObjectMap(){
		return mProperties;
	}
}
