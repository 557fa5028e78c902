/*
 * Placeholder controller for slot machine blocks: its view is an empty View and refreshView does
 * nothing, so the block takes layout space but shows and reacts to nothing.
 */
package com.veltavo.health.controllers.blocks;

import android.view.View;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.SlotMachineBlock;

public class SlotMachineController extends BlockViewController {
    public SlotMachineController(Block theBlock) {
        super(theBlock);
    }

    @Override
    public Class<?> getBlockClass() {
        return SlotMachineBlock.class;
    }
		
	@Override
    public View getViewLayout(AppViewControllerActivity context) {
        return new View(context);
    }
    
	@Override
    public void refreshView() { }
}
