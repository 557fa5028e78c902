/*
 * Exposes HookScript's reflective method call under the post_hook type.
 */
package com.veltavo.health.models.other.scripts;

public class PostHookScript extends HookScript {
	@Override
	public String getType() {
		return "post_hook";
	}
}
