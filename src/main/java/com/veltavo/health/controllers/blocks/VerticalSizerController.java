/*
 * Shows the block's image as a bar that can be dragged up and down. The touch listener tracks raw
 * vertical movement and passes each step of more than 3 pixels to the activity's
 * adjustVerticalSizer. A press released with no such step fires a "tap" event on the block
 * instead.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.VerticalSizerBlock;
import com.veltavo.health.util.AppImage;

public class VerticalSizerController extends BlockViewController {

	/**
	 * Y of the last reported step; reset on press and moved forward after each reported step.
	 */
	private int mTouchesMovePointY;
	private boolean mHasMoved;

	public VerticalSizerController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return VerticalSizerBlock.class;
	}

	@Override
	public View getViewLayout(final AppViewControllerActivity context) {
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundDrawable(new BitmapDrawable(AppImage
				.getImageWithPath(this.block.getBackgroundImage())));
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchesMovePointY = (int) event.getRawY();
					mHasMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					handleTouches(context, v, event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					handleTouches(context, v, event);

					// The tap fires only if no move crossed the threshold since the press began, and the
					// press was not cancelled.
					if (!mHasMoved && event.getAction() == MotionEvent.ACTION_UP) {
						block.handleEvent(context, "tap", v);
					}
					break;
				}
				// Consuming every event keeps the move and up events of the gesture coming to this
				// view.
				return true;
			}
		});
		return imageView;
	}

	@Override
	public void refreshView() {

	}

	public int getWidth() {
		return ((VerticalSizerBlock) this.block).getWidth();
	}

	private void handleTouches(AppViewControllerActivity context, View v,
			MotionEvent event) {

		// Raw screen coordinates keep the readings steady while the bar itself moves. Pressed at
		// 200, a move to 202 does nothing; a move to 205 reports +5 and makes 205 the new base.
		int touchesMovedPointY = (int) event.getRawY();

		int moveDifferencePointY = touchesMovedPointY - mTouchesMovePointY;
		if (moveDifferencePointY > 3 || moveDifferencePointY < -3) {
			context.adjustVerticalSizer(this, moveDifferencePointY);
			mTouchesMovePointY = touchesMovedPointY;
			mHasMoved = true;
		}
	}
}
