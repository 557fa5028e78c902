/*
 * Describes a vertical panel block with VerticalPanelSetting items, a block count read from the
 * blocks attribute and a scroll flag.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.settings.VerticalPanelSetting;
import com.veltavo.health.util.Util;

public class VerticalPanelBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.VERTICAL_PANEL;
	}

	@Override
	public Class getSettingClass()
	{
		return VerticalPanelSetting.class;
	}

	public int getBlockCount()
	{
		// The count comes from the blocks attribute converted by zeroIfNotValid.
		return Util.zeroIfNotValid(this.expandKey("blocks"));
	}

	public boolean isScrollable()
	{
		return Util.getBool(this.expandKey("scrollEnabled"));
	}
}
