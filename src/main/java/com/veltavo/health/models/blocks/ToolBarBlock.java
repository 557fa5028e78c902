/*
 * Describes a toolbar block with ToolBarSetting items, a scaled default height of 44 and a
 * horizontal alignment.
 */
package com.veltavo.health.models.blocks;

import android.view.Gravity;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.settings.ToolBarSetting;
import com.veltavo.health.util.Util;

public class ToolBarBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.TOOLBAR;
	}

	@Override
	public Class getSettingClass()
	{
		return ToolBarSetting.class;
	}

	@Override
	public int getDefaultHeight()
	{
		return AppResource.getInstance().getScaledDimension(44);
	}

	public int getAlignment()
	{
		String alignment = Util.blankIfNull(this.expandKey("alignment"));
		// Case-sensitive: only Center and Right are recognised. Anything else, including an empty
		// value, gives Gravity.LEFT.
		if (alignment.equals("Center"))
		{
			return Gravity.CENTER_HORIZONTAL;
		}
		else if (alignment.equals("Right"))
		{
			return Gravity.RIGHT;
		}

		return Gravity.LEFT;
	}
}
