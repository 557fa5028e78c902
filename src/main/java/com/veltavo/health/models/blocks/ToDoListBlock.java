/*
 * Describes a to-do list block that supplies only two optional fonts, one for items and one for
 * tags.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.FontSpec;

public class ToDoListBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.TO_DO_LIST;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	public FontSpec getItemFontSpec()
	{
		String font = this.expandKey("itemFont");
		return font != null ? new FontSpec(font) : null;
	}

	public FontSpec getTagFontSpec()
	{
		// The tag font comes from the categoryFont attribute and is null when that attribute is
		// absent.
		String font = this.expandKey("categoryFont");
		return font != null ? new FontSpec(font) : null;
	}
}
