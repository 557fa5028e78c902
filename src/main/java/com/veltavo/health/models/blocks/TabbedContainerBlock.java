/*
 * Declares a tabbed container block with TabbedContainerSetting as its setting class and a tabs
 * color parsed from tabsColor by Util.parseColor.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.settings.TabbedContainerSetting;
import com.veltavo.health.util.Util;

public class TabbedContainerBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.TABBED_CONTAINER;
	}

	@Override
	public Class getSettingClass()
	{
		return TabbedContainerSetting.class;
	}

	public int getTabsColor()
	{
		return Util.parseColor(this.expandKey("tabsColor"));
	}
}
