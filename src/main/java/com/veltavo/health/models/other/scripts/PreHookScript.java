/*
 * Exposes HookScript's reflective method call under the pre_hook type.
 */
package com.veltavo.health.models.other.scripts;

public class PreHookScript extends HookScript {
	@Override
	public String getType() {
		return "pre_hook";
	}
}
