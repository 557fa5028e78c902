/*
 * Describes a login block: a scaled default height of 150, an optional prompt font and a token
 * key, each read through expandKey, with no setting class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class NBCLoginBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.NBC_LOGIN;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	@Override
	public int getDefaultHeight()
	{
		return AppResource.getInstance().getScaledDimension(150);
	}

	public FontSpec getPromptFontSpec()
	{
		String font = this.expandKey("promptFont");
		// Returns null instead of a FontSpec when promptFont is absent, so callers must check
		// before applying it.
		return font != null ? new FontSpec(font) : null;
	}

	public String getTokenKey()
	{
		return Util.blankIfNull(this.expandKey("tokenKey"));
	}
}
