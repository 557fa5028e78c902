/*
 * Turns a Block model into an Android view and keeps that view in step with the block's data
 * sources. A static table maps block type strings to controller classes, which are resolved once
 * by reflection, and getControllerWithBlock builds the matching subclass through its public
 * constructor that takes a Block. getView builds the subclass layout, can wrap it with a loading
 * indicator, and then registers this controller as a delegate of the query manager for each of the
 * block's data source paths. mQueryResultsByQueryMgr holds one entry per manager, null until
 * results arrive, and refreshView runs only once no entry is null, either at once or from the
 * update callback on the UI thread.
 */
package com.veltavo.health.controllers.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryDelegate;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ImageGalleryBlock;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.BitmapUtil;
import com.veltavo.health.util.ScalingBackgroundBitmapDrawable;
import com.veltavo.health.util.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

abstract public class BlockViewController implements QueryDelegate {
	
	private static final String CLASS_TAG = BlockViewController.class.getSimpleName();
	/**
	 * Message code sent to mHandler when a data update fails; the handler answers it by hiding the
	 * busy view and showing the error text.
	 */
	private static final int ERROR_DOWNLOADING = 5132;
	/**
	 * Format pattern used only to build the class name written to the log when a controller class
	 * cannot be loaded.
	 */
	private static final String BLOCK_PKG = "com.veltavo.health.models.blocks.%s";
	private static final String CONTROLLER_PKG = "com.veltavo.health.controllers.blocks.%s";

	/**
	 * Block type string to the simple class name of its controller; several types may share one
	 * controller, as video and video2 do.
	 */
	private static HashMap<String, String> controllerNamesByBlockType = new HashMap<String, String>();
	/**
	 * Filled once by the static initializer with only the classes that Class.forName could load,
	 * so a type whose controller is absent is missing here and getControllerWithBlock returns null
	 * for it.
	 */
	private static HashMap<String, Class> controllerClassesByBlockType = new HashMap<String, Class>();

	static {
		
		controllerNamesByBlockType.put("adMarvelAd", "AdMarvelAdController");
		controllerNamesByBlockType.put("buttonRow", "ButtonRowController");
		controllerNamesByBlockType.put("carousel", "CarouselController");
		controllerNamesByBlockType.put("categoryList", "CategoryListController");
		controllerNamesByBlockType.put("chatComment", "ChatCommentController");
		controllerNamesByBlockType.put("chatDisplay", "ChatDisplayController");
		controllerNamesByBlockType.put("compositeImage", "CompositeImageController");
		controllerNamesByBlockType.put("carousel3D", "CoverFlowController");
		controllerNamesByBlockType.put("dateBar", "DateBarController");
		controllerNamesByBlockType.put("databaseImage", "DatabaseImageController");
		controllerNamesByBlockType.put("embeddedBrowser", "EmbeddedBrowserController");
		controllerNamesByBlockType.put("empty", "EmptyController");
		controllerNamesByBlockType.put("favoritesList2", "FavoritesListController");
		controllerNamesByBlockType.put("favoritesList", "FavoritesListControllerOld");
		controllerNamesByBlockType.put("formattedList", "FormattedListController");
		controllerNamesByBlockType.put("formInput", "FormInputController");
		controllerNamesByBlockType.put("googleAd", "GoogleAdController");
		controllerNamesByBlockType.put("headlineList", "HeadlineListController");
		controllerNamesByBlockType.put("horizontalPanel", "HorizontalPanelController");
		controllerNamesByBlockType.put("html", "HtmlController");
		controllerNamesByBlockType.put("image", "ImageController");
		controllerNamesByBlockType.put("imageGallery", "ImageGalleryController");
		controllerNamesByBlockType.put("ImageGalleryInterstitial", "ImageGalleryInterstitialAdController");
		controllerNamesByBlockType.put("ImageGalleryRhythm", "ImageGalleryRhythmController");
		controllerNamesByBlockType.put("jumptapAd", "JumptapAdController");
		controllerNamesByBlockType.put("list", "ListController");
		controllerNamesByBlockType.put("locationsList", "LocationsListController");
		controllerNamesByBlockType.put("map", "ESMapController");
		controllerNamesByBlockType.put("multiPanel", "MultiPanelController");
		controllerNamesByBlockType.put("nbcChatComment", "NBCChatCommentController");
		controllerNamesByBlockType.put("nbcLogin", "NBCLoginController");
		controllerNamesByBlockType.put("picker", "PickerController");
		controllerNamesByBlockType.put("rhythmAd", "RhythmAdController");
		controllerNamesByBlockType.put("remoteQuery", "RemoteQueryController");
		controllerNamesByBlockType.put("searchBar", "SearchBarController");
		controllerNamesByBlockType.put("slotMachine", "SlotMachineController");
		controllerNamesByBlockType.put("tabBar", "TabBarController");
		controllerNamesByBlockType.put("tabbedContainer", "TabbedContainerController");
		controllerNamesByBlockType.put("tabs", "TabsController");
		controllerNamesByBlockType.put("text", "TextController");
		controllerNamesByBlockType.put("textInput", "TextInputController");
		controllerNamesByBlockType.put("textList", "TextListController");
		controllerNamesByBlockType.put("thumbnails", "ThumbnailsController");
		controllerNamesByBlockType.put("titleBar", "TitleBarController");
		controllerNamesByBlockType.put("toDoList", "ToDoListController");
		controllerNamesByBlockType.put("toolbar", "ToolBarController");
		controllerNamesByBlockType.put("unimplemented", "UnimplementedController");
		controllerNamesByBlockType.put("uStreamVideo", "UStreamVideoController");
		controllerNamesByBlockType.put("blockList", "VerticalPanelController");
		controllerNamesByBlockType.put("verticalSizer", "VerticalSizerController");
		controllerNamesByBlockType.put("video", "VideoController");
		controllerNamesByBlockType.put("video2", "VideoController");
		
		// Each name is prefixed with the controllers package through CONTROLLER_PKG; a failed
		// lookup skips that type instead of failing the whole class initialization.
		for (String blockType : controllerNamesByBlockType.keySet()) {
			try {
				Class controllerClass = Class.forName(String.format(BlockViewController.CONTROLLER_PKG, 
						controllerNamesByBlockType.get(blockType)));
				controllerClassesByBlockType.put(blockType, controllerClass);
			}
			catch (Exception e) {
				// Missing controllers are logged only in ad hoc builds; other builds drop them
				// silently.
				if (AppResource.getInstance().isAdHocBuild()) {
					String blockClassName = String.format(BLOCK_PKG, blockType);
					String controllerClassName = String.format(CONTROLLER_PKG, controllerNamesByBlockType.get(blockType));
					LogMgr.info(CLASS_TAG, String.format("Class does not exist: %s:%s", blockClassName, controllerClassName));
				}
			}
		}
	}

	// MEMBER VARIABLES
	protected boolean mIsViewLoaded;
	/**
	 * Set by getView and later used by didFinishUpdateWithResults to post work to the UI thread,
	 * so getView must run before any query results arrive.
	 */
	protected AppViewControllerActivity mContext;
	
	private View mLayout;
	protected View mBusyView;
	protected Block block;
	protected TextView mErrorMsgView;
	/**
	 * Created only in setBusyView, so it exists only for blocks that show a loading indicator;
	 * without it a failed update is logged but nothing is shown.
	 */
	private Handler mHandler;
	
	// Using a HashMap because different query managers will return data asynchronously.
	protected HashMap<QueryMgr, QueryResults> mQueryResultsByQueryMgr;
	
	@Deprecated
	public Class getBlockClass() {
		return null;
	}

	public Block getBlock() {
		return this.block;
	}

	/**
	 * Package-private, but getControllerWithBlock uses getConstructor, which finds only public
	 * constructors, so every concrete subclass needs its own public constructor taking a Block.
	 */
	BlockViewController(Block block) {
		this.block = block;
		this.mQueryResultsByQueryMgr = new HashMap<QueryMgr, QueryResults>();
	}

	//STATIC METHODS
	public static BlockViewController getControllerWithBlock(Block block) {
		BlockViewController controller = null;
		if (block != null) {
			String type = block.getType();
			Class controllerClass = null;
			// Image gallery blocks that show interstitial ads are sent to one of two internal
			// table keys instead of their own type; this cast assumes that a block of type
			// imageGallery is an ImageGalleryBlock, and the block type must not be null.
			if (type.equals("imageGallery") && 
					((ImageGalleryBlock) block).showsInterstitialAds()) {
				if (((ImageGalleryBlock) block).isRhythmInterstitialAd()) {
					controllerClass = controllerClassesByBlockType.get("ImageGalleryRhythm");
				} else {
					controllerClass = controllerClassesByBlockType.get("ImageGalleryInterstitial");
				}
			} else {
				controllerClass = controllerClassesByBlockType.get(type);
			}

			// Returns null for a null block, an unmapped type or a failed construction; a
			// construction failure is logged, not thrown.
			if (controllerClass != null) {
				try {
					Constructor<?> controllerConstructor = controllerClass.getConstructor(Block.class);
					controller = (BlockViewController)controllerConstructor.newInstance(block);
				} catch (Exception e) {
					LogMgr.error(CLASS_TAG, e);
				}
			}
		} else {
			LogMgr.info(CLASS_TAG, "Null block");
		}
		return controller;
	}

	// PUBLIC METHODS
	/**
	 * Called for each query manager before it is added. Does nothing by default;
	 * subclasses may override it to act on the query manager.
	 */	
	public void refreshQueryMgr(QueryMgr queryMgr) {
		
	}

	/**
	 * Blocks with sub-blocks override this to expose their sub-block controllers.
	 * @return An array list of sub-block controllers.
	 */
	public ArrayList<BlockViewController> getSubBlockControllers() {
		return null;
	}
	
	/**
	 * This method could return null. It must be overridden by those blocks which have 
	 * children blocks.
	 * @return The hashmap for getting back block controllers by block ID.
	 */
	public HashMap<String, BlockViewController> getBlockControllersByBlockId() {
		return null;
	}
	
	/**
	 * Re-registers with all query managers of this block and refreshes the view
	 * if all results are already available.
	 */
	public void refresh() {
		refresh(null);
	}
	
	/**
	 * Does nothing until getView has loaded a layout; the animation, if any, plays on the
	 * outermost layout only when the results are complete at the end of the call.
	 */
	public void refresh(Animation animation) {
		if (mIsViewLoaded) {
			// Unregisters from every current manager first so that no manager from an earlier
			// registration keeps calling back.
			Iterator<QueryMgr> iterator = this.mQueryResultsByQueryMgr.keySet().iterator();
			while (iterator.hasNext()) {
				QueryMgr queryMgr = iterator.next();
				queryMgr.removeDelegate(this);
			}
			// Clearing the map before re-adding means any manager that is no longer named by the
			// block's paths is dropped.
			this.mQueryResultsByQueryMgr.clear();
			iterator = getQueryMgrs().iterator();
			while (iterator.hasNext()) {
				QueryMgr queryMgr = iterator.next();
				addQueryMgr(queryMgr);
			}
			// With no data source paths the map is empty and this is true, so refreshView runs at
			// once.
			if (hasAllQueryResults()) {
				showBusyView(false);
				refreshView();
				if (animation != null && this.mLayout != null) {
					this.mLayout.startAnimation(animation);
				}
			}
		}
	}
	
	/**
	 * A null value marks a manager that has been registered but has not yet delivered results; an
	 * empty map counts as complete and returns true.
	 */
	public boolean hasAllQueryResults() {
		Iterator<QueryResults> iterator = this.mQueryResultsByQueryMgr.values().iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == null) {
				return false;
			}
		}
		return true;
	}

	public void setQueryResults(QueryMgr queryMgr, QueryResults queryResults) {
		this.mQueryResultsByQueryMgr.put(queryMgr, queryResults);
	}
	
	public QueryResults getQueryResultsForQueryMgr(QueryMgr queryMgr) {
		return this.mQueryResultsByQueryMgr.get(queryMgr);
	}
	
	/**
	 * The hook runs before registering so a subclass can prepare the manager; addDelegate's return
	 * value is stored as is, and a null return leaves the entry pending until
	 * didFinishUpdateWithResults fills it.
	 */
	public void addQueryMgr(QueryMgr queryMgr) {
		refreshQueryMgr(queryMgr);
		QueryResults queryResults = queryMgr.addDelegate(this);
		setQueryResults(queryMgr, queryResults);
	}
	
	public View getView(AppViewControllerActivity context) {
		this.mContext = context;
		this.mLayout = this.getViewLayout(context);
		// A null layout leaves mIsViewLoaded false, registers with no managers and makes refresh
		// do nothing.
		if (this.mLayout != null) {
			this.mIsViewLoaded = true;
			if (this.block.showsDataLoadingIndicator()) {
				RelativeLayout rl = null;
				// Only an exact RelativeLayout is reused as the host of the busy view; any other
				// layout, a RelativeLayout subclass included, is wrapped in a new full-size
				// RelativeLayout that then becomes mLayout and the returned view.
				if (this.mLayout.getClass().equals(RelativeLayout.class)) {
					rl = (RelativeLayout)this.mLayout;
				} else {
					rl = new RelativeLayout(context);
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams
					(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					rl.setLayoutParams(fl);
					rl.addView(this.mLayout);
					this.mLayout = rl;
				}
				setBusyView(context, rl);
			}
			// Registration happens after the layout exists so that results returned at once by
			// addDelegate can be drawn by the refreshView call just below.
			ArrayList<QueryMgr> queryMgrs = getQueryMgrs();
			Iterator<QueryMgr> iterator = queryMgrs.iterator();
			while (iterator.hasNext()) {
				QueryMgr mgr = iterator.next();
				this.addQueryMgr(mgr);
			}
			if (hasAllQueryResults()) {
				showBusyView(false);
				refreshView();
			}
		}
		return this.mLayout;
	}
	
	protected abstract View getViewLayout(AppViewControllerActivity context);

	// Lifecycle hooks for subclasses; they do nothing by default.

	public void onPause() {}
	public void onResume() {}

	public void onDestroy() {}

	// QUERY MGR DELEGATE METHODS
	
	public void queryMgrDidBeginUpdate(QueryMgr queryMgr) {
		// The busy view is only created when this flag is set, and showBusyView does nothing
		// without it.
		if (block.showsDataLoadingIndicator()) {
			showBusyView(true);
		}
	}

	public void queryMgrDidBeginAppend(QueryMgr queryMgr) {}

	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults) {}

	public void didFailAppendWithError(QueryMgr queryMgr, String message) {}

	public void didFinishUpdateWithResults(QueryMgr queryMgr,
			QueryResults queryResults) {
		// Storing the results may fill the last pending entry; only then is the view refreshed,
		// and the work is posted through mContext because this callback may arrive on another
		// thread.
		setQueryResults(queryMgr, queryResults);
		if (hasAllQueryResults() == true) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Tell the UI thread to update now.
					showBusyView(false);
					refreshView();
				}
			});
		}
	}
	
	/** Abstract refresh view method which gets called once all query results are available.
	 */
	public abstract void refreshView();

	/**
	 * The error text appears only when a handler exists, meaning the block shows a loading
	 * indicator.
	 */
	public void didFailUpdateWithError(QueryMgr queryMgr, Exception e) {
		LogMgr.error(CLASS_TAG, "Remote data retrieval failed: " + e);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(ERROR_DOWNLOADING);
		}
	}
	

	/**
	 * The block ID must be a decimal integer string; any other value makes parseInt throw
	 * NumberFormatException.
	 */
	public int getDelegateId() {
		return Integer.parseInt(getBlock().getBlockID());
	}
	
	public Bitmap getCurrentImage() {
		return null;
	}
	
	/**
	 * Renders the view's current drawing into a new ARGB_8888 bitmap of the same size; a view that
	 * has not been laid out has zero width or height, which Bitmap.createBitmap rejects with an
	 * exception.
	 */
	protected Bitmap getBitmapFromLayout(View layout) {
		if (layout == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);
		return bitmap;
	}
	
	// STATIC METHODS
	
	public static int getDefaultHeight() {
		return AppResource.getInstance().getScaledDimension(44);
	}
	
	public static int getDefaultTextBoxHeight() {
		return AppResource.getInstance().getScaledDimension(38);
	}
	
	public static int getDefaultTextBoxTextHeight() {
		return getDefaultTextBoxHeight() - 2;
	}
	
	public static Typeface getDefaultHeadlineListTypeface() {
		return Typeface.DEFAULT;
	}

	/**
	 * Takes 55 percent of the app width and passes it through getScaledDimension; for a width of
	 * 480 the value passed is 264.
	 */
	public static int getMaxButtonWidth() {
		return AppResource.getInstance().getScaledDimension((int) (AppResource.getInstance()
				.getWidth() * .55));
	}
	
	/**
	 * Applies the block's padding, then sets a background and returns true if an image, a fill
	 * color or both were applied. A fill color of 0 counts as no color. When both exist, the color
	 * is placed under the image in a two-layer drawable. If the image cannot be loaded, the color
	 * alone is used.
	 */
	public boolean setLayoutBackground(AppViewControllerActivity context, View layout, Block block) {
		layout.setPadding(block.getPaddingLeft(), block.getPaddingTop(), block.getPaddingRight(),
				block.getPaddingBottom());
		boolean retVal = false;
		Integer color = null;
		if (block.getFillColor() != 0) {
			color = block.getFillColor();
		}
		Drawable drawable = null;
		if ((block.getBackgroundImage() != null) 
				&& (!"".equals(block.getBackgroundImage().trim()))) {
			String imageName = block.getBackgroundImage();
			if (!TextUtils.isEmpty(imageName)) {
				Drawable bitmapDrawable = null;
				// A name containing .animated anywhere is loaded as an animation drawable; any
				// other name is loaded as a bitmap.
				if (imageName.lastIndexOf(".animated") != -1) {
					bitmapDrawable = BitmapUtil.getAnimationDrawableFromPath(context, imageName);
				} else {
					Bitmap bitmap = AppImage.getImageWithPath(block.getBackgroundImage());
					if (bitmap != null) {
						bitmapDrawable = new ScalingBackgroundBitmapDrawable(layout, 
								bitmap, block.getBackgroundImageCrop(), 
								block.getBackgroundImageGravity(), false);
						// Registered with the activity so it can be recycled with the activity's
						// other scaling backgrounds.
						context.addScalingBackgroundDrawableToRecycleList(bitmapDrawable);
					}
				}
				if (bitmapDrawable != null) {
					if (color != null) {
						int backgroundColor = block.getFillColor();
						Drawable colorDrawable = new ColorDrawable(backgroundColor);
						Drawable[] layers = new Drawable[2];
						layers[0] = colorDrawable;
						layers[1] = bitmapDrawable;
						drawable = new LayerDrawable(layers);
					} else {
						drawable = bitmapDrawable;
					}
				}
			}
		}
		if (drawable != null) {
			layout.setBackgroundDrawable(drawable);
			retVal = true;
		} else if (color != null) {
			layout.setBackgroundColor(color);
			retVal = true;
		}
		return retVal;
	}
	
	protected void showDialog(Activity context, int id, Dialog dialog) {
		Util.showDialog(context, id, dialog);
	}
	
	/**
	 * Adds the centred busy view and then the hidden error text to the given layout, and creates
	 * the handler once per controller. The handler is built with the looper of the calling thread,
	 * so the error message is handled on the thread that called getView.
	 */
	private void setBusyView(Context context, RelativeLayout rl) {
		this.mBusyView = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.mBusyView.setLayoutParams(params);
		rl.addView(this.mBusyView);
		this.mErrorMsgView = new TextView(context);
		mErrorMsgView.setTextAppearance(context, R.style.Theme_TitleBarSubTitleTextAppearance);
		this.mErrorMsgView.setVisibility(View.GONE);
		this.mErrorMsgView.setPadding(5, 10, 5, 5);
		this.mErrorMsgView.setText(R.string.rds_error_msg);
		rl.addView(this.mErrorMsgView);
		if (mHandler == null) {
			Looper looper = Looper.myLooper();
			if (looper == null) {
				Looper.prepare();
			}
			this.mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == ERROR_DOWNLOADING) {
						showBusyView(false);
						mErrorMsgView.setVisibility(View.VISIBLE);
					}
				}
			};
			if (looper == null) {
				Looper.loop();
			}
		}
	}
	
	/**
	 * Showing the busy view also hides any earlier error text, so a new update clears a previous
	 * failure message.
	 */
	protected void showBusyView(boolean show) {
		if (this.mBusyView != null) {
			if (show == true) {
				this.mBusyView.setVisibility(View.VISIBLE);
				this.mErrorMsgView.setVisibility(View.GONE);
			} else {
				this.mBusyView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the list fresh on each call from the block's paths; a path with no matching query
	 * manager is skipped, so it never leaves a null entry that would hold back refreshView.
	 */
	private ArrayList<QueryMgr> getQueryMgrs() {
		ArrayList<QueryMgr> queryMgrs = new ArrayList<QueryMgr>();
		ArrayList<String> dataSourcePaths = this.block.getDataSourcePaths();
		Iterator<String> iterator = dataSourcePaths.iterator();
		DataSourcePath dataSourcePath = null;
		QueryMgr qm = null;
		while (iterator.hasNext()) {
			String path = iterator.next();
			dataSourcePath = new DataSourcePath(path);
			qm = AppResource.getQueryMgrWithDataSourcePath(dataSourcePath);
			if (qm != null) {
				queryMgrs.add(qm);
			}
		}
		return queryMgrs;
	}
			
}
