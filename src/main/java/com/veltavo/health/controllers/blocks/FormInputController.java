/*
 * Builds a scrolling vertical form from the block's settings, with an optional prompt label and
 * one input widget per setting, plus a submit button, and later collects what was entered. Each
 * input view is tagged with its setting ID. refreshView, the submit listener and the rating
 * listener all find inputs again through findViewWithTag on mLayout, so getViewLayout must run
 * first. List spinners get their rows only when refreshView hands their adapter the current query
 * results. On submit, values go into DictMgr under each setting's key and the block receives a
 * submit event, unless an empty required text or list value stops it with a dialog.
 */
package com.veltavo.health.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.FormInputBlock;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.FormInputSetting;
import com.veltavo.health.models.other.settings.FormInputSetting.FormInputType;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.util.AppImage;

public class FormInputController extends BlockViewController {
	
	private static final String CLASS_TAG = FormInputController.class.getSimpleName();
	
	/**
	 * Root of all form inputs, set by getViewLayout and searched by tag in refreshView and both
	 * click listeners, so those must not run before the view is built.
	 */
	protected LinearLayout mLayout;
	
	/**
	 * Filled star image ids, indexed by star position minus one; with unfilledIds this holds ten
	 * entries, so a rating setting may have at most ten stars.
	 */
	protected static final int[] filledIds =  {R.id.rating_filled1,R.id.rating_filled2,R.id.rating_filled3,R.id.rating_filled4,R.id.rating_filled5,R.id.rating_filled6,R.id.rating_filled7,R.id.rating_filled8,R.id.rating_filled9,R.id.rating_filled10};
	
	protected static final int[] unfilledIds = {R.id.rating_unfilled1,R.id.rating_unfilled2,R.id.rating_unfilled3,R.id.rating_unfilled4,R.id.rating_unfilled5,R.id.rating_unfilled6,R.id.rating_unfilled7,R.id.rating_unfilled8,R.id.rating_unfilled9,R.id.rating_unfilled10};

	public FormInputController(Block forBlock) {
		super(forBlock);
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// The ScrollView holds the single child mLayout, so every input goes into mLayout and the
		// whole form scrolls as one.
		ScrollView layout = new ScrollView(context);
		
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mLayout);
			
		FormInputBlock fBlock = (FormInputBlock)block;
		
		for(Setting setting : fBlock.getSettings()){
			FormInputSetting formSetting = (FormInputSetting)setting;
			String labelText = formSetting.getPrompt();
			if(!TextUtils.isEmpty(labelText)){
				TextView tx = new TextView(context);
				tx.setPadding(AppResource.getInstance().getScaledDimension(5), 0, 0, 0);
				// Labels pass no hint font, so only the label font's color, size and typeface
				// apply.
				setLabelBlock(formSetting, tx, fBlock.getLabelFontSpec(),null);
				tx.setText(labelText);
				mLayout.addView(tx, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
			}
			
			FormInputType type = formSetting.getType();
			if(type == FormInputType.TEXTAREA){
				EditText edit = new EditText(context);
                // Multi-line text with sentence capitalisation; equal min and max lines fix the
                // box at four lines, and gravity TOP keeps text at its upper edge.
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				edit.setGravity(Gravity.TOP);
				edit.setMinLines(4);
				edit.setMaxLines(4);
				setTextBlock(formSetting,edit, fBlock.getTextFieldFontSpec(),null);
				mLayout.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			else if(type == FormInputType.TEXT || type == FormInputType.PASSWORD){
				EditText edit = new EditText(context);
				edit.setSingleLine();
				edit.setMaxLines(1);
				// Password fields mask their characters; plain fields use the single-line
				// transform, which shows newlines as spaces.
				if(type == FormInputType.PASSWORD)
					edit.setTransformationMethod(new PasswordTransformationMethod());
				else
					edit.setTransformationMethod(new SingleLineTransformationMethod());
				// Single-line fields also take the block's prompt font as hint font, so the
				// placeholder can have its own color; the text area passes none.
				setTextBlock(formSetting,edit, fBlock.getTextFieldFontSpec(), fBlock.getPromptFontSpec());
				mLayout.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			else if(type == FormInputType.LIST){
				Spinner sp = new Spinner(context);
				// The adapter starts with no results, so the spinner has zero rows until
				// refreshView supplies the descriptor data source's current results.
				sp.setAdapter(new SpinnerAdapter(null, formSetting));
				// The spinner is tagged here directly because it does not go through setTextBlock.
				sp.setTag(formSetting.getSettingID());
				setLayoutBackground(context, sp, block);
						
				mLayout.addView(sp);
			}
			else if(type == FormInputType.RATING){
				String unfilled = formSetting.getUnfilledImage();
				String filled = formSetting.getFilledImage();
				// A rating setting lacking either image gets no view and no tag, so refreshView
				// and submit skip it.
				if(unfilled != null && filled != null){
					RelativeLayout ratingsView =  (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.rating_bar_layout, null);
	                // The container and each star inside it carry the same setting ID tag;
	                // findViewWithTag checks a parent before its children, so a lookup from
	                // mLayout returns this container.
	                ratingsView.setTag(formSetting.getSettingID());

					int unfilledResId = AppImage.getResourceId(unfilled);
					int filledResId   = AppImage.getResourceId(filled);
					int numOfItems = formSetting.getNumOfStars();
					// Stars past numOfStars keep the inflated layout's own state and get no
					// listener.
					for (int index=0; index<numOfItems; index++)
					{
	                    setRatingsButton(ratingsView, unfilledIds[index], formSetting, unfilledResId, true);
	                    setRatingsButton(ratingsView, filledIds[index], formSetting, filledResId, false);
					}
					
					mLayout.addView(ratingsView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				
			}
		}
		
		// The image button is used only when the image name is non-empty and its bitmap loads;
		// otherwise a plain Submit button is added, so exactly one submit control exists and both
		// use clickListener.
		String submitButtonImage = fBlock.getSubmitButtonImage();
		boolean buttonRendered = false;
		
		if(!TextUtils.isEmpty(submitButtonImage)){
			Bitmap bt = AppImage.getImageWithPath(submitButtonImage);
			if(bt != null){
				StateListDrawable stateImages = AppImage.getStateListDrawable(context, bt, submitButtonImage);
				ImageButton imageButton = new ImageButton(context);
				imageButton.setBackgroundDrawable(null); //we dont want a border
				imageButton.setImageDrawable(stateImages);
				imageButton.setOnClickListener(clickListener);
				mLayout.addView(imageButton);
				
				buttonRendered = true;
			}else{
				LogMgr.warn(CLASS_TAG, "Image Missing locally " + submitButtonImage);
			}
		}
		
		if(!buttonRendered){
			Button submitButton = new Button(context);
			submitButton.setText("Submit");
			submitButton.setOnClickListener(clickListener);
			mLayout.addView(submitButton);
		}
		
		setLayoutBackground(context, layout, block);
		return layout;
	}

	/**
	 * Resets the form for reuse: text inputs are emptied and each list spinner is given its
	 * descriptor data source's current results; rating stars keep their state.
	 */
	@Override
	public void refreshView() {
		FormInputBlock fBlock = (FormInputBlock)block;
		for(Setting setting : fBlock.getSettings()){
			FormInputSetting formSetting = (FormInputSetting)setting;
			
			FormInputType type = formSetting.getType();
			View v = mLayout.findViewWithTag(formSetting.getSettingID());
			// Settings whose view was never built, such as a rating missing an image, are skipped.
			if(v == null)
				continue;
			 
			if(type == FormInputType.TEXTAREA || type== FormInputType.TEXT || type == FormInputType.PASSWORD){
				TextView tx = (TextView) v;
				tx.setText("");
			}
			else if(type == FormInputType.LIST){
	     		QueryResults queryResults = null;			
                QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath(formSetting.getDescriptorDatasource()));
                // Without a QueryMgr for the path the adapter receives null and then reports zero
                // rows.
                if(queryMgr != null)
                    queryResults = queryMgr.getCurrentQueryResults();
                
	     		Spinner sp = (Spinner)v;
	     		SpinnerAdapter listAdapter = (SpinnerAdapter) sp.getAdapter();
	     		listAdapter.refreshResults(queryResults);
	     		listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Applies fonts to any TextView. A color of 0 is treated as unset and leaves the current
	 * color, while size and typeface are set whenever wFont is given. The setting argument is not
	 * read.
	 */
	private void setLabelBlock(FormInputSetting setting,TextView text, FontSpec wFont, FontSpec hintFont)
	{
		if(hintFont != null && hintFont.getColor() != 0){
			text.setHintTextColor(hintFont.getColor());
		}
		
		if (wFont != null)
		{
			if (wFont.getColor() != 0) text.setTextColor(wFont.getColor());
			text.setTextSize(wFont.getPointSize());
            text.setTypeface(wFont.getTypeface(),wFont.getStyle());
		}
	}
	
	/**
	 * The tag is what refreshView and the submit listener use to find this input again.
	 */
	private void setTextBlock(FormInputSetting setting, TextView text, FontSpec wFont, FontSpec hintFont)
	{
	     text.setTag(setting.getSettingID());
	     text.setHint(setting.getPlaceholder());
	     setLabelBlock(setting, text, wFont,hintFont);
	}
	
	/**
	 * Prepares one star image with the shared tag, the rating listener and its drawable. Only
	 * unfilled images are made visible here; filled images keep the visibility from the inflated
	 * layout until a tap changes it.
	 */
	private void setRatingsButton(ViewGroup parent, int btnId, FormInputSetting setting, int resourceIdOrg, boolean isDefault)
	{
		ImageView currentButton = (ImageView) parent.findViewById(btnId);
		currentButton.setTag(setting.getSettingID());
		currentButton.setOnClickListener(ratingClickListener);
		currentButton.setImageResource(resourceIdOrg);
		
		if (isDefault)
	         currentButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Turns a star tap into a set of visible filled stars. Tapping unfilled star k sets newValue
	 * to k; tapping unfilled 3 shows filled 3, 2 and 1. Tapping filled star k falls through,
	 * hiding filled k+1 to 10, then reaches default, so newValue is 0. For k = 2, stars 3 to 10
	 * are hidden while 1 and 2 stay. Filled star 10 has no case and changes nothing.
	 */
	private OnClickListener ratingClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View button)
        {
                int newValue;
                int viewId = button.getId();
                Object tag = button.getTag();
                // The tapped star shares its tag with the rating container, and this lookup
                // returns the container, whose stars are then looked up by id.
                View parentView = mLayout.findViewWithTag(tag);
                
                if(parentView == null)
                	return;

                // Tapping an unfilled star selects up to it; tapping a filled star hides the ones after it
                switch (viewId)
                {
                        case R.id.rating_unfilled1:
                                newValue = 1;
                                break;
                        case R.id.rating_unfilled2:
                                newValue = 2;
                                break;
                        case R.id.rating_unfilled3:
                                newValue = 3;
                                break;
                        case R.id.rating_unfilled4:
                                newValue = 4;
                                break;
                        case R.id.rating_unfilled5:
                                newValue = 5;
                                break;
                        case R.id.rating_unfilled6:
                                newValue = 6;
                                break;
                        case R.id.rating_unfilled7:
                                newValue = 7;
                                break;
                        case R.id.rating_unfilled8:
                                newValue = 8;
                                break;
                        case R.id.rating_unfilled9:
                                newValue = 9;
                                break;
                        case R.id.rating_unfilled10:
                                newValue = 10;
                                break;
                        case R.id.rating_filled1:
                                parentView.findViewById(R.id.rating_filled2).setVisibility(View.GONE);
                        case R.id.rating_filled2:
                                parentView.findViewById(R.id.rating_filled3).setVisibility(View.GONE);
                        case R.id.rating_filled3:
                                parentView.findViewById(R.id.rating_filled4).setVisibility(View.GONE);
                        case R.id.rating_filled4:
                                parentView.findViewById(R.id.rating_filled5).setVisibility(View.GONE);
                        case R.id.rating_filled5:
                                parentView.findViewById(R.id.rating_filled6).setVisibility(View.GONE);
                        case R.id.rating_filled6:
                                parentView.findViewById(R.id.rating_filled7).setVisibility(View.GONE);
                        case R.id.rating_filled7:
                                parentView.findViewById(R.id.rating_filled8).setVisibility(View.GONE);
                        case R.id.rating_filled8:
                                parentView.findViewById(R.id.rating_filled9).setVisibility(View.GONE);
                        case R.id.rating_filled9:
                            parentView.findViewById(R.id.rating_filled10).setVisibility(View.GONE);


                        default:
                                newValue = 0;
                }

                // Falls through from newValue down to 1, showing every filled star up to it; 0
                // matches no case.
                switch(newValue)
                {
                  case 10:
                	  parentView.findViewById(R.id.rating_filled10).setVisibility(View.VISIBLE);
                  case 9:
                	  parentView.findViewById(R.id.rating_filled9).setVisibility(View.VISIBLE);
                  case 8:
                	  parentView.findViewById(R.id.rating_filled8).setVisibility(View.VISIBLE);
                  case 7:
                	  parentView.findViewById(R.id.rating_filled7).setVisibility(View.VISIBLE);
                  case 6:
                	  parentView.findViewById(R.id.rating_filled6).setVisibility(View.VISIBLE);
                  case 5:
                	  parentView.findViewById(R.id.rating_filled5).setVisibility(View.VISIBLE);
                  case 4:
                	  parentView.findViewById(R.id.rating_filled4).setVisibility(View.VISIBLE);
                  case 3:
                	  parentView.findViewById(R.id.rating_filled3).setVisibility(View.VISIBLE);
                  case 2:
                	  parentView.findViewById(R.id.rating_filled2).setVisibility(View.VISIBLE);
                  case 1:
                	  parentView.findViewById(R.id.rating_filled1).setVisibility(View.VISIBLE);
                }
        }
     };
     
     /**
      * Checks and saves each tagged input in setting order, then raises submit on the block. When
      * a required field stops the submit, values of settings processed before it are already
      * stored in DictMgr.
      */
     private OnClickListener clickListener = new OnClickListener() {
    	 
		private DialogInterface.OnClickListener dismissDialog = new DialogInterface.OnClickListener()
	 	{
	 		public void onClick(DialogInterface dialog, int whichButton) {
	 			dialog.dismiss();
	 		}
	 	};
		 	
		@Override
		public void onClick(View v) {
			for(Setting setting : block.getSettings()){
				FormInputSetting formSetting = (FormInputSetting)setting;
				
				View view = mLayout.findViewWithTag(formSetting.getSettingID());
				if(view == null)
					continue;
				
				FormInputType type = formSetting.getType();
				if(type == FormInputType.TEXTAREA || type == FormInputType.TEXT || type == FormInputType.PASSWORD || type == FormInputType.LIST){
					TextView tx;
					// A list's value comes from the spinner's selected cell, which
					// SpinnerAdapter.getView gives the id getInstance() and tags with the item
					// value.
					if(type == FormInputType.LIST)
						tx = (TextView) view.findViewById(formSetting.getInstance());
					else
						tx = (TextView) view;
					
					// A list with no rows has no such cell, so nothing is stored for it and it is
					// not checked as required.
					if(tx == null){
						LogMgr.warn(CLASS_TAG, "Missing items for the list");
						continue;
					}
						
					String value;
					if(type == FormInputType.LIST){
						value = (String) tx.getTag();
					}
					else
						value = tx.getText().toString();
					
					// An empty required value shows the dialog and returns before handleEvent, so
					// no submit event is raised.
					if(formSetting.isRequired() && TextUtils.isEmpty(value)){
						mContext.showDialog(812345, new AlertDialog.Builder(mContext)
							.setMessage("Missing a required field.")
							.setPositiveButton("OK", dismissDialog)
							.create());
						return;
					}
					
					DictMgr.getInstance().setDictValue(formSetting.getKey(), value);
				}
				
				else if(type == FormInputType.RATING){
					RelativeLayout holder = (RelativeLayout) view;
					int ratings = 0;
					
					// Scans from the highest configured star down and keeps the first visible
					// filled one; with five stars and 1 to 3 visible, i = 2 gives 3. With none
					// visible the stored value is 0.
					for(int i=formSetting.getNumOfStars() - 1; i >=0; i--){
						View check = holder.findViewById(filledIds[i]);
						if(check.getVisibility() == View.VISIBLE){
							ratings = i + 1;
							break;
						}
					}
					
					DictMgr.getInstance().setDictValue(formSetting.getKey(), String.valueOf(ratings));
				}				
			}
			
			block.handleEvent(mContext, "submit", null);
		}
	};
     
     
	 /**
	  * Supplies spinner rows from a QueryResults, reading each row's display and item values
	  * through the setting while the results cursor points at that row.
	  */
	 protected class SpinnerAdapter extends BaseAdapter {
	     	private QueryResults queryResults;
		 	private FormInputSetting setting;
			
			public SpinnerAdapter(QueryResults inResults, FormInputSetting setting) {
				super();
				queryResults = inResults;
				this.setting = setting;
			}

			@Override
			public int getCount() {
				// Null results, as before the first refreshView, give an empty spinner.
				return (queryResults == null) ? 0 : queryResults.getCount();
			}

			@Override
			public Object getItem(int position) {
				return queryResults.getRowAtIndex(position);
			}
			

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell;
				
				if (convertView == null) {
					cell = new TextView(mContext);
					cell.setPadding(AppResource.getInstance().getScaledDimension(10), 0, 0, 0);
			    	cell.setSingleLine();
			    	cell.setEllipsize(TruncateAt.END);
		    		// The id lets the submit listener find the selected cell inside the spinner.
		    		cell.setId(setting.getInstance());
			    	FontSpec font = ((FormInputBlock)block).getTextFieldFontSpec();
			    	if(font != null) {
			    		if (font.getColor() != 0) cell.setTextColor(font.getColor());
			            cell.setTextSize(font.getPointSize());
			            cell.setTypeface(font.getTypeface(),font.getStyle());
			    	}
				} else {
					cell = (TextView) convertView;
				}
				
				// The shared cursor is saved, moved to this row for the two descriptor reads, then
				// restored, so other users of the same results keep their row.
				int res = queryResults.getCursorIndex();
				queryResults.setCursorIndex(position);
				
				String desc = setting.getDescriptorDisplayValue();
				cell.setText(desc);
				String value = setting.getDescriptorItemValue();
				// The tag carries the item value that submit stores; the text shows the display
				// value.
				cell.setTag(value);
				
				queryResults.setCursorIndex(res);
				
				return cell;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				CheckedTextView cell;
				if(convertView == null){
					cell = new CheckedTextView(mContext);
					cell.setSingleLine();
					cell.setEllipsize(TruncateAt.MARQUEE);
					cell.setCheckMarkDrawable(android.R.drawable.btn_radio);
					cell.setGravity(Gravity.CENTER_VERTICAL);
					
					cell.setPadding(AppResource.getInstance().getScaledDimension(10), 0, 0, 0);
					
					FontSpec font = ((FormInputBlock)block).getTextFieldFontSpec();
					if(font != null){
						if (font.getColor() != 0) cell.setTextColor(font.getColor());
						cell.setTextSize(font.getPointSize());
						cell.setTypeface(font.getTypeface(),font.getStyle());
					}
				}
				else
					cell = (CheckedTextView) convertView;
				
				int res = queryResults.getCursorIndex();
				queryResults.setCursorIndex(position);
				
				String desc = setting.getDescriptorDisplayValue();
				cell.setText(desc);
				queryResults.setCursorIndex(res);
				
				return cell;
			}
			
			/**
			 * Only replaces the results; the caller must then call notifyDataSetChanged, as
			 * refreshView does.
			 */
			public void refreshResults(QueryResults inResults) {
				queryResults = inResults;
			}
	 }
	
}
