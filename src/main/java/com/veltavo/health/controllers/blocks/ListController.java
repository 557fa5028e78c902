/*
 * Drives a list block whose rows come from a query feed. refreshResults resolves the feed's query
 * manager and takes its current results. getListAdapter builds an ESListAdapter over those
 * results, and refreshAdapter reloads it later. Both adapter methods read mQueryMgr, so
 * refreshResults must have run first. Pagination loads more rows when the user scrolls to the last
 * row or taps the pagination row; the append callbacks then update the adapter or that row on the
 * UI thread. Optional top and bottom item blocks get their own controllers, which are handed to
 * the adapter.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ListBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.views.ESImageView;
import com.veltavo.health.views.ESListAdapter;

import java.util.ArrayList;

public class ListController extends AbstractListController {
	
	/**
	 * Set true once the pagination row is created and false after a failed append; while true,
	 * reaching the last row starts a fetch.
	 */
	protected boolean mDisplayPaginationLoading;
	/**
	 * Inflated pagination row, created only by the first getListAdapter call that sees more
	 * results, and reused by every later refresh.
	 */
	protected RelativeLayout mPaginationItemActivityIndicatorView;
	/**
	 * Holds only the most recent view built by getMoreItemImageView, so visibility changes reach
	 * only that view.
	 */
	protected ImageView mMoreItemImageView;
	protected ListBlock mBlock;
	private QueryMgr mQueryMgr;
	private QueryResults mQueryResults;
	/**
	 * Created once by setTopBottomItemControllers and refreshed, not replaced, on later calls.
	 */
	protected BlockViewController mTopItemController;
	protected BlockViewController mBottomItemController;
	/**
	 * When true, the list's first row is the top item, so click positions are shifted down by one.
	 */
	protected boolean mDisplayTopItemController;
	/**
	 * Set true whenever results are reloaded or the controller pauses, and cleared on the next
	 * scroll-state change; each change is passed on to the adapter.
	 */
	protected boolean mUpdateImages;

	/**
	 * The block must be a ListBlock, or the cast throws ClassCastException.
	 */
	public ListController(Block block) { 
		super(block);
		mBlock = (ListBlock)block; 
	}

	@Override
	public Class getBlockClass() {
		return ListBlock.class;
	}
	
	@Override
	public void onPause() {
		// Assumes the list's adapter is an ESListAdapter.
		if (mListView != null) {
			ESListAdapter adap = (ESListAdapter)mListView.getAdapter();
			mUpdateImages = true;
			adap.setUpdateImages(mUpdateImages);
		}
	}
	
	@Override
	protected ImageView getMoreItemImageView() {
		// Returns null when the block names no more-item image; otherwise each call builds a new
		// hidden, full-width view with the block's crop and gravity.
		ImageView iv = null;
		String imageFilename = mBlock.getMoreItemImage();
		if (imageFilename != null) {
			mMoreItemImageView = new ImageView(mContext);
			mMoreItemImageView.setVisibility(View.GONE);
			mMoreItemImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			AppImage.setCropGravity(mMoreItemImageView, imageFilename, 
					mBlock.getMoreItemImageCrop(), mBlock.getMoreItemImageGravity());
			iv = mMoreItemImageView;
		}
		return iv;
	}
	
	@Override
	protected void setMoreItemImageVisibility(int visibility) {
		if (mMoreItemImageView != null) {
			mMoreItemImageView.setVisibility(visibility);
		}
	}
	
	@Override
	public void didFinishAppendWithResults(final QueryMgr queryMgr, QueryResults queryResults) {
		/*
		 * This code may be called from a background thread so do the 
		 * adapter refresh on the main UI thread.
		 */
		if (queryMgr.equals(mQueryMgr)) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					mUpdateImages = true;
					ESListAdapter adap = (ESListAdapter)mListView.getAdapter();
					adap.refresh(mQueryResults);
					adap.setUpdateImages(mUpdateImages);
					if (queryMgr.hasMoreResults()) {
						adap.setPaginationLoadingView(mPaginationItemActivityIndicatorView);
					}
					else {
						adap.setPaginationLoadingView(null);
					}
					adap.notifyDataSetChanged();
				} 
			});
		}
	}
	
	@Override
	public void didFailAppendWithError(QueryMgr queryMgr, String error) {
		/*
		 * This code may be called from a background thread so do the 
		 * adapter refresh on the main UI thread.
		 */
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				setPostPaginationRetrieval();
			}
		});
	}

	@Override
	protected ListView getListView() {
		// Adds a 1 pixel divider in the block's row separator colour, the tap listener, and the
		// scroll listener that drives pagination and image loading.
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setDivider(new ColorDrawable(mBlock.getRowSeparatorColor()));
		listView.setDividerHeight(1);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first scroll-state change after a reload turns image updating off in the
				// adapter.
				if (mUpdateImages) {
					mUpdateImages = false;
					ESListAdapter adapter = (ESListAdapter)view.getAdapter();
					adapter.setUpdateImages(mUpdateImages);
				}
				if (mDisplayPaginationLoading) {
					// The last row is in view when its position is count minus one; for example,
					// with 21 rows, last visible position 20 triggers a fetch or removes the
					// pagination row.
					if ((view.getCount() - 1) == view.getLastVisiblePosition()) {
						if (mQueryMgr.hasMoreResults()) {
							mQueryMgr.fetchMoreResults();
							setPaginationLoading();
						}
						else {
							// remove pagination loading message
							ESListAdapter adapter = (ESListAdapter)view.getAdapter();
							adapter.setPaginationLoadingView(null);
						}
					}
				}
				// Once scrolling stops, images are requested for the visible cells. Child indices
				// run from 0 to last minus first, because getChildAt counts from the first visible
				// row; for example, first 5 and last 9 give children 0 to 4.
				if (scrollState == SCROLL_STATE_IDLE) {
					int first = view.getFirstVisiblePosition();
					int last = view.getLastVisiblePosition();
					View v;
					ESListAdapter adapter = (ESListAdapter) view.getAdapter();
					for (int i = 0; i <= (last-first); i++) {
						v = view.getChildAt(i);
						// The exact class comparison skips pagination rows, top and bottom item
						// rows, and any subclass of ListCell.
						if (v.getClass().equals(ESListAdapter.ListCell.class)) {
							ESListAdapter.ListCell listCell = (ESListAdapter.ListCell)v;
							ESImageView iv = listCell.getLeftImage();
							if (null != iv && null != listCell.getLeftImageUrl()) {
								// Only images not already in the shared cache show the loading
								// level before the download request.
								if (!AppResource.getInstance().getCache().containsKey(listCell.getLeftImageUrl())) {
									iv.setLevel(ESImageView.LEVEL_LOADING);
								}
								adapter.setImageDownload(iv, listCell.getLeftImageUrl(), "scale", null);
							}
							iv = listCell.getRightImage();
							if (null != iv && null != listCell.getRightImageUrl()) {
								if (!AppResource.getInstance().getCache().containsKey(listCell.getRightImageUrl())) {
									iv.setLevel(ESImageView.LEVEL_LOADING);
								}
								adapter.setImageDownload(iv, listCell.getRightImageUrl(), "scale", null);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return listView;
	}

	@Override
	public void onDestroy() {
		// Closes the adapter so it can release its resources.
		if (mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			if (adapter != null) {
				((ESListAdapter)adapter).close();
			}
		}
	}

	@Override
	 public ArrayList<BlockViewController> getSubBlockControllers() {
		// When a top or bottom item controller exists, only those are returned.
		if ((mTopItemController == null) && (mBottomItemController == null)) {
			return super.getSubBlockControllers();
		}
		// Top comes before bottom; a missing one is left out.
		ArrayList<BlockViewController> blockViewControllers = new ArrayList<BlockViewController>();
		if (mTopItemController != null) blockViewControllers.add(mTopItemController);
		if (mBottomItemController != null) blockViewControllers.add(mBottomItemController);
		return blockViewControllers;
	};
	
	@Override
	protected ListAdapter getListAdapter() {
		// A new adapter is built on each call, with tap handling on only if the block handles the
		// "tap" event.
		mUpdateImages = true;
		ESListAdapter adap = new ESListAdapter(mContext, mBlock, mQueryResults, mBlock.handlesEvent("tap"));
		// Once the row exists, later adapters from this method do not get it here; refreshAdapter
		// attaches it.
		if (mQueryMgr.hasMoreResults() && (mPaginationItemActivityIndicatorView == null)) {
			// add pagination JIT loading UI
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mPaginationItemActivityIndicatorView =
					(RelativeLayout)inflater.inflate(R.layout.pagination_loading, null);
			adap.setPaginationLoadingView(mPaginationItemActivityIndicatorView);
			FontSpec fontSpec = getEmptyResultFontSpec();
			TextView textView = (TextView)mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg);
			if (null != fontSpec) {
				textView.setTextSize(fontSpec.getPointSize());
				textView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
				// A font colour of 0 falls back to white.
				textView.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
			}
			mDisplayPaginationLoading = true;
			// Tapping the row does the same as scrolling to the end: fetch while more results
			// exist, otherwise remove the row.
			mPaginationItemActivityIndicatorView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mQueryMgr.hasMoreResults()) {
						mQueryMgr.fetchMoreResults();
						setPaginationLoading();
					}
					else {
						// remove pagination loading message
						ESListAdapter adapter = (ESListAdapter)mListView.getAdapter();
						adapter.setPaginationLoadingView(null);
					}	
				}
			});
		}
		return adap;
	}

	@Override
	protected void refreshAdapter(ListAdapter adapter) {
		// Reloads the adapter from the current results and shows the pagination row only while
		// more results remain.
		mUpdateImages = true;
		ESListAdapter adap = (ESListAdapter)adapter;
		adap.refresh(mQueryResults);
		if (mQueryMgr.hasMoreResults()) {
			adap.setPaginationLoadingView(mPaginationItemActivityIndicatorView);
		}
		else {
			adap.setPaginationLoadingView(null);
		}
		adap.notifyDataSetChanged();
		adap.setUpdateImages(mUpdateImages);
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
		// Missing results count as empty. Zero results are not empty while a top or bottom item
		// exists, so that row can still be shown.
		return ((mQueryResults == null) || 
				((mQueryResults.getCount() == 0) && 
						(mTopItemController == null) && 
						(mBottomItemController == null)));
	}

	@Override
	protected void refreshResults() {
		// The feed path of the block selects the query manager; both fields are then read by the
		// adapter methods, the scroll listener and the click handler.
		mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed());
		mQueryResults = mQueryMgr.getCurrentQueryResults();
	}

	@Override
	protected void setTopBottomItemControllers() {
		// Does nothing until the list view exists. For the top item, a newly created controller is
		// stored only the first time. Later, if creation succeeds, the stored controller is
		// refreshed and reused and the new one is dropped. If creation fails, the adapter gets
		// null and the display flag turns off.
		if (mListView != null) {
			ESListAdapter listAdapter = null;
			BlockViewController tic = null;
			BlockViewController bic = null;
			if (mBlock.topItemBlockExists()) {
				tic = createTopItemController();
				if ((mTopItemController == null) && (tic != null)) {
					mTopItemController = tic;
					mDisplayTopItemController = true;
				}
				else if (tic != null) {
					tic = mTopItemController;
					tic.refresh();
					mDisplayTopItemController = true;
				}
				else {
					mDisplayTopItemController = false;
				}
				listAdapter = (ESListAdapter)mListView.getAdapter();
				if (listAdapter != null) {
					listAdapter.setTopItemController(tic);
				}
			}
			if (mBlock.bottomItemBlockExists()) {
				bic = createBottomItemController();
				// The bottom item is stored whenever none is stored yet, even if null. Unlike the
				// top item, it does not touch mDisplayTopItemController.
				if (mBottomItemController == null) {
					mBottomItemController = bic;
				}
				else if (bic != null) {
					bic = mBottomItemController;
					bic.refresh();
				}
				if (listAdapter == null) {
					listAdapter = (ESListAdapter)mListView.getAdapter();
				}
				if (listAdapter != null) {
					listAdapter.setBottomItemController(bic);
				}
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			int pos = position;
			// the top item row shifts list positions by one
			if (mDisplayTopItemController) pos--;
			// The cursor moves before the event fires, so the tap is handled with the results on
			// the tapped row.
			mQueryResults.setCursorIndex(pos);
			mBlock.handleEvent(mContext, "tap", v);
		}
	};

	private void setPostPaginationRetrieval() {
		// Does nothing without a pagination row; otherwise it hides the spinner and shows the tap
		// message.
		if (mPaginationItemActivityIndicatorView != null) {
			mDisplayPaginationLoading = false;
			ImageView iv = (ImageView)mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img);
			iv.setVisibility(View.GONE);
			TextView tv = (TextView)mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg);
			tv.setText(R.string.paginationTapMsg);
		}
	}

	private void setPaginationLoading() {
		// Requires the pagination row to exist and its image drawable to be an AnimationDrawable,
		// or the cast fails.
		ImageView iv = (ImageView)mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img);
		iv.setVisibility(View.VISIBLE);
		AnimationDrawable frameAnimation = 
				(AnimationDrawable) iv.getDrawable();
		frameAnimation.start();
		TextView tv = (TextView)mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg);
		tv.setText(R.string.paginationLoading);
	}

	private BlockViewController createTopItemController() {
		return createItemController(mBlock.getTopItemBlockId());
	}

	private BlockViewController createBottomItemController() {
		return createItemController(mBlock.getBottomItemBlockId());
	}

	private BlockViewController createItemController(String blockId) {
		BlockViewController bvc = null;
		// A null or empty block id yields null; otherwise the block is looked up by id and its
		// controller is built.
		if (TextUtils.isEmpty(blockId) == false) {
			Block block = AppResource.getInstance().getBlockWithID(blockId);
			bvc = BlockViewController.getControllerWithBlock(block);
		}
		return bvc;
	}

}
