/*
 * Extends ListBlock with TextListSetting rows, an optional font and a line limit.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.TextListSetting;
import com.veltavo.health.util.Util;

public class TextListBlock extends ListBlock
{
	@Override
	public String getType()
	{
		return Block.TEXT_LIST;
	}

	@Override
	public Class getSettingClass()
	{
		return TextListSetting.class;
	}

	public FontSpec getFontSpec()
	{
		String font = this.expandKey("font");
		return font != null ? new FontSpec(font) : null;
	}

	public int getMaxLines()
	{
		int maxLines = Util.zeroIfNotValid(this.expandKey("maxLines"));

		// Keeps the limit at one line or more: a missing or zero value gives 1, while 3 stays 3.
		return Math.max(maxLines, 1);
	}
}
