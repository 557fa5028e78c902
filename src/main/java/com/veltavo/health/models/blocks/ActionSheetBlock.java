/*
 * Action sheet block that reads its title, prompt and cancel-button flag from expanded attributes.
 * Missing text becomes blank. ActionSheetSetting is the class used for its child settings.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.settings.ActionSheetSetting;
import com.veltavo.health.util.Util;

public class ActionSheetBlock extends Block {
	@Override
	public String getType() { return Block.ACTION_SHEET; }
	@Override
	public Class getSettingClass() { return ActionSheetSetting.class; }

	public boolean hasCancelButton() { return Util.getBool(expandKey("cancelButton")); }

	public String getTitle() { return Util.blankIfNull(expandKey("title")); }

	public String getPrompt() { return Util.blankIfNull(expandKey("prompt")); }
}
