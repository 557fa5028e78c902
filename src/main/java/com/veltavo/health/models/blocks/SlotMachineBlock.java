/*
 * Declares a slot machine block type with a scaled default height of 250 and no setting class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;

public class SlotMachineBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.SLOT;
	}

	@Override
	public int getDefaultHeight()
	{
		return AppResource.getInstance().getScaledDimension(250);
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}
}
