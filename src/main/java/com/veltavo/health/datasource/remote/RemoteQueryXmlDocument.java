/*
 * Parses one response page and records its row count as the XPath count of the primary table path.
 * It also records the total from the count path when one is configured; otherwise the total stays
 * 0, which RemoteQueryMgr treats as unknown.
 */
package com.veltavo.health.datasource.remote;

import com.veltavo.health.models.parsers.XmlDocument;

public class RemoteQueryXmlDocument extends XmlDocument {
	// Data Members
	private int mCount;
	private int mTotalCount;
	
	// Management Methods
	public RemoteQueryXmlDocument(String xmlString, RemotePrimaryTable primaryTable, boolean isJson) {
		super(xmlString, isJson);
		String xpath = String.format("count(%s)", primaryTable.getPath());		
		this.mCount = getIntForXPath(xpath);
		if (primaryTable.getCountPath().length() > 0) {
			this.mTotalCount = getIntForXPath(primaryTable.getCountPath());			
		}
	}
	
	// Getters & Setters	
	public int getCount() {
		return this.mCount;
	}

	public int getTotalCount() {
		return this.mTotalCount;
	}
}
