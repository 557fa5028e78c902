/*
 * Describes a search bar block with a scaled default height of 44: a data source path, initial
 * text, placeholder, result key and two boolean flags, each read through expandKey when its getter
 * is called.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class SearchBarBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.SEARCH_BAR;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	@Override
	public int getDefaultHeight()
	{
		return AppResource.getInstance().getScaledDimension(44);
	}

	public DataSourcePath getFeed()
	{
		// Builds a new DataSourcePath from the expanded dataSource value on every call; nothing is
		// cached.
		return new DataSourcePath(this.expandKey("dataSource"));
	}

	public String getText()
	{
		return Util.blankIfNull(this.expandKey("text"));
	}

	public String getPlaceHolder()
	{
		return Util.blankIfNull(this.expandKey("placeholder"));
	}

	public String getResultKey()
	{
		return Util.blankIfNull(this.expandKey("resultKey"));
	}

	public boolean isEmptyInputAllowed()
	{
		return Util.getBool(this.expandKey("emptyInputAllowed"));
	}

	public boolean showsKeyboard()
	{
		return Util.getBool(this.expandKey("showKeyboard"));
	}
}
