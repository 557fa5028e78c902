/*
 * Shows a ThumbnailsBlock's query results as a grid of thumbnails inside a container, a
 * RelativeLayout when the block shows a data-loading indicator and a FrameLayout otherwise.
 * getViewLayout builds only the empty container; the grid is made and added on the first
 * refreshView that finds results from the block's data-source query manager. Later refreshes hand
 * new results to the existing adapter. When a query manager finishes appending results, the
 * controller refreshes on the UI thread if that manager serves its data source.
 */
package com.veltavo.health.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ThumbnailsBlock;
import com.veltavo.health.views.ThumbnailsAdapter;

	/**
	 * Thumbnails Controller.
	 */
	public class ThumbnailsController extends BlockViewController {
		
		AppViewControllerActivity mContext;
		GridView mGridView;
		ThumbnailsBlock mBlock;
		ViewGroup mLayout;
		QueryResults mQueryResults;

		public ThumbnailsController(Block block) {
			super(block);
			mBlock = (ThumbnailsBlock) block;
		}

		@Override
		public Class getBlockClass() {
			return ThumbnailsBlock.class;
		}

		@Override
		public View getViewLayout(AppViewControllerActivity context) {
			mContext = context;
			if (block.showsDataLoadingIndicator()) {
				mLayout = new RelativeLayout(context);
			} else {
				mLayout = new FrameLayout(context);
			}
			mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
			setLayoutBackground(context, mLayout, block);					
			return mLayout;
		}

		@Override
		public void refreshView() {
			QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource());
			mQueryResults = queryMgr.getCurrentQueryResults();
			// With null or zero results nothing is created or changed, so any grid already shown
			// keeps its earlier results.
			if (!isEmptyList()) {
				if (mGridView == null) {
					mGridView = getGridView();
				}
				ListAdapter adapter = mGridView.getAdapter();
				// A null adapter marks the first fill: the grid gets its adapter and is added to
				// the layout once, and later calls only update the adapter, so the grid is never
				// added twice.
				if (adapter == null) {
					mGridView.setAdapter(new ThumbnailsAdapter(mContext, mQueryResults, mBlock));
					mLayout.addView(mGridView);
				} else {
					((ThumbnailsAdapter) adapter).refresh(mQueryResults);
					((ThumbnailsAdapter) adapter).notifyDataSetChanged();
				}
			}
		}

		@Override
		public void didFinishAppendWithResults(QueryMgr queryMgr,
				QueryResults queryResults) {
			// Appends from other query managers are ignored; views may only be touched on the UI
			// thread, so the refresh is posted there.
			if (queryMgr.equals(AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource()))) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();						
					}
				});
			}
		}

		private boolean isEmptyList() {
			return mQueryResults == null
					|| mQueryResults.getCount() == 0;
		}

		private GridView getGridView() {
			GridView gridView = new GridView(mContext);
			gridView.setOnItemClickListener(onItemClickListener);
			// The images-across value sets the column count, and the one margin value serves as
			// both horizontal and vertical spacing.
			gridView.setNumColumns(mBlock.getImageAcross());
			gridView.setHorizontalSpacing(mBlock.getMargin());
			gridView.setVerticalSpacing(mBlock.getMargin());
			return gridView;
		}
		

		private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The cursor moves to the tapped position first, so the results point at that
				// thumbnail's row when the block handles the tap.
				mQueryResults.setCursorIndex(position);
				mBlock.handleEvent(mContext, "tap", v);
			}
		};

	}
