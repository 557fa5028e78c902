/*
 * Shows a block's feed results as a swipeable gallery, with one WebView page per cursor position
 * held in a ViewFlipper. getViewLayout registers for callbacks, opens an image cache keyed to this
 * controller and builds the flipper and gesture detector. refreshView must run after it to clear
 * the pages and load the query's current record. Flings move the shared query cursor, reuse or
 * create the page tagged with the new index, and fire swipe and imageChange events. Single taps
 * toggle the caption and a layer.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.AbstractGalleryBlock;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ImageGalleryBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.ImageCache;
import com.veltavo.health.util.Util;

public class ImageGalleryController extends BlockViewController {
	private static final String TAG = ImageGalleryController.class.getSimpleName();
	private static final String HTML_TEMPLATE = Util.getStringFromRawDirectoryFile(R.raw.imagegallery);

	private ViewFlipper flipper;
	private GestureDetector mGestureDetector;
	private QueryResults mQueryResults;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	protected boolean mLayerShowing;
	/**
	 * Reset to 1 by refreshView and incremented on each page change. The ad hooks below do nothing
	 * in this class.
	 */
	protected int mAdCounter;
	/**
	 * Remembers a tap that hid the caption, so setCaption keeps captions hidden on pages shown
	 * later.
	 */
	protected boolean mShowCaption = true;
	protected AppViewControllerActivity mContext;
	/**
	 * Stays -1 until getCaptionLayout picks the top or bottom text view, which only happens when
	 * the block has captions. setCaption ignores a lookup that finds nothing.
	 */
	private int mCaptionViewId = -1;

	/**
	 * Smallest cursor index that has a page. setFlipperImage inserts any page below it at child 0,
	 * so the children stay ordered by index.
	 */
	private int mLowestIndex = -1;
	private String mBusKey;
	private AbstractBus.Receiver<ThumbnailMessage> mOnCache;

	

	public ImageGalleryController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return ImageGalleryBlock.class;
	}

	@Override
	public ImageGalleryBlock getBlock() {
		return (ImageGalleryBlock) block;
	}

	/**
	 * Releases the cache receiver that getViewLayout opened with this controller's bus key.
	 */
	@Override
	public void onDestroy() {
		ImageCache.closeCache(mOnCache);
	}

	protected void displayAd() {
	}

	protected void refreshAd(boolean firstTime) {
	}

	/**
	 * Returns false here, so onFling never calls displayAd in this class.
	 */
	protected boolean displayInterstitialAd() {
		return false;
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		mContext.addCallbackController(this);
		
		mBusKey = ImageCache.getBusKey(this);
		mOnCache = ImageCache.openCache(mBusKey, context);

		// The detector is fed by onTouchListener, which is attached to the flipper and to every
		// page.
		mGestureDetector = new GestureDetector(new MyGestureDetector());

		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
		slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
		slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);

		flipper = new ViewFlipper(context);

		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		flipper.setOnTouchListener(onTouchListener);
		flipper.setLongClickable(true);

		return flipper;
	}

	@Override
	public Bitmap getCurrentImage() {
		return getBitmapFromLayout(flipper);
	}

	@Override
	public void refreshView() {
		// Rebuilds from a single page: with the cursor at 3, the flipper holds one page tagged 3
		// and mLowestIndex becomes 3.
		mAdCounter = 1;
		flipper.removeAllViews();
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getBlock().getFeed());
		mQueryResults = queryMgr.getCurrentQueryResults();

		mLowestIndex = mQueryResults.getCursorIndex();
		WebView webView = new WebView(mContext);

		webView.setTag(mLowestIndex);
		flipper.addView(getWebView(webView));
		// getWebView has already attached the caption layout, so the caption view can be found
		// inside the page.
		setCaption(webView.findViewById(mCaptionViewId));
		setImage(webView);
		refreshAd(true);
	}

	private WebView getWebView(WebView webView) {
		// Console messages from the page's JavaScript are forwarded to the log only when info
		// logging is on.
		if (LogMgr.isLoggable(Log.INFO)) 
		{
			webView.setWebChromeClient(chromeClient);
		}
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		setLayoutBackground(mContext, webView, block);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setPluginsEnabled(true);

		// Pages forward touches so that swipes over the WebView still reach the detector.
		if (mGestureDetector != null) {
			webView.setOnTouchListener(onTouchListener);
		}

		if (getBlock().hasCaptions()) {
			webView.addView(getCaptionLayout());
		}

		return webView;
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The touch counts as consumed only when the detector handles it.
			return mGestureDetector.onTouchEvent(event);
		}

	};

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A fling counts as a page swipe only if it drifts less than 250 px vertically, travels
		 * more than 120 px horizontally and moves faster than 200 px/s in x.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Toggling the caption needs both captions and tap-to-toggle on the block. The result
			// is stored in mShowCaption for later pages.
			if (getBlock().hasCaptions()) {
				if (getBlock().tapToHideShowCaption()) {
					View captionView = flipper.getCurrentView().findViewById(mCaptionViewId);
					if (captionView.getVisibility() == View.INVISIBLE) {
						captionView.setVisibility(View.VISIBLE);
						mShowCaption = true;
					} else {
						captionView.setVisibility(View.INVISIBLE);
						mShowCaption = false;
					}
				}
			}

			boolean eventHandled = block.handleEvent(mContext, "tap", flipper);
			String viewId = getBlock().getLayerId();
			// A block with a layer id toggles that layer on each tap and reports the tap as
			// handled, whatever handleEvent returned.
			if (!TextUtils.isEmpty(viewId)) {
				if (mLayerShowing) {
					mContext.removeLayer(viewId);
				} else {
					mContext.addLayer(viewId);
				}
				mLayerShowing = !mLayerShowing;
				eventHandled = true;
			}
			return eventHandled;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// With no results, or with too much vertical drift, the fling is left unhandled.
			if (mQueryResults == null || (Math.abs(e1.getY() - e2.getY()) >= SWIPE_MAX_OFF_PATH)) {
				return false;
			}
			// right to left swipe
			try {
				// Example: moving from x 400 to x 180 at -900 px/s goes forward. At cursor 4 of
				// count 5, pos 5 is not below 5, so nothing changes.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int pos = mQueryResults.getCursorIndex() + 1;
					if (pos < mQueryResults.getCount()) {
						if (displayInterstitialAd()) {
							displayAd();
						}

						refreshAd(false);
						// The target page has to exist in the flipper before showNext moves to it.
						setFlipperImage(pos);

						block.handleEvent(mContext, "swipeLeft", flipper);
						flipper.setInAnimation(slideRightIn);
						flipper.setOutAnimation(slideLeftOut);
						flipper.showNext();
						++mAdCounter;
					}
				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int pos = mQueryResults.getCursorIndex() - 1;
					if (pos > -1) {
						setFlipperImage(pos);

						block.handleEvent(mContext, "swipeRight", flipper);
						flipper.setInAnimation(slideLeftIn);
						flipper.setOutAnimation(slideRightOut);

						// At child 0, showPrevious would wrap round to the last child, so the
						// flipper stays on child 0.
						if (flipper.getDisplayedChild() == 0) {
							flipper.setDisplayedChild(0);
						} else {
							if (displayInterstitialAd()) {
								displayAd();
							}
							refreshAd(false);
							flipper.showPrevious();
							++mAdCounter;
						}
					}
				}
			} catch (Exception e) {
				LogMgr.error(TAG, e);
			}
			return false;
		}

		/**
		 * Finds or creates the page for pos. An index below mLowestIndex is inserted at the front:
		 * lowest 3 and pos 2 put page 2 at child 0. An untagged higher index is appended, and an
		 * existing tagged page is reused.
		 */
		private void setFlipperImage(int pos) {
			WebView webView;
			if (mLowestIndex > pos) {
				mLowestIndex = pos;
				webView = new WebView(mContext);
				webView.setTag(pos);
				flipper.addView(getWebView(webView), 0);
			} else {
				View view = flipper.findViewWithTag(pos);
				if (view == null) {
					webView = new WebView(mContext);
					webView.setTag(pos);
					flipper.addView(getWebView(webView));
				} else {
					webView = (WebView) view;
				}
			}

			// Moved before the event and the caption and image lookups, so that all of them see
			// the cursor at pos.
			mQueryResults.setCursorIndex(pos);
			getBlock().handleEvent(mContext, "imageChange", flipper);
			setCaption(webView.findViewById(mCaptionViewId));
			setImage(webView);
		}
	}

	/**
	 * Both console callbacks log the message with its script line number.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			LogMgr.info(TAG, String.format("[Line: %d] Msg: %s", lineNumber, message));
		}

		public void addMessageToConsole(String message, int lineNumber, String sourceID) {
			LogMgr.info(TAG, String.format("[Line: %d] Msg: %s", lineNumber, message));
		}
	};

	protected boolean setImage(WebView webView) {
		// Portrait fits the image to full width. Landscape swaps this to full height, and the
		// loader to 10% height.
		String imgWidth = "100%", imgHeight = "auto";
		String loaderWidth = "10%", loaderHeight = "auto";

		if (mContext.isLandscapeMode()) {
			imgWidth = "auto";
			imgHeight = "100%";
			loaderWidth = "auto";
			loaderHeight = "10%";
		}

		String imagePath = getBlock().getImage();

		// Strings over 2000 characters are treated as raw base64 PNG data and given a data URI
		// prefix.
		if (imagePath != null && imagePath.length() > 2000) {
			imagePath = "data:image/png;base64," + imagePath;
		}

		// A null or empty path falls back to es_transparent.png. The asset base URL lets relative
		// names resolve against the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", String.format(HTML_TEMPLATE, loaderWidth, loaderHeight, TextUtils.isEmpty(imagePath) ? "es_transparent.png" : TextUtils.htmlEncode(imagePath), imgWidth, imgHeight), null, "utf-8", "about:blank");
		return true;
	}

	/**
	 * Inflates a fresh caption overlay for one page. The chosen text view id is stored in the
	 * shared mCaptionViewId, which all pages use for lookups.
	 */
	protected RelativeLayout getCaptionLayout() {
		RelativeLayout captionLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.image_gallery_adapterview, null);
		AbstractGalleryBlock captionInfo = getBlock();

		String captionPosition = captionInfo.getCaptionPosition();
		FontSpec captionFontSpec = captionInfo.getCaptionFontSpec();

		mCaptionViewId = R.id.image_gallery_textview_top;

		// Only the exact value "Bottom" moves the caption down; any other value keeps it at the
		// top.
		if (captionPosition.equals("Bottom")) {
			mCaptionViewId = R.id.image_gallery_textview_bottom;
		}

		TextView tv = (TextView) captionLayout.findViewById(mCaptionViewId);

		// Without a font spec, the text view keeps its inflated styling.
		if (captionFontSpec != null) {
			tv.setTextColor(captionFontSpec.getColor());
			tv.setTextSize(captionFontSpec.getPointSize());
			tv.setTypeface(captionFontSpec.getTypeface(), captionFontSpec.getStyle());
		}

		mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle);

		// mutate: the colours set here stay with this caption, not the resource's shared state
		GradientDrawable gd = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle).mutate();
		// The background gets a 2 px gray border at half opacity (128 of 255), filled with the
		// block's caption colour.
		gd.setStroke(2, Color.GRAY);
		gd.setAlpha(128);
		gd.setColor(captionInfo.getCaptionBackgroundColor());

		tv.setBackgroundDrawable(gd);
		return captionLayout;
	}

	protected void setCaption(View view) {
		// Pages built without captions have no caption view, so there is nothing to set.
		if (view == null) {
			return;
		}
		
		int visibility = View.INVISIBLE;
		String caption = getBlock().getCaption();
		
		// Literal backslash-n sequences in the caption become line breaks. A null caption leaves
		// the view invisible.
		if (caption != null) {
			visibility = View.VISIBLE;
			((TextView) view).setText(caption.replaceAll("\\\\n", "\n"));
			view.bringToFront();
		}

		// A caption hidden by tap stays hidden even when the new record has text.
		if (mShowCaption) {
			view.setVisibility(visibility);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

}
