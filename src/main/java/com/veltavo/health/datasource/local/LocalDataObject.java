/*
 * Exposes a local record's row id, kept under the "rowid" key of the inherited property map.
 */
package com.veltavo.health.datasource.local;

import com.veltavo.health.datasource.DataObject;

public class LocalDataObject extends DataObject {

	public String getRowID() {
		return mProperties.get("rowid");
	}

	public void setRowID(String rowID) {
		mProperties.put("rowid", rowID);
	}
}
