package com.veltavo.health.models.blocks;

import android.view.Gravity;

import com.veltavo.health.models.other.settings.TabBarSetting;
import com.veltavo.health.util.Util;

public class TabBarBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.TABBAR;
	}

	@Override
	public Class getSettingClass()
	{
		return TabBarSetting.class;
	}

	public int getSelectedButton()
	{
		String temp = this.expandKey("selectedButton");
		return Util.zeroIfNotValid(temp);
	}

	public int getVerticalMargin()
	{
		String temp = this.expandKey("verticalMargin");
		return Util.zeroIfNotValid(temp);
	}

	public int getHorizontalMargin()
	{
		String temp = this.expandKey("horizontalMargin");
		return Util.zeroIfNotValid(temp);
	}

	public int getButtonSpacing()
	{
		// -1 means even spacing
		int result = -1;
		String temp = this.expandKey("buttonSpacing");
		// An absent attribute and the exact string "Even" both keep -1. Any other string goes
		// through zeroIfNotValid, so "Even" in another case is not treated as even.
		if (temp != null && !temp.equals("Even"))
		{
			result = Util.zeroIfNotValid(temp);
		}

		return result;
	}

	public String getLeftImage()
	{
		return this.expandKey("leftImage");
	}

	public int getLeftImageMargin()
	{
		String temp = this.expandKey("leftImageMargin");
		return Util.zeroIfNotValid(temp);
	}

	public String getRightImage()
	{
		return this.expandKey("rightImage");
	}

	public int getRightImageMargin()
	{
		String temp = this.expandKey("rightImageMargin");
		return Util.zeroIfNotValid(temp);
	}

	public boolean vibrateOnSelect()
	{
		return Util.getBool(this.expandKey("vibrateOnSelect"));
	}

	public boolean selectedButtonReselects()
	{
		return Util.getBool(this.expandKey("selectedButtonReselects"));
	}

	public int getAlignment()
	{
		String tmp = Util.blankIfNull(this.expandKey("alignment"));
		// Matching ignores case, unlike TextBlock and ToolBarBlock. Anything other than Center or
		// Right, including blank, falls back to LEFT.
		if (tmp.equalsIgnoreCase("Center"))
		{
			return Gravity.CENTER_HORIZONTAL;
		}
		else if (tmp.equalsIgnoreCase("Right"))
		{
			return Gravity.RIGHT;
		}

		return Gravity.LEFT;
	}
}
