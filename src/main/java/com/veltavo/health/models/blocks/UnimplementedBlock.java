/*
 * Declares the UNIMPLEMENTED block type, with no setting class and no attributes of its own.
 */
package com.veltavo.health.models.blocks;

public class UnimplementedBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.UNIMPLEMENTED;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}
}
