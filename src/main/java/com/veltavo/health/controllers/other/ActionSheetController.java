/*
 * Builds and shows a dialog with no title bar that stacks one full-width button per setting of the
 * block, plus an optional Cancel button. The setting buttons take ids 0, 1, 2… in setting order,
 * and a tap uses that id to find the setting, forwards a "tap" event to it and then cancels the
 * dialog. Without a cancel button the dialog can only be closed through a setting button. Each
 * call to showActionSheet replaces the held dialog.
 */
package com.veltavo.health.controllers.other;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.models.blocks.ActionSheetBlock;
import com.veltavo.health.models.other.settings.ActionSheetSetting;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.util.Util;

public class ActionSheetController {


	/**
	 * Request id handed to Util.showDialog; DialogController passes the same value 300.
	 */
	private static final int DIALOG_ACTION_SHEET = 300;

    private ActionSheetBlock block;
    /**
     * Set again on each showActionSheet call; the click listeners read this field at tap time to
     * cancel it.
     */
    private Dialog dialog;


    public ActionSheetController(ActionSheetBlock newBlock){
    	block = newBlock;
    }



    public void showActionSheet(final Activity context){
    	dialog = new Dialog(context);
		// Starts non-cancelable so back or outside touches do nothing unless the block asks for a
		// cancel button.
		dialog.setCancelable(false);	
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		// Sides and top get 10 and the bottom 5, both passed through AppResource scaling.
		int padding = AppResource.getInstance().getScaledDimension(10);
		int bottomPadding = AppResource.getInstance().getScaledDimension(5);
		// Android requires window features to be requested before setContentView, which is why
		// this stays above the content call.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		buttonLayout.setPadding(padding, padding, padding, bottomPadding);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Becomes each button's id, so the third setting's button gets id 2 and a tap on it calls
		// getSettings().get(2).
		int settingCount = 0;
		for(Setting setting : block.getSettings()) {
		 	Button button = new Button(context);
			button.setOnClickListener(
				new View.OnClickListener() 
				{
					 @Override
				     public void onClick(View v) 
					 {
	                     // The button id is the index of its setting; forward the tap to that setting.
	                 	if(v.getId() != View.NO_ID && v.getId() < block.getSettings().size()) 
	                 	{
	                 		// The activity passed in must be an AppViewControllerActivity,
	                 		// otherwise this cast throws when a button is tapped.
	                 		block.getSettings().get(v.getId()).handleEvent((AppViewControllerActivity)context, "tap", v);
	                 		// Closes the sheet only after the setting has handled the tap.
	                 		dialog.cancel();
	                 	}
	                 	
	                 }
				}
			);
			
			button.setTextAppearance(context, R.style.Theme_DialogButtons);
			// Every setting in the block must be an ActionSheetSetting, or building the sheet
			// fails on this cast.
			button.setText((((ActionSheetSetting)setting).getCaption()));
			button.setId(settingCount++);
			buttonLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		if(block.hasCancelButton()) {
			// A visible Cancel button also allows back and outside touches to close the dialog.
			dialog.setCancelable(true);
			//set up cancel button
			Button closeButton = new Button(context);
			closeButton.setOnClickListener(
				new View.OnClickListener() {
			         @Override
			         public void onClick(View v) {
	                     dialog.cancel();
	                 }
				}
			);
			closeButton.setTextAppearance(context, R.style.Theme_DialogButtons);
			closeButton.setText("Cancel");
			buttonLayout.addView(closeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Content width is capped at the shared maximum button width, while height wraps the
		// stacked buttons.
		dialog.setContentView(buttonLayout, new ViewGroup.LayoutParams(BlockViewController.getMaxButtonWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Util.showDialog(context, DIALOG_ACTION_SHEET, dialog);
    }


}
