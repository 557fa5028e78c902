/*
 * Describes a vertical sizer block that names a parent block by id and carries a width scaled
 * through AppResource.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.util.Util;

public class VerticalSizerBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.VERTICAL_SIZER;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	public String getParentBlockId()
	{
		return Util.blankIfNull(this.expandKey("parentBlock"));
	}

	public int getWidth()
	{
		// The width is converted before scaling, so a missing width sends whatever zeroIfNotValid
		// returns into getScaledDimension.
		int width = Util.zeroIfNotValid(this.expandKey("width"));

		return AppResource.getInstance().getScaledDimension(width);
	}
}
