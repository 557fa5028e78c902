/*
 * Resolves the field values of one record lazily from an XML document. Each key names a
 * RemoteField whose path is evaluated as an XPath, optionally narrowed by a regex, and the result
 * is handed to the superclass through setObject. getDataObjectMap pushes every field through that
 * path before returning the superclass map.
 */
package com.veltavo.health.datasource.remote;

import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.models.parsers.XmlDocument;
import com.veltavo.health.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DataObject implementation. This is what gets filled with
 * data from a RemoteDataSource.
 *
 */
public class RemoteDataObject extends DataObject {
	private XmlDocument mDocument;
	private Map<String, RemoteField> mFieldsByName;
	private String mTablePath;
		
	public RemoteDataObject(XmlDocument document, Map<String, RemoteField> fieldsByName, String tablePath) {
		mDocument = document;
		mFieldsByName = fieldsByName;
		mTablePath = tablePath;
	}

	@Override
	public String getObjectForKey(String key) {
		String object = null;
		
		object = super.getObjectForKey(key);
		
		// A value already held by the superclass is returned without reading the document; an
		// unknown key yields an empty string and is not stored.
		if (object == null) {
			RemoteField field = mFieldsByName.get(key);
			if (field == null) {
				object = "";
			}
			else {
				// e.g. path name with table path /feed/item becomes /feed/item/name, while
				// /feed/title or count(item) is used as it stands.
				String xpath = field.getPath();
				// Relative paths that aren't function calls are resolved against the table path
				if (!xpath.startsWith("/") && !xpath.matches("^[-a-z]+\\(.+"))
					xpath = mTablePath + "/" + xpath;
				object = mDocument.getStringForXPath(xpath);
				
				String patternToUse = field.getPattern();
				// An empty pattern keeps the whole XPath string; otherwise only capture group 1 of
				// the first match is kept, and no match or a pattern without groups gives an empty
				// string.
				if (patternToUse.length() > 0) {
					Pattern pattern = Pattern.compile(patternToUse);
					Matcher matcher = pattern.matcher(object);
					boolean matchFound = matcher.find();
					if (matchFound && matcher.groupCount() > 0) {
						object = matcher.group(1); // get first matching group directly from regex
					}
					else
						object = "";
				}
				
				// Stored before Util.blankIfNull is applied, so the superclass keeps the raw
				// value.
				super.setObject(key, object);
				
				object = Util.blankIfNull(object);
			}
		}
		
		return object;
	}
	
	@Override
	public HashMap<String, String> getDataObjectMap() {
	       // Populate object with all fields
		for (RemoteField field : mFieldsByName.values()) {
			String columnName = field.getName();
			
			getObjectForKey(columnName);
		}
		
		return super.getDataObjectMap();
	}

	public XmlDocument getDocument() {
		return mDocument;
	}

	public void setDocument(XmlDocument document) {
		this.mDocument = document;
	}

	public Map<String, RemoteField> getRemoteFields() {
		return mFieldsByName;
	}

	public void setRemoteFields(HashMap<String, RemoteField> fieldByName) {
		this.mFieldsByName = fieldByName;
	}

	public String getTablePath() {
		return mTablePath;
	}

	public void setTablePath(String tablePath) {
		mTablePath = tablePath;
	}
}
