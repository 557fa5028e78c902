/*
 * Describes a title bar block with a scaled default height of 44. It covers title and subtitle
 * text and fonts, an optional title image, the style, text and image of the left and right
 * buttons, and a data source path. The string getters pass their value through blankIfNull, while
 * the two font getters return null when their attribute is absent.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class TitleBarBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.TITLE_BAR;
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

	public String getLeftButtonStyle()
	{
		return Util.blankIfNull(this.expandKey("leftButtonStyle"));
	}

	public String getRightButtonStyle()
	{
		return Util.blankIfNull(this.expandKey("rightButtonStyle"));
	}

	public String getTitleImage()
	{
		return Util.blankIfNull(this.expandKey("titleImage"));
	}

	public String getTitleText()
	{
		return Util.blankIfNull(this.expandKey("titleText"));
	}

	public FontSpec getTitleFontSpec()
	{
		String font = this.expandKey("titleFont");
		// Returns null when titleFont is absent; getSubTitleFontSpec follows the same rule for
		// subtitleFont.
		return font != null ? new FontSpec(font) : null;
	}

	public String getSubTitleText()
	{
		return Util.blankIfNull(this.expandKey("subtitleText"));
	}

	public FontSpec getSubTitleFontSpec()
	{
		String font = this.expandKey("subtitleFont");
		return font != null ? new FontSpec(font) : null;
	}

	public String getLeftButtonText()
	{
		return Util.blankIfNull(this.expandKey("leftButtonText"));
	}

	public String getLeftButtonImage()
	{
		return Util.blankIfNull(this.expandKey("leftButtonImage"));
	}

	public String getRightButtonText()
	{
		return Util.blankIfNull(this.expandKey("rightButtonText"));
	}

	public String getRightButtonImage()
	{
		return Util.blankIfNull(this.expandKey("rightButtonImage"));
	}

	public DataSourcePath getFeed()
	{
		// Builds a new DataSourcePath from the expanded dataSource on each call.
		return new DataSourcePath(this.expandKey("dataSource"));
	}
}
