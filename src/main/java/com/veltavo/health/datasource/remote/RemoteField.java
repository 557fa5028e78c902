package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.Field;
import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * A specialized version of the Field class. RemoteField
 * has the path or xpath to the XML or JSON element and a regular
 * expression pattern to extract one capture group from the Element.
 *
 */
public class RemoteField extends Field {
	private String mPath;
	private String mPattern;


	/**
	 * A missing path or pattern becomes "". An empty pattern makes RemoteDataObject use the whole
	 * xpath value.
	 */
	public RemoteField(HashMap<String, String> attributesMap) {
		super(attributesMap);
		mPath = Util.blankIfNull(attributesMap.get("path"));
		mPattern = Util.blankIfNull(attributesMap.get("pattern"));
	}

	// getters
	public String getPath() {
		return mPath;
	}

	public String getPattern() {
		return mPattern;
	}
}
