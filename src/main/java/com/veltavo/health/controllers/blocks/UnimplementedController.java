/*
 * Handles blocks that have no display: getViewLayout only logs the block's name and ID at info
 * level and returns no view, and refreshView does nothing.
 */
package com.veltavo.health.controllers.blocks;

import android.util.Log;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;

/**
 * Class to handle unimplemented blocks
 */
public class UnimplementedController extends BlockViewController {

	private static final String CLASS_TAG = UnimplementedController.class.getSimpleName();

	/**
	 * Regular constructor
	 *
	 * @param block
	 */
	public UnimplementedController(Block block) {
		super(block);
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// The level check keeps the message from being built when info logging is off.
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "Block not implemented: " + block.getName() + " Block ID: " + block.getBlockID());
		}
		// nothing is showed
		return null;
	}

	@Override
	public void refreshView() {
		// nothing to do
	}
}
