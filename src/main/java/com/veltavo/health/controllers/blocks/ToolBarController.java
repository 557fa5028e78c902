/*
 * Builds a row of buttons from the block's settings, aligned by the block's alignment.
 * getViewLayout creates the empty LinearLayout and keeps the activity, and refreshView clears it
 * and adds one button per setting that has an icon or a caption. Each button's tag holds its
 * setting's index, which the shared listener uses to send a "tap" event to that setting.
 */
package com.veltavo.health.controllers.blocks;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ToolBarBlock;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.models.other.settings.ToolBarSetting;
import com.veltavo.health.util.AppImage;

public class ToolBarController extends BlockViewController {

	private LinearLayout mLayout;
	/**
	 * Set in getViewLayout and used by refreshView and the listener, so getViewLayout must run
	 * first.
	 */
	private AppViewControllerActivity mContext;

	public ToolBarController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return ToolBarBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		mLayout = new LinearLayout(context);
		mLayout.setGravity(((ToolBarBlock) block).getAlignment());
		setLayoutBackground(context, mLayout, block);

		return mLayout;
	}

	@Override
	public void refreshView() {
		// Clearing first keeps repeated refreshes from stacking duplicate buttons.
		mLayout.removeAllViews();

		// Boxed so the tag is stored as an Integer, which the listener casts back.
		Integer i = 0;
		for (Setting setting : block.getSettings()) {

			ToolBarSetting tbSetting = (ToolBarSetting) setting;
			String image = tbSetting.getIcon();
			String caption = tbSetting.getCaption();

			// An icon takes precedence over a caption. A setting with neither adds no button, and
			// the counter still advances, so each tag is its setting's index.
			if (!TextUtils.isEmpty(image)) {
				ImageButton button = new ImageButton(mContext);
				button.setTag(i);
				button.setOnClickListener(listener);
				button.setImageDrawable(AppImage.getStateListDrawable(mContext,
						image));

				mLayout.addView(button);
			} else if (!TextUtils.isEmpty(caption)) {
				Button button = new Button(mContext);
				button.setTag(i);
				button.setOnClickListener(listener);
				button.setText(caption);

				mLayout.addView(button);
			}
			i++;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag indexes the current settings list, so it points to the right setting only
			// while that list matches the last refresh.
			block.getSettings().get((Integer) v.getTag()).handleEvent(
					mContext, "tap", v);
		}
	};
}
