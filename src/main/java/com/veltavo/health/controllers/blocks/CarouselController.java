/*
 * Builds a horizontally scrolling image gallery for a carousel block, fills it from the block's
 * data source query results, and can advance it on a timer. getViewLayout must run first: it
 * stores the activity, sizes the gallery and works out the auto-scroll fling velocity. refreshView
 * then binds or refreshes the adapter and starts a one-second timer. After that, each tick flings
 * the gallery and schedules the next tick 3.2 seconds later. onPause stops the chain and discards
 * the timer, and onResume restarts it only once an adapter exists.
 */
package com.veltavo.health.controllers.blocks;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.CarouselBlock;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.views.ImageGalleryView;

import java.util.Timer;
import java.util.TimerTask;

public class CarouselController extends AbstractGalleryController {

	private static final int GALLERY_ID = 70937091;
	// horizontal scrolling set up
	private static float DEFAULT_SCROLL_IMAGE_WIDTH = AppResource.getInstance().getScaledDimension(178);
	/**
	 * Multiplier applied to that ratio before getViewLayout turns it into a fling velocity.
	 */
	private static float DEFAULT_SCROLL_FLING_WIDTH = 0.765f;

	private AppViewControllerActivity mContext;
	private ImageGalleryView mGallery;
	private QueryResults mQueryResults;
	private int mWidth;
	private Timer mAutoScrollTimer;
	private TimerTask mTimerTask;
	
	protected String mLoadingImage;
	/**
	 * Signed horizontal fling velocity used by startAutoScroll. Its sign flips whenever the
	 * selection sits at the first or last item.
	 */
	private float mAutoScrollWidth;
	/**
	 * Index of the last result, set in refreshView as count minus one, so it is -1 when the
	 * results are empty.
	 */
	private int maxCount;

	public CarouselController(Block block) {
		super(block);
	}

	public Class getBlockClass() {
		return CarouselBlock.class;
	}

	public CarouselBlock getBlock() {
		return (CarouselBlock) block;
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		mContext.addCallbackController(this);
		
		mLoadingImage = getBlock().getLoadingImage();

		ViewGroup layout;
		if (block.showsDataLoadingIndicator()) {
			layout = new RelativeLayout(context);
		} else {
			layout = new FrameLayout(context);
		}
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setLayoutBackground(context, layout, block);
		
		CarouselBlock block = getBlock();
		layout.setPadding(block.getLeftMargin(), block.getTopMargin(), block.getRightMargin(), block.getBottomMargin());

		// A zero height means unset and falls back to the block default. A zero image width then
		// falls back to that height, which gives square items.
		int blockHeight = block.getHeight() == 0 ? block.getDefaultHeight() : block.getHeight();
		mWidth = block.getImageWidth() == 0 ? blockHeight : block.getImageWidth();

		mGallery = new ImageGalleryView(context);
		mGallery.setTag(GALLERY_ID);
		mGallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, blockHeight));
		mGallery.setFlingAllow(true);
		mGallery.setSpacing(block.getImageSpacing());

		mGallery.setOnItemClickListener(onItemClickListener);

		if (block.getAutoScroll()) {
			// Worked example: with the reference width at 178, a 178-pixel item and no margins
			// give 1 × 0.765 = 0.765. On a 480-pixel-wide screen the velocity is then -(1.765) ×
			// 480 = -847.2. The division promotes the integer width plus margins to float.
			float newScroll = ((mWidth + block.getLeftMargin() + block.getRightMargin()) 
					/ DEFAULT_SCROLL_IMAGE_WIDTH) * DEFAULT_SCROLL_FLING_WIDTH;
			mAutoScrollWidth = -(1 + newScroll) * AppResource.getInstance().getWidth();
			context.addCallbackController(this);
		}

		layout.addView(mGallery);
		
		return layout;
	}

	@Override
	public void onResume() {
		// Scrolling restarts only when refreshView has already set an adapter, so a gallery with
		// no adapter gets no timer.
		if (getBlock().getAutoScroll())  {
			ImageGalleryView gallery = getGalleryView();
			if (gallery != null) {
				gallery.setIsAutoScrollEnabled(true);
				if (gallery.getAdapter() != null) {
					setAutoScrollTimer(1000);
				}
			}
		}
	}
	
	@Override
	protected void setCaptionViewLayoutParams(TextView captionView) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)captionView.getLayoutParams();
		layoutParams.setMargins(3, 5, 3, 5);
		captionView.setSingleLine();
		captionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	@Override
	protected int getCaptionViewBackgroundRes() {
		return R.drawable.rounded_corner_rectangle_carousel;
	}
	
	/**
	 * Schedules one run of startAutoScroll after the given delay. Any pending run is cancelled
	 * first, so at most one tick is queued. The Timer is created lazily because onPause discards
	 * it.
	 */
	private void setAutoScrollTimer(int millisec) {
		if (mAutoScrollTimer == null) mAutoScrollTimer = new Timer();
		if (mTimerTask != null) mTimerTask.cancel();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The fling moves views, so it runs on the UI thread.
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						startAutoScroll();
					}
				});
			}
		};
		mAutoScrollTimer.schedule(mTimerTask, millisec);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Moves the cursor of the results bound in refreshView to the tapped position before
			// the block handles the tap, so mQueryResults must already be set when a tap arrives.
			mQueryResults.setCursorIndex(position);
			block.handleEvent(mContext, "tap", view);
		}
	};

	private ImageGalleryView getGalleryView() {
		ImageGalleryView gallery = (ImageGalleryView)mContext.findViewById(GALLERY_ID);
		if (gallery == null) gallery = mGallery;
		return mGallery;
	}
	
	@Override
	public void onPause() {
		// Turning auto-scroll off on the gallery also makes a tick that is already posted to the
		// UI thread return without flinging.
		ImageGalleryView gallery = getGalleryView();
		if (gallery != null) gallery.setIsAutoScrollEnabled(false);
		if (mTimerTask != null) mTimerTask.cancel();
		// onResume makes a new timer.
		if (mAutoScrollTimer != null) {
			mAutoScrollTimer.cancel();
			mAutoScrollTimer = null;
		}
	}

	/**
	 * Runs on the UI thread from the timer task. It flings once and rearms the timer for 3.2
	 * seconds, so scrolling continues as a chain of one-shot tasks until auto-scroll is turned off
	 * or the task is cancelled.
	 */
	protected void startAutoScroll() {
		ImageGalleryView gallery = getGalleryView();
		if (gallery == null || !gallery.isAutoScrollEnabled()) return;
		
		int currentPosition = gallery.getSelectedItemPosition();
		
		// Reverses direction at either end so the carousel sweeps back and forth. With a single
		// result, maxCount is 0 and the sign flips on every tick.
		if (currentPosition == maxCount || currentPosition==0) mAutoScrollWidth *= -1;

		if (gallery.isAutoScrollEnabled()) {
			// Calling onFling directly with no motion events acts like a user fling at the stored
			// velocity.
			gallery.onFling(null, null, mAutoScrollWidth, 0);
			setAutoScrollTimer(3200);
		}
	}

	@Override
	protected DataSourcePath getDataSourcePath() {
		return getBlock().getDataSource();
	}

	@Override
	public void refreshView() {
		// Without a query manager for the data source, nothing is bound and no timer starts.
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath());
		if (queryMgr == null) return;

		mQueryResults = queryMgr.getCurrentQueryResults();
		maxCount = mQueryResults.getCount() - 1;

		ImageGalleryView gallery = getGalleryView();
		if (gallery == null) return;

		SpinnerAdapter thisAdapter = gallery.getAdapter();
		// The adapter is built once, with the derived item width and wrap-content height. Later
		// refreshes pass it the new results and notify it instead of replacing it.
		if (thisAdapter == null) {
			thisAdapter = new ImageGalleryAdapter(mQueryResults, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			gallery.setAdapter(thisAdapter);
		} else {
			((ImageGalleryAdapter)thisAdapter).refresh(mQueryResults);
			((ImageGalleryAdapter)thisAdapter).notifyDataSetChanged();
		}

		// Each refresh puts the first tick one second out and replaces any pending tick.
		if (getBlock().getAutoScroll()) {
			gallery.setIsAutoScrollEnabled(true);
			setAutoScrollTimer(1000);
		}
	}

	@Override
	protected String getBlockImage() {
		return getBlock().getImageSource();
	}

	@Override
	protected AppViewControllerActivity getContext() {
		return mContext;
	}

	@Override
	protected String getLoadingImage() {
		return mLoadingImage;
	}

	@Override
	protected boolean getNextPrevImages() {
		return false;
	}
	
	@Override
	protected boolean disableAutoScale() {
		return false;
	}
	
	protected String getImageCrop(){
		return "scale";
	}
	
	@Override
	protected String getImageGravity() {
		return null;
	}
}
