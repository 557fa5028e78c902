/*
 * Exposes a picker block's attributes through expandKey each time they are asked for, with
 * PickerSetting as the setting class. The data source is read twice: expanded for getFeed, and raw
 * from the attribute map when added to the list from getDataSourcePaths.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.PickerSetting;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

public class PickerBlock extends ListBlockBase
{
	@Override
	public String getType()
	{
		return Block.PICKER;
	}

	@Override
	public Class getSettingClass()
	{
		return PickerSetting.class;
	}

	public DataSourcePath getFeed()
	{
		return new DataSourcePath(this.expandKey("dataSource"));
	}

	public boolean getShowsHeading()
	{
		return Util.getBool(this.expandKey("showHeading"));
	}

	@Override
	public FontSpec getHeadlineFontSpec()
	{
		// Builds a FontSpec from the font attribute with no null check, unlike the font getters
		// that return null when their attribute is absent.
		return new FontSpec(this.expandKey("font"));
	}

	public FontSpec getHeadingFontSpec()
	{
		return new FontSpec(this.expandKey("headingFont"));
	}

	public int getHeadingFillColor()
	{
		return Util.parseColor(this.expandKey("headingFillColor"));
	}

	public String getResetButtonTitle()
	{
		return this.expandKey("resetButtonTitle");
	}

	@Override
	public ArrayList<String> getDataSourcePaths()
	{
		// Appends this block's raw dataSource value to the parent's list in place, so the
		// inherited paths come first and this one comes last.
		ArrayList<String> result = super.getDataSourcePaths();
		result.add(this.mAttributesMap.get("dataSource"));
		return result;
	}
}
