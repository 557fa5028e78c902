/*
 * Builds and shows a dialog with an optional title, an optional centered prompt, and one row of
 * equal-width buttons, one per setting of the block. The content is a vertical layout holding the
 * prompt above a horizontal button row. Button ids are the indices of their settings, so a tap
 * forwards a "tap" event to the matching setting and then cancels the dialog. The dialog stays
 * cancelable by back or outside touches unless the block disallows it.
 */
package com.veltavo.health.controllers.other;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.models.blocks.DialogBlock;
import com.veltavo.health.models.other.settings.DialogSetting;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.util.Util;

public class DialogController {


	/**
	 * Request id handed to Util.showDialog, the same 300 that ActionSheetController uses.
	 */
	private static final int DIALOG_ACTION_SHEET = 300;

    private DialogBlock block;
    private Dialog dialog;


    public DialogController(DialogBlock newBlock){
    	block = newBlock;
    }



    public void showDialog(final Activity context){
    	dialog = new Dialog(context);
    	dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// A new Dialog is cancelable by default, so only the disallowed case needs a call.
    	if(!block.userCanCancel()){
    		dialog.setCancelable(false);	
    	}
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		int padding = AppResource.getInstance().getScaledDimension(10);
		int bottomPadding = AppResource.getInstance().getScaledDimension(5);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setPadding(padding, padding, padding, bottomPadding);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		
		// Either sets the title or removes the title bar; both happen before setContentView, which
		// the no-title request requires.
		if(!TextUtils.isEmpty(block.getTitle())) {
			dialog.setTitle(block.getTitle());
		} else {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		if(!TextUtils.isEmpty(block.getPrompt())) {
			//add a label for the prompt
			TextView promptTextView = new TextView(context);
			promptTextView.setGravity(Gravity.CENTER);
			promptTextView.setTextAppearance(context, R.style.Theme_ActionSheetTextAppearance);
			promptTextView.setText(block.getPrompt());
			// The bottom gap of 10 is raw pixels, not passed through AppResource scaling like the
			// outer padding.
			promptTextView.setPadding(0, 0, 0, 10);
			contentLayout.addView(promptTextView);
		}
		
		// Added after the prompt so the button row sits below it.
		contentLayout.addView(buttonLayout);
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
	                 		// Tapping requires the activity to be an AppViewControllerActivity, or
	                 		// this cast throws.
	                 		block.getSettings().get(v.getId()).handleEvent((AppViewControllerActivity)context, "tap", v);
	                 		dialog.cancel();
	                 	}
	                 	
	                 }
				}
			);
			button.setTextAppearance(context, R.style.Theme_DialogButtons);
			// Every setting must be a DialogSetting, or building the dialog fails on this cast.
			button.setText((((DialogSetting)setting).getCaption()));
			button.setId(settingCount++);
			// Zero width with weight 1 splits the row evenly: with three settings each button
			// takes a third.
			buttonLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
    	

		dialog.setContentView(contentLayout);
		Util.showDialog(context, DIALOG_ACTION_SHEET, dialog);
    }


}
