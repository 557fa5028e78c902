/*
 * Holds a local table's fields keyed by name; adding a field whose name is already present
 * replaces the earlier one.
 */
package com.veltavo.health.datasource.local;

import com.veltavo.health.datasource.Field;
import com.veltavo.health.datasource.PrimaryTable;

import java.util.Collection;
import java.util.HashMap;

public class LocalPrimaryTable extends PrimaryTable {

	private HashMap<String, LocalField> mFieldsByName;
	
	public LocalPrimaryTable(HashMap<String, String> primaryTableMap) {
		
		super(primaryTableMap);
		
		mFieldsByName = new HashMap<String, LocalField>();
	}

	@Override
	public void addField(Field field) {

		// The cast throws ClassCastException for any Field that is not a LocalField.
		mFieldsByName.put(field.getName(), (LocalField) field);
	}
	
	public Collection<LocalField> getFields()
	{
		// Returns a live view of the map's values, so fields added later show up in it.
		return mFieldsByName.values();
	}
}
