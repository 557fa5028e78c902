package com.veltavo.health.models.blocks;

/**
 * The contained block id comes back null, not empty, when "block" is unset.
 */
public class ContainerBlock extends Block {
    @Override
    public String getType() { return Block.CONTAINER; }
    @Override
    public Class getSettingClass() { return null; }

    // ID of the Block held by this container
    public String getContainedBlockId() { return expandKey("block"); }
}
