package com.veltavo.health.datasource;

import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Holds a primary table's name and puk from an attribute map, each passed through
 * Util.blankIfNull, while subclasses decide how added fields are stored.
 */
public abstract class PrimaryTable {
	protected String mName;
	protected String mPuk;

	
	public PrimaryTable(HashMap<String,String> attributesMap){
		super();
		mName = Util.blankIfNull(attributesMap.get("name")); // name
		mPuk = Util.blankIfNull(attributesMap.get("puk")); // puk

	}
	
	public String getName(){
		return mName;
	}
	
	public String getPuk(){
		return mPuk;
	}
	
	public abstract void addField(Field field);
}
