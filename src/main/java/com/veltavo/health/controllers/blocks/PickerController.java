/*
 * Drives a drill-down picker over a local query, where each of the block's settings is one level
 * and the size of mQueryFilters is the current level's index. Tapping a row adds an equality
 * filter on that level's field, regroups the query by the next level's field and slides the list
 * forward; the tap that completes the last level fires "select" instead. The reset button clears
 * the filters and refreshes, and refreshView then plays the backward slide. refreshQueryMgr
 * rebuilds the filters on a reset query manager, and didFinishUpdateWithResults commits a pending
 * filter before it either advances or selects.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryFilter;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.PickerBlock;
import com.veltavo.health.models.other.settings.PickerSetting;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ESListBaseAdapter;

import java.util.LinkedList;

public class PickerController extends BlockViewController {
	private PickerBlock mBlock;
	private AppViewControllerActivity mContext;
	private TextView mHeaderText;
	private ListView mListView; 
	private ViewFlipper mFlipper;
	private Animation mSlideLeftIn;
	private Animation mSlideLeftOut;
	private Animation mSlideRightIn;
	private Animation mSlideRightOut;
	private LocalQueryMgr mQueryMgr;
	private QueryResults mQueryResults;
	/**
	 * Entries may be null: the rebuild loop skips them and popLastQueryFilter strips null entries
	 * from the tail.
	 */
	private LinkedList<QueryFilter> mQueryFilters;
	private ESListBaseAdapter mListAdapter;
	/**
	 * When non-null, this filter is applied after the committed ones in refreshQueryMgr and is
	 * appended to mQueryFilters once all results arrive; refreshView clears it.
	 */
	private QueryFilter mPendingQueryFilter;
	/**
	 * Set only by the reset button and consumed once by refreshView, so the backward slide plays a
	 * single time per reset.
	 */
	private boolean isResetPressed;
	/**
	 * This is the number of picker levels, fixed at construction; a tap that brings the filter
	 * count up to it ends the picking.
	 */
	private final int mSettingSize;
	
    private AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	// add filter for the next level
        	PickerSetting pickerSetting = getCurrentPickerSetting();
        	// The tapped row's value is read from the column of the level being shown, so the new
        	// filter narrows on exactly what the user saw.
        	Object value = mQueryResults.getRowAtIndex(position).getObjectForKey(pickerSetting.getField().getColumn());
        	String criteria = "= '" + Util.sqlEncode(value) + "'";
        	mQueryFilters.add(mQueryMgr.addQueryFilterWithPath(pickerSetting.getField(), criteria));
        	// These results reflect the new filter but still use the old sort and group, so the
        	// else branch fetches them again after regrouping.
        	QueryResults newResults = mQueryMgr.getCurrentQueryResults();
        	
        	// With three settings, the third tap makes the size 3, which equals mSettingSize. That
        	// filter is popped, from both the manager and the list, before "select" is handled,
        	// leaving the count at 2.
        	if(mQueryFilters.size() == mSettingSize) {
            	// If we are at the end of the picker, fire off a select event.
        		popLastQueryFilter(); // Pop off the selected index 
            	mBlock.handleEvent(mContext, "select", view);
        	} else {
        		// Query the next level
        		mQueryResults = newResults;
        		// The filter was just added, so this now returns the next level's setting.
        		pickerSetting = getCurrentPickerSetting();
        		// Sorts and groups by the next level's field.
        		mQueryMgr.setSortField(pickerSetting.getField(), false);
        		mQueryMgr.setGroupField(pickerSetting.getField());
        		// The results are fetched again so the list shows one group per value of the next
        		// level's field.
        		mQueryResults = newResults = mQueryMgr.getCurrentQueryResults();
        		if(mHeaderText != null) {
	        		mHeaderText.setText(pickerSetting.getTitle());
        		}
        		mListAdapter.refresh(newResults, pickerSetting.getField().getColumn());
        		mListAdapter.notifyDataSetChanged();
	        	mFlipper.setInAnimation(mSlideLeftIn);
	        	mFlipper.setOutAnimation(mSlideLeftOut);
	            mFlipper.showNext(); 
        	}
        }
    };

	public PickerController(Block block) {
		super(block);
		
		mBlock = (PickerBlock) block;
		mSettingSize = block.getSettings().size();

		mQueryFilters = new LinkedList<QueryFilter>();
	}
	
	@Override
	public Class getBlockClass() {
		return PickerBlock.class;
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// The context is kept for the adapter built in refreshView and for events, so this method
		// must run before refreshView.
		mContext = context;

		// The "left" pair animates moving forward a level and the "right" pair animates going back
		// after a reset.
		mSlideLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
		mSlideLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
		mSlideRightIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
		mSlideRightOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setLayoutBackground(context, layout, block);
		
		// Setup the heading
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setPadding(2, 0, 0, 0);
		headerLayout.setBackgroundColor(mBlock.getHeadingFillColor());
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);

		// mHeaderText stays null without a heading. The reset button exists only here, so the
		// refreshView path that uses mHeaderText unchecked can only be reached when a heading
		// exists.
		if(mBlock.getShowsHeading()) {
			mHeaderText= new TextView(context);
			mHeaderText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			mHeaderText.setText(getCurrentPickerSetting().getTitle());
			headerLayout.addView(mHeaderText);
			
			Button resetButton  = new Button(context);
			resetButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, block.getDefaultHeight() - 2));
			resetButton.setTextAppearance(context, android.R.drawable.btn_default_small);
			String resetButtonTitle = mBlock.getResetButtonTitle();
			resetButton.setText(resetButtonTitle != null ? resetButtonTitle : "Reset");
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mQueryMgr is null until refreshView has run once, so early presses are
					// ignored.
					if(mQueryMgr != null) {
						resetButtonPressed();
					}
				}
			});
			
			headerLayout.addView(resetButton);
			layout.addView(headerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, block.getDefaultHeight()));		
		}

		mFlipper = new ViewFlipper(context);
		// Zero height with weight 1 makes the flipper fill whatever height the header leaves.
		layout.addView(mFlipper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));

		mListView = new ListView(context);
		mListView.setOnItemClickListener(onItemClickListener);
		
		if(block.getBackgroundImage() != null) {
			// A transparent hint keeps the list from painting a solid color over the background
			// image while it scrolls.
			mListView.setCacheColorHint(Color.TRANSPARENT);
		} else {
			mListView.setCacheColorHint(block.getFillColor());
		}
		mFlipper.addView(mListView);
				
		return layout;
	}

	@Override
	public void refreshView() {
		// Reset the pending query filter to null
		mPendingQueryFilter = null;

		// Build the picker
		mQueryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
		mQueryResults = mQueryMgr.getCurrentQueryResults();
		// The adapter shows the column of the current level's field.
		String headline = getCurrentPickerSetting().getField().getColumn();
		
		if(mListAdapter == null) {
			mListAdapter = new ESListBaseAdapter(mContext, mBlock, mQueryResults, headline);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.refresh(mQueryResults, headline);
			mListAdapter.notifyDataSetChanged();
		}
		
		// The flipper holds only the list view, so showNext replays the slide onto the same list.
		if(isResetPressed) { // Flip back
			mHeaderText.setText(getCurrentPickerSetting().getTitle());
        	mFlipper.setInAnimation(mSlideRightIn);
        	mFlipper.setOutAnimation(mSlideRightOut);
            mFlipper.showNext(); 
            isResetPressed = false;
		}
	}

	@Override
	public void refreshQueryMgr(QueryMgr mgr) {
		LocalQueryMgr queryMgr = (LocalQueryMgr) mgr;
		QueryMgr ourQueryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed());
		// Only the manager for this block's feed is rebuilt; other managers are left untouched.
		if(queryMgr.equals(ourQueryMgr)) { 
			// Reset the query 
			queryMgr.reset();
			
			// Apply any current filters.
			for (QueryFilter queryFilter : mQueryFilters) {
				if (queryFilter != null) {
					queryMgr.addQueryFilterWithPath(queryFilter.getPath(), queryFilter.getCriteria());
				}
			}
			
			if(mPendingQueryFilter != null) {
				queryMgr.addQueryFilterWithPath(mPendingQueryFilter.getPath(), mPendingQueryFilter.getCriteria());
			}
			
			// Find the next setting index
			int settingIndex = mQueryFilters.size();
			if(mPendingQueryFilter != null) {
				settingIndex++;
			}
		
			if(settingIndex < block.getSettings().size()) {
				// Still in the picker cycle
				PickerSetting pickerSetting = (PickerSetting) block.getSettings().get(settingIndex);
				queryMgr.setSortField(pickerSetting.getField(), false);
				queryMgr.setGroupField(pickerSetting.getField());
			}
		}
	}

	@Override
	public void didFinishUpdateWithResults(QueryMgr queryMgr, QueryResults queryResults) {
		QueryMgr ourQueryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed());
		// Results from other managers go to the base class.
		if (!queryMgr.equals(ourQueryMgr)) {
			super.didFinishUpdateWithResults(queryMgr, queryResults);
			return;
		}

		setQueryResults(queryMgr, queryResults);
		mQueryResults = queryResults;

		// Nothing changes until every query this controller waits on has reported.
		if (hasAllQueryResults()) {
			// The first complete results build the list rather than advancing a level.
			if (mListAdapter == null) { 	// Initialize the picker
				refreshView();
			} else {
				if(mPendingQueryFilter != null) {
					mQueryFilters.add(mPendingQueryFilter);
					mPendingQueryFilter = null;
				}
				
				if(mQueryFilters.size() == block.getSettings().size()) {// Finished the picker selection, go to the selected item
					mBlock.handleEvent(mContext, "select", null);
				} else { 							// Go to the next level of the picker
					refreshView();
				}
			}
		}
	}

	@Override
	protected void showBusyView(boolean shouldShow) {
		if(shouldShow) {
			// The list is hidden while busy, and the base class then handles its own busy display.
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
		super.showBusyView(shouldShow);
	}

	private void resetButtonPressed() {
		isResetPressed = true;
		mQueryFilters.clear();
		refresh();
	}

	private PickerSetting getCurrentPickerSetting() {
		// The level index is the filter count; this is valid only while there are fewer filters
		// than settings.
		int settingIndex = mQueryFilters.size();
		return (PickerSetting) mBlock.getSettings().get(settingIndex);
	}
	
	private void popLastQueryFilter() {
		// Trailing nulls are skipped so that the filter removed from the manager is the last real
		// one. Afterwards the tail is trimmed again, leaving the list empty or ending in a real
		// filter.
		while(mQueryFilters.getLast() == null) {
			mQueryFilters.removeLast();
		}
		mQueryMgr.removeQueryFilter(mQueryFilters.getLast());
		mQueryFilters.removeLast();
		if(mQueryFilters.size() > 0) {
			while(mQueryFilters.getLast() == null) {
				mQueryFilters.removeLast();
			}
		}
	}
}
