/*
 * Shows a block's query feed as a list whose rows are each a WebView loaded with the block's
 * markup. The shared query cursor is moved to a row before it is drawn or before a tap on it is
 * reported. The QueryMgr is looked up once from the feed, and getViewLayout takes its current
 * results, building a blank view for an empty result or the list otherwise. Appends to the feed
 * trigger a refresh on the UI thread, and refreshView hands the adapter the latest results.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.FormattedListBlock;
import com.veltavo.health.models.blocks.ListBlock;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ESImageView;

/**
 * This creates a viewcontroller around formated list block
 * 
 *
 */
public class FormattedListController extends BlockViewController {
	private QueryMgr mQueryMgr;
	/**
	 * Shared by the adapter and the tap listener; the adapter's refresh replaces it.
	 */
	private QueryResults mQueryResults;
	private FormattedListBlock mBlock;
	private ListView mListView;
	private AppViewControllerActivity mContext;
	
	/**
	 * This creates a viewcontroller around formated list block
	 * 
	 * @param block Expecting to handle a list based block only.
	 */
	public FormattedListController(Block block){
		super(block);
		
		mBlock = (FormattedListBlock)block;
		mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed());
	}
	

	@Override
	public Class getBlockClass() {
		return ListBlock.class;
	}

	@Override
	public void refreshView() {
		// When getViewLayout returned the empty view there is no list, and nothing is updated.
		if(mListView != null){
			FormattedListAdapter adapter = (FormattedListAdapter)mListView.getAdapter();
			adapter.refresh(mQueryMgr.getCurrentQueryResults());
			adapter.notifyDataSetChanged();
			
			// After a reload the selection returns to the first row after any header.
			mListView.setSelectionAfterHeaderView();
		}
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		View v;
		// Kept for row cells, the tap listener and the append callback, so this method must run
		// before any of them.
		mContext = context;
		
		mQueryResults = mQueryMgr.getCurrentQueryResults();
			
		// With zero rows only an empty TextView carrying the background is returned. Results still
		// being fetched (null) get the list, which refreshView fills when they arrive.
		if(mQueryResults != null && mQueryResults.getCount() == 0){
			TextView empty = new TextView(context);
			setLayoutBackground(context, empty, block);
			v = empty;
		}
		else{
			mListView = new ListView(context);
			mListView.setAdapter(new FormattedListAdapter());
			mListView.setOnItemClickListener(onItemClickListener);
			mListView.setDividerHeight(mBlock.getItemSeparatorStyle());
			
			setLayoutBackground(context, mListView, block);
			// With a background image, a transparent cache hint keeps the image visible while
			// scrolling; otherwise the hint matches the fill color.
			if (block.getBackgroundImage() != null)
				mListView.setCacheColorHint(Color.TRANSPARENT);
			else
				mListView.setCacheColorHint(block.getFillColor());

			mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			v = mListView;
		}
		
		return v;
	}
	
	@Override
	public void didFinishAppendWithResults(QueryMgr query, final QueryResults results) {
		// Reacts only to appends on this block's own feed, and posts the refresh with
		// runOnUiThread because views may only be changed on the UI thread.
		if(query.equals(AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed()))){
			mContext.runOnUiThread(new Runnable() {
                public void run() {
                        refresh();
                }
        });
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// Moves the cursor to the tapped row so the tap event is raised with that row current.
			mQueryResults.setCursorIndex(position);
        	mBlock.handleEvent(mContext, "tap", v);
		}
		
	};
	
	private class FormattedListAdapter extends BaseAdapter{
		public FormattedListAdapter(){
			super();
		}
		
		public void refresh(QueryResults result){
			mQueryResults = result;
		}
		
		@Override
		public int getCount() {
			return mQueryResults == null ? 0 : mQueryResults.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mQueryResults.getRowAtIndex(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View currentView, ViewGroup parent) {
			ListCell lCell;
			
	    	if (currentView == null) {
	    		lCell = new ListCell();
	        }else {
	        	lCell = (ListCell) currentView;
	        }
	    	
	    	lCell.updateDisplay(position);
	    	
	    	return lCell;
		}
		

		private class ListCell extends LinearLayout{

			private WebView mWebView;
			
			public ListCell(){
				super(FormattedListController.this.mContext);
				  
				setPadding(2, 0, 2, 0);
				setOrientation(HORIZONTAL);
				setGravity(android.view.Gravity.CENTER_VERTICAL);
				setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mBlock.getListItemHeight()));
				
				createUI();
			}
			
			private void createUI(){
				mWebView = new WebView(mContext);
				// Width 0 with weight 1 lets the WebView take whatever width the disclosure
				// indicator leaves.
				addView(mWebView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				
				if(mBlock.hasDisclosureIndicators()){
					// A non-empty indicator image name gets its own image view; an empty name uses
					// the default indicator.
					if(mBlock.getDisclosureIndicatorImage().length() > 0){
						ESImageView imageView = new ESImageView(mContext, mBlock.getDisclosureIndicatorImage(), "scale", null);
						addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}else{
						Util.setDisclosureIndicator(mContext, this);
					}
				}
			}
			
			public void updateDisplay(int position){
				// The cursor stays on this row after drawing and is not restored.
				if(mQueryResults != null)
					mQueryResults.setCursorIndex(position);
				
				// Clear the previous content before loading the new markup
				mWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", "about:blank");
				mWebView.loadDataWithBaseURL(null, ((FormattedListBlock)block).getMarkUp(), "text/html", "UTF-8", "about:blank");
			}
		}
	}
}
