/*
 * Block of the EMPTY type with no attribute getters and a null settings class.
 */
package com.veltavo.health.models.blocks;

public class EmptyBlock extends Block {

    @Override
    public String getType() {
        return Block.EMPTY;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

}
