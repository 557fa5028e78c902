/*
 * Shows the current query results of the block's feed as a list. refreshResults fetches those
 * results, getListAdapter wraps them in a new adapter, and refreshAdapter hands a newer result set
 * to an existing adapter. A tap first moves the results' cursor to the tapped row, so the block's
 * "tap" handlers see that row as current.
 */
package com.veltavo.health.controllers.blocks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.HeadlineListBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.views.ESListBaseAdapter;

public class HeadlineListController extends AbstractListController{
	private HeadlineListBlock mBlock;
	private QueryResults mQueryResults;

	/**
	 * Attached by getListView, so every list view this controller returns uses it.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int index, long id) {
			// set the position in datasource
			mQueryResults.setCursorIndex(index);
			// The cursor is set on the line before, so the event runs against the tapped row.
			mBlock.handleEvent(mContext,"tap",view);
		}
	};
	
	public HeadlineListController(Block block) {
		super(block);
		mBlock = (HeadlineListBlock) block;
	}

	@Override
	public Class getBlockClass() {
		return HeadlineListBlock.class;
	}
	
	@Override
	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults newResults) {
		// Only appends to this block's own feed trigger a refresh; other query managers are
		// ignored.
		if (queryMgr.equals(AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed()))) {
			// refresh touches views, so it is posted to the UI thread rather than run on the
			// calling thread.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}				
			});
		}
	}
	
	@Override
	protected ListView getListView() {
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		return listView;
	}

	@Override
	protected ListAdapter getListAdapter() {
		return new ESListBaseAdapter(mContext, mBlock, mQueryResults);
	}

	@Override
	protected void refreshAdapter(ListAdapter adapter) {
		((ESListBaseAdapter) adapter).refresh(mQueryResults);
		((ESListBaseAdapter) adapter).notifyDataSetChanged();
	}

	@Override
	protected FontSpec getEmptyResultFontSpec() {
		return mBlock.getEmptyResultFontSpec();
	}

	@Override
	protected String getEmptyResultText() {
		return mBlock.getEmptyResultText();
	}

	@Override
	protected boolean isEmptyList() {
		// mQueryResults stays null until refreshResults has run, and null counts as empty.
		return mQueryResults == null || mQueryResults.getCount() == 0;
	}

	@Override
	protected void refreshResults() {
		// The list always shows the manager's current results for the feed path, replacing any
		// earlier set.
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed());
		mQueryResults = queryMgr.getCurrentQueryResults();
	}
}
