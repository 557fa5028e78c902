/*
 * Reads a tab bar block's layout attributes (selected button, margins, spacing and side images)
 * and its selection flags, with TabBarSetting as the setting class. The alignment text is mapped
 * to an Android Gravity constant.
 */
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

	/**
	 * Converts the selectedButton attribute with zeroIfNotValid; TabsBlock overrides this to read
	 * a dictionary value instead.
	 */
	public int getSelectedButton()
	{
		return Util.zeroIfNotValid(this.expandKey("selectedButton"));
	}

	public int getVerticalMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("verticalMargin"));
	}

	public int getHorizontalMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("horizontalMargin"));
	}

	public int getButtonSpacing()
	{
		// -1 means even spacing
		int result = -1;
		String buttonSpacing = this.expandKey("buttonSpacing");
		// A missing value, or exactly "Even", keeps -1. Any other text goes through
		// zeroIfNotValid, and that includes "even" in another case.
		if (buttonSpacing != null && !buttonSpacing.equals("Even"))
		{
			result = Util.zeroIfNotValid(buttonSpacing);
		}

		return result;
	}

	public String getLeftImage()
	{
		return this.expandKey("leftImage");
	}

	public int getLeftImageMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("leftImageMargin"));
	}

	public String getRightImage()
	{
		return this.expandKey("rightImage");
	}

	public int getRightImageMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("rightImageMargin"));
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
		String alignment = Util.blankIfNull(this.expandKey("alignment"));
		// Matching ignores case here, so "center" and "RIGHT" are accepted. Empty or unknown text
		// falls back to Gravity.LEFT.
		if (alignment.equalsIgnoreCase("Center"))
		{
			return Gravity.CENTER_HORIZONTAL;
		}
		else if (alignment.equalsIgnoreCase("Right"))
		{
			return Gravity.RIGHT;
		}

		return Gravity.LEFT;
	}
}
