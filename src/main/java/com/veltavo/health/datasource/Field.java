package com.veltavo.health.datasource;

import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Base for a table field that takes its name as is and sets its tag flag from the "tag" attribute
 * through Util.getBool.
 */
public abstract class Field {
	
	protected String mName;
	protected boolean mIsTag;
	protected static final String TAG = "tag";
	
	public Field(HashMap<String,String> attributeMap){
		super();
		// Unlike PrimaryTable and DataSource, no blankIfNull here, so a missing name stays null.
		mName = attributeMap.get("name");
		mIsTag = Util.getBool(attributeMap.get(TAG)); //isTag
	}

	public String getName(){
		return mName;
	}

	public boolean isTag(){
		return mIsTag;
	}

}
