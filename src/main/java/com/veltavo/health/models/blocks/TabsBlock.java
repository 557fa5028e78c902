package com.veltavo.health.models.blocks;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.settings.TabSetting;
import com.veltavo.health.util.Util;

public class TabsBlock extends TabBarBlock
{
	@Override
	public String getType()
	{
		return Block.TABS;
	}

	@Override
	public Class getSettingClass()
	{
		return TabSetting.class;
	}

	@Override
	public int getSelectedButton()
	{
		// Reads the global dictionary, not this block's own selectedButton attribute. The stored
		// index is 0-based (SelectTabScript), so it is returned plus one; none selects the first.
		int selectedIndex = Util.zeroIfNotValid(DictMgr.getInstance().getDictValueForKey(DictMgr.TAB_SELECTED_INDEX_KEY));

		return selectedIndex + 1;
	}
}
