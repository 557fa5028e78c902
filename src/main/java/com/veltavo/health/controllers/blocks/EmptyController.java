/*
 * Shows a plain, non-interactive view that carries only the block's background, with nothing to
 * refresh.
 */
package com.veltavo.health.controllers.blocks;

import android.view.View;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.EmptyBlock;

public class EmptyController extends BlockViewController {
	
	public EmptyController(Block block) {
		super(block);
	}
	
	@Override
	public Class getBlockClass() {
		return EmptyBlock.class;
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		View aView = new View(context);
		
		setLayoutBackground(context, aView, this.block);
		// The view is made non-focusable and non-clickable, so it never takes input from the views
		// around it.
		aView.setFocusable(false);
		aView.setClickable(false);
		
		return aView;
	}

	@Override
	public void refreshView() {
		//Empty Block
	}
}
