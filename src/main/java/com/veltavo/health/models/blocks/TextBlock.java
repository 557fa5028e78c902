/*
 * Describes a text block with a scaled default height of 44: its text, an optional font, a line
 * limit, and an alignment made by combining a horizontal and a vertical Gravity value.
 */
package com.veltavo.health.models.blocks;

import android.view.Gravity;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class TextBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.TEXT;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	public String getText()
	{
		return Util.blankIfNull(this.expandKey("text"));
	}

	@Override
	public int getDefaultHeight()
	{
		return AppResource.getInstance().getScaledDimension(44);
	}

	public FontSpec getFontSpec()
	{
		String font = this.expandKey("font");
		return font != null ? new FontSpec(font) : null;
	}

	public int getMaxLines()
	{
		return Util.zeroIfNotValid(this.expandKey("maxLines"));
	}

	public int getAlignment()
	{
		// The horizontal and vertical gravity bits lie in separate ranges, so adding them works
		// like a bitwise OR. Center for both gives CENTER_HORIZONTAL + CENTER_VERTICAL, which
		// equals Gravity.CENTER.
		return this.getHorizontalAlignment() + this.getVerticalAlignment();
	}

	private int getHorizontalAlignment()
	{
		String alignment = Util.blankIfNull(this.expandKey("alignment"));
		// Matching is case-sensitive, unlike TabBarBlock, so "center" falls through to
		// Gravity.LEFT.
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

	private int getVerticalAlignment()
	{
		String alignment = Util.blankIfNull(this.expandKey("verticalAlignment"));
		// An empty or unrecognised verticalAlignment gives Gravity.TOP.
		if (alignment.equals("Center"))
		{
			return Gravity.CENTER_VERTICAL;
		}
		else if (alignment.equals("Bottom"))
		{
			return Gravity.BOTTOM;
		}

		return Gravity.TOP;
	}
}
