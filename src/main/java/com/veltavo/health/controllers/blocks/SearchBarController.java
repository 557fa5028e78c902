/*
 * Builds a single-line search box inside a padded FrameLayout for a search bar block. Enter or
 * D-pad center key presses and the keyboard's search action all go through handleEvent.
 * handleEvent applies the typed text as a match filter on the block's feed query manager, stores
 * it under the block's result key, and fires the block's "tap" event. getViewLayout must run
 * before refreshView or any submit, because it sets mSearchBox and mContext. Focus changes show or
 * hide the soft keyboard.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.SearchBarBlock;
import com.veltavo.health.util.Util;

public class SearchBarController extends BlockViewController {
    SearchBarBlock mBlock;
    private EditText mSearchBox;
    /**
     * Set in getViewLayout and used by handleEvent to dispatch the block's tap event, so it is
     * null until the view has been built.
     */
    AppViewControllerActivity mContext;
    /**
     * Last submitted text; blankIfNull is applied when it is assigned, so a submit never stores
     * null here.
     */
    private String currentText;
    public SearchBarController(Block theBlock) {
        super(theBlock);
        mBlock = (SearchBarBlock) theBlock;
    }

    @Override
    public Class<?> getBlockClass() {
        return SearchBarBlock.class;
    }

    @Override
    public View getViewLayout(final AppViewControllerActivity context) {
    	mContext = context;
    	
        Drawable searchIcon = context.getResources().getDrawable(
        		android.R.drawable.ic_search_category_default);
        // setCompoundDrawables uses the drawable's bounds as given, so they must be set here
        // (36x36 px); alpha 100 of 255 dims the icon.
        searchIcon.setBounds(0, 0, 36, 36);
        searchIcon.setAlpha(100);
        
        mSearchBox = new EditText(context);
        mSearchBox.setCompoundDrawables(null, null, searchIcon, null);
        // Makes the keyboard offer a search key, whose action arrives at the editor-action
        // listener below.
        mSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchBox.setSingleLine();
        mSearchBox.setMaxHeight(getDefaultTextBoxTextHeight());
        mSearchBox.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and D-pad center both submit, once, on the key press. The key is consumed
                // only when handleEvent accepts the text; otherwise the EditText handles it as usual.
                return (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
                        && event.getAction() == KeyEvent.ACTION_DOWN && handleEvent((TextView) v));
            }
        });
        mSearchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Util.dismissKeyboard(v);
                } else {
                    Util.showKeyboard(v);
                }
            }
        });
        mSearchBox.setOnEditorActionListener(new OnEditorActionListener() {
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action submits; for any other action, or when handleEvent
                // rejects the text, false leaves the default handling in place.
                return (actionId == EditorInfo.IME_ACTION_SEARCH && handleEvent(v));
        	}
        });
        
        // An empty placeholder leaves the box without a hint.
        if (mBlock.getPlaceHolder().length() > 0)
        	mSearchBox.setHint(mBlock.getPlaceHolder());

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.FILL_PARENT, 100));
        layout.setPadding(5, 5, 5, 2);
        setLayoutBackground(context, layout, mBlock);
        layout.addView(mSearchBox, new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.FILL_PARENT,
        		getDefaultTextBoxHeight()));
        
        return layout;
    }
    
    public void refreshView() {
    	// Replaces whatever the user typed with the block's text; focusing the box then runs the
    	// focus listener, which shows the keyboard.
    	mSearchBox.setText(mBlock.getText());
		if(mBlock.showsKeyboard()){
			mSearchBox.requestFocus();
			// Also takes focus when the device is in touch mode.
			mSearchBox.requestFocusFromTouch();
		}
    }
    
    private boolean handleEvent(final TextView v) {
		// Empty text is rejected unless the block allows it, and false means the key or action is
		// not consumed.
		if(!mBlock.isEmptyInputAllowed() && v.getText().length() <= 0)
			return false;
		currentText = Util.blankIfNull(v.getText().toString());
		Util.dismissKeyboard(v);
		
		// With no query manager for the feed, filtering is skipped, but the result key and tap
		// below still apply.
		LocalQueryMgr mgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
		if (mgr != null) {
			// Clearing first keeps filters from earlier searches from piling up on the same
			// manager.
			mgr.clearQueryFilters();
			mgr.addMatchFilter(currentText);
		}

		String resultKey = mBlock.getResultKey();
		// Example: if empty input is not allowed and the result key is "", the text still filters
		// the feed, but nothing is stored and no tap fires.
		if (mBlock.isEmptyInputAllowed() || resultKey.length() > 0) {
			DictMgr.getInstance().setDictValue(resultKey, currentText);
			mBlock.handleEvent(mContext, "tap", v);
		}
		
		// Returns true once the text is accepted, even when no tap fired, so the key or action is
		// consumed.
		return true;
	}
}
