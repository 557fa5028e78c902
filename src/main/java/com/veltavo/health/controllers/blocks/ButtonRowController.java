/*
 * Lays out a block's settings as a centred horizontal row of image buttons and hands a tap on a
 * button back to the setting it came from. getViewLayout loads each setting's image, skips any
 * that fail to load, and spaces the buttons either evenly across the screen or with a fixed gap.
 * When no image loads, it returns null and no view is shown. The click listener uses the stored
 * context and the typed block, which are set by getViewLayout.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ButtonRowBlock;
import com.veltavo.health.models.other.settings.ButtonRowSetting;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ButtonRowController extends BlockViewController {	

	/**
	 * Same object as the base class block, kept here with its ButtonRowBlock type so the button
	 * settings and spacing can be read without casts.
	 */
	ButtonRowBlock block;
	/**
	 * Saved by getViewLayout for the click listener, which needs it to vibrate and to pass to the
	 * setting's event handler.
	 */
	AppViewControllerActivity context;

	public ButtonRowController(Block block) {
		super(block);
		this.block = (ButtonRowBlock)block;
	}

	public Class getBlockClass() {
		return ButtonRowBlock.class;
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		this.context = context;
		LinearLayout container = null;
		List<Setting> settings = this.block.getSettings();
		int width = 0;
		int index = 0;
		LinkedList<ImageButton> imageButtonList = new LinkedList<ImageButton>();
		Iterator<Setting> iterator = settings.iterator();
		while (iterator.hasNext()) {
			Setting setting = iterator.next();
			Bitmap image = AppImage.getImageWithPath(((ButtonRowSetting)setting).getImage());
			// Settings whose image does not load get no button and add nothing to the width used
			// for automatic spacing.
			if (image != null) {
				width += image.getWidth();
				if (container == null) {
					container = new LinearLayout(context);
				}
				StateListDrawable stateListDrawable = AppImage.getStateListDrawable(context, 
						image, ((ButtonRowSetting)setting).getImage());
				ImageButton imageButton = new ImageButton(context);
				imageButton.setBackgroundDrawable(null);
				imageButton.setImageDrawable(stateListDrawable);
				// The click listener reads this id back as an index into the block's settings
				// list, so it is the setting's own index, whichever images failed to load.
				imageButton.setId(settings.indexOf(setting));
				imageButton.setOnClickListener(onClickListener);
				imageButton.setPadding(0, 0, 0, 0);
				imageButtonList.add(imageButton);
				// Counts only the buttons that were created; the automatic spacing divides by this
				// count plus one.
				index++;
			}
		}
		if (container != null) {
			int spacing = this.block.getButtonSpacing();
			int actualSpacing = 0;
			// A negative spacing means even spacing: the screen width minus both margins and the
			// total image width, divided by buttons plus one and floored at 0. For width 480,
			// margin 10 and three 100-pixel images: (480 - 20 - 300) / 4 = 40.
			if (spacing < 0) {
				actualSpacing = Math.max(((AppResource.getInstance().getWidth() 
						- (this.block.getHorizontalMargin() * 2) - width) / (index + 1)), 0);
				boolean isFirst = true;
				Iterator<ImageButton> buttonIterator = imageButtonList.iterator();
				while (buttonIterator.hasNext()) {
					ImageButton imageButton = buttonIterator.next();
					if (isFirst) {
						// The first button carries the gap on both sides and every later one only
						// on its right, giving buttons plus one equal gaps.
						imageButton.setPadding(actualSpacing, 0, actualSpacing, 0);
						isFirst = false;
					} else {
						imageButton.setPadding(0, 0, actualSpacing, 0);
					}
					container.addView(imageButton);
				}
			} else {
				actualSpacing = spacing;
				index = 0;
				int count = imageButtonList.size();
				Iterator<ImageButton> buttonIterator = imageButtonList.iterator();
				while (buttonIterator.hasNext()) {
					ImageButton imageButton = buttonIterator.next();
					index++;
					// With a fixed spacing the gap goes to the right of every button except the
					// last, so nothing follows the row's final button.
					if (index != count) {
						imageButton.setPadding(0, 0, actualSpacing, 0);
					} else {
						imageButton.setPadding(0, 0, 0, 0);
					}
					container.addView(imageButton);
				}
			}
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setPadding(this.block.getHorizontalMargin(), this.block.getVerticalMargin(), 
					this.block.getHorizontalMargin(), this.block.getVerticalMargin());
			container.setGravity(Gravity.CENTER);
			setLayoutBackground(context, container, block);
		}
		return container;
	}

	public void refreshView() {
		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (block.vibrateOnSelect()) {
				Util.vibrate(context);
			}
			List<Setting> settings = block.getSettings();
			// The view id is the setting's index in the block's settings list, so this returns the
			// setting whose button was tapped; the setting then handles the tap event itself.
			Setting setting = settings.get(view.getId());
			setting.handleEvent(context, "tap", view);			
		}
	};
}
