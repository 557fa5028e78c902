/*
 * Stands in for a Jumptap ad inside a block layout. getViewLayout returns a fixed grey "Ad" label,
 * or null when the block has no publisher id, and refreshView has nothing to update.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.JumptapAdBlock;

/**
 * Jumptap ad block. Jumptap ads are not built in: the block shows a plain placeholder where the ad
 * of its publisher and ad spot would be. Without a publisher id no view is made.
 */
public class JumptapAdController extends BlockViewController {

	public JumptapAdController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return JumptapAdBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// A null or empty publisher id gives no view at all, not an empty placeholder.
		if (TextUtils.isEmpty(((JumptapAdBlock) block).getPublisherID())) {
			return null;
		}
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.DKGRAY);
		placeholder.setBackgroundColor(Color.LTGRAY);
		return placeholder;
	}

	@Override
	public void refreshView() {
	}
}
