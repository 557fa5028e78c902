/*
 * Field for local tables, built wholly by the base class from its attribute map.
 */
package com.veltavo.health.datasource.local;

import com.veltavo.health.datasource.Field;

import java.util.HashMap;

public class LocalField extends Field {
	
	public LocalField(HashMap<String, String> map) {
		super(map);
	}
}
