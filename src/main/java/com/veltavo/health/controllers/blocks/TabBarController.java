/*
 * Builds an image tab bar from a block's settings. Each setting becomes a TabHost tab whose
 * indicator is an ImageView with a state-list drawable, made from its unselected and selected
 * images after they are scaled down to the block height. The TabHost goes into a plain or aligned
 * layout, or into an inflated scroll layout with edge images, and button spacing is applied as
 * image padding. mInitialTabChange swallows the callback fired by selecting a tab from code, so
 * only user changes reach handleSelect. When the block allows reselection, a click listener on the
 * current indicator lets a tap on the selected tab fire handleSelect again.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabWidget;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TabBarBlock;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.models.other.settings.TabBarSetting;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ESHorizontalScrollView;

import java.util.LinkedList;

public class TabBarController extends BlockViewController {
    protected AppViewControllerActivity mContext;
	protected TabHost tabHost;

    /**
     * The tabs show no content of their own, so every tag gets an empty View and only the
     * indicators matter.
     */
    private TabHost.TabContentFactory tabContentFactory = new TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            return new View(mContext);
        }
    };
	
    /**
     * While true, the next onTabChanged is treated as coming from code: it clears the flag and
     * skips handleSelect.
     */
    protected boolean mInitialTabChange = true;
    /**
     * Zero-based tab index; the block's selected button is one-based, with 0 meaning none.
     */
    protected int mCurrentSelectedTab;
    
    private TabBarBlock mBlock;
    protected OnTabChangeListener tabChangeListener;
    protected OnClickListener onClickListener;
    
    public TabBarController(Block theBlock) {
        super(theBlock);
        mBlock = (TabBarBlock)theBlock;
    }

    @Override
    public Class<?> getBlockClass() {
        return TabBarBlock.class;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        mContext = context;

        tabHost = new TabHost(context);
        // TabHost.setup() finds its widget and content by the ids tabhost, tabs and tabcontent, so
        // both children must carry them and be added before setup is called.
        tabHost.setId(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(getTabChangeListener());

        TabWidget tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setGravity(Gravity.CENTER_VERTICAL);
        tabWidget.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

        tabHost.addView(tabWidget);

        FrameLayout tabContentLayout = new FrameLayout(mContext);
        tabContentLayout.setId(android.R.id.tabcontent);

        tabHost.addView(tabContentLayout);
        tabHost.setup();

        int tabNum = 0;
        // Sum of the scaled unselected image widths; tabs without an image add 0. It sizes the
        // TabHost and feeds the automatic spacing.
        int totalWidth = 0;
        LinkedList<ImageView> imageViewList = new LinkedList<ImageView>();
        
        for(Setting set : mBlock.getSettings()) {
            TabBarSetting setting = (TabBarSetting)set;

            Drawable tabDrawable;
            Bitmap unselectedBitmap = AppImage.getImageWithPath(setting.getImage());
            // A missing unselected image gives a transparent indicator, and the selected image is
            // not used.
            if (unselectedBitmap == null) {
                tabDrawable = new ColorDrawable(Color.TRANSPARENT);
            } else {
            	unselectedBitmap = getBitmapScaled(unselectedBitmap);
                totalWidth += unselectedBitmap.getWidth();
                
                Bitmap selectedBitmap = AppImage.getImageWithPath(setting.getSelectedImage());
                if (selectedBitmap == null) {
                    tabDrawable = AppImage.getStateListDrawable(context, unselectedBitmap, setting.getImage());
                    unselectedBitmap.recycle();
                } else {
                	selectedBitmap = getBitmapScaled(selectedBitmap);
                	BitmapDrawable selectedDrawable = new BitmapDrawable(
                			mContext.getResources(), selectedBitmap);
                	// The selected drawable is passed for both of the last two states.
                	tabDrawable = AppImage.getStateListDrawable(context,
                    		new BitmapDrawable(
                    				mContext.getResources(), unselectedBitmap),
                    				selectedDrawable,
                    				selectedDrawable);
                }
            }

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(tabDrawable);
            imageView.setLayoutParams(new LayoutParams(
            		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ScaleType.CENTER);
            imageViewList.add(imageView);

            // Each tab's tag is its index as a string, which the listeners parse back to index the
            // settings.
            tabHost.addTab(tabHost.newTabSpec(Integer.toString(tabNum))
                    .setIndicator(imageView)
                    .setContent(tabContentFactory));
            
            tabNum++;
        }

        // Example: selected button 3 makes mCurrentSelectedTab 2; setCurrentTab(2) fires
        // onTabChanged, which only clears the flag. With button 0, the current tab and index stay
        // as they are.
        if (mBlock.getSelectedButton() != 0) {
            mInitialTabChange = true;
            mCurrentSelectedTab = mBlock.getSelectedButton() - 1;
            tabHost.setCurrentTab(mCurrentSelectedTab);
        }

        if (mBlock.selectedButtonReselects()) {
            View currentTabView = tabHost.getCurrentTabView();
            // The tag carries the index for the click listener; only the current indicator is
            // hooked here, and other tabs are hooked in onTabChanged the first time they become
            // current.
            currentTabView.setTag(Integer.valueOf(mCurrentSelectedTab));
            currentTabView.setOnClickListener(getOnClickListener());
        }
        
        // Reset here in case setCurrentTab fired no callback because the tab was already current,
        // which would otherwise swallow the user's next change.
        mInitialTabChange = false;
        
        int spacing = mBlock.getButtonSpacing();
        ViewGroup ret;

        TabBarBlock block = (TabBarBlock)this.block;
        
        // Uses the plain layout when there are no edge images, or when spacing is negative, which
        // asks for spacing computed to fill the width.
        if ((block.getLeftImage() == null && block.getRightImage() == null) ||
        		spacing < 0) {
        	// A left-aligned bar uses a FrameLayout; any other alignment uses a full-size
        	// LinearLayout with that gravity.
        	if (block.getAlignment() == Gravity.LEFT) {
        		ret = new FrameLayout(context);
        	} else {
	            LinearLayout blkLayout = new LinearLayout(context);
	            blkLayout.setLayoutParams(new LayoutParams(
	            		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	            blkLayout.setGravity(block.getAlignment());
	            ret = blkLayout;
        	}
            ret.addView(tabHost, new LayoutParams(
            		totalWidth, LayoutParams.FILL_PARENT));
            
            if (spacing < 0) {
            	// Before layout, getWidth returns 0, so the app width is used instead.
            	int parentWidth = tabHost.getWidth();
            	if (parentWidth == 0) {
            		parentWidth = AppResource.getInstance().getWidth();
            	}
            	// Example: width 480, margin 10, total width 300 and 3 tabs give (480 - 20 - 300)
            	// / 4 = 40; a negative result is clamped to 0.
            	spacing = Math.max((parentWidth
        					- mBlock.getHorizontalMargin() * 2
        					- totalWidth) / (tabNum + 1), 0);
            }
        } else {
        	// Edge images or fixed spacing: the tab host goes inside the inflated scroll layout,
        	// set up by initScrollView.
        	ret = (ViewGroup)LayoutInflater.from(context).inflate(
        			R.layout.tabbar_scrollview_layout, null);
        	initScrollView(ret, totalWidth);
        }

    	boolean first = true;
    	// The first image gets spacing on both sides and the others only on the right, so N tabs
    	// have N + 1 gaps, matching the tabNum + 1 divisor.
    	for (ImageView image : imageViewList) {
    		if (first) {
    			first = false;
    			image.setPadding(spacing, 0, spacing, 0);
    		} else {
    			image.setPadding(0, 0, spacing, 0);
    		}
    	}
    	
    	// The block's margins become padding on the returned container.
    	ret.setPadding(mBlock.getHorizontalMargin(), mBlock.getVerticalMargin(),
    			mBlock.getHorizontalMargin(), mBlock.getVerticalMargin());
    	setLayoutBackground(context, ret, mBlock);

        return ret;
    }

    /**
     * Puts the tab host into the layout's ESHorizontalScrollView, insets it by the edge image
     * margins, gives it the total tab width, and attaches whichever left and right edge images the
     * block names.
     */
    private void initScrollView(ViewGroup viewGroup, int width) {

        TabBarBlock block = (TabBarBlock)this.block;
        
    	ESHorizontalScrollView scrollView =
    			(ESHorizontalScrollView)viewGroup.findViewById(R.id.tabbar_scrollview);

    	scrollView.addView(tabHost);
    	scrollView.setPadding(block.getLeftImageMargin(), 0,
    			block.getRightImageMargin(), 0);
        scrollView.setTotalWidth(width);
    	
    	String imageName = block.getLeftImage();
    	if (imageName != null) {
    		ImageView leftImage =
    				(ImageView)viewGroup.findViewById(R.id.tabbar_left_image);
    		scrollView.setLeftImageView(leftImage);
    		setEdgeImage(viewGroup, imageName, leftImage);
    	}
    	
    	imageName = block.getRightImage();
    	if (imageName != null) {
    		ImageView rightImage =
    				(ImageView)viewGroup.findViewById(R.id.tabbar_right_image);
    		scrollView.setRightImageView(rightImage);
    		setEdgeImage(viewGroup, imageName, rightImage);
    	}
    }

    private void setEdgeImage(ViewGroup viewGroup, String imageName,
    		ImageView imageView) {
        // If the named image cannot be loaded, the edge ImageView keeps whatever the layout gave
        // it.
        Bitmap edgeImage = AppImage.getImageWithPath(imageName);
        if (edgeImage != null) {
	        imageView.setImageBitmap(edgeImage);
        }
    }

    /**
     * Shrinks to the block height while keeping the aspect ratio, or copies the image unchanged as
     * ARGB_8888. Example: height 40 and a 120x80 image give ratio 0.5 and 60x40; the width is
     * truncated by the int cast.
     */
    private Bitmap getBitmapScaled(Bitmap image) {
        Bitmap ret;
        if (mBlock.getHeight() < image.getHeight()) {
        	float ratio = (float)mBlock.getHeight() / image.getHeight();
        	ret = Bitmap.createScaledBitmap(image,
        			(int)(image.getWidth() * ratio),
        			mBlock.getHeight(), false);
        } else {
        	ret = image.copy(Config.ARGB_8888, false);
        }
        return ret;
    }
    
    public void refreshView() {
        // Logs the one-based selected button minus one, so -1 when none is selected.
        TrackingMgr.getInstance().logTab((TabBarBlock) block,
                mContext.getReportingName(), mBlock.getSelectedButton() - 1);
        
        if (mBlock.getSelectedButton() != 0) {
            mInitialTabChange = true;
            mCurrentSelectedTab = mBlock.getSelectedButton() - 1;
            tabHost.setCurrentTab(mCurrentSelectedTab);
        } else {
        	// With no selected button the index resets to 0, but the current tab is left
        	// unchanged.
        	mCurrentSelectedTab = 0;
        }

        if (mBlock.selectedButtonReselects()) {
            View currentTabView = tabHost.getCurrentTabView();
            currentTabView.setTag(Integer.valueOf(mCurrentSelectedTab));
            currentTabView.setOnClickListener(getOnClickListener());
        }
        
        mInitialTabChange = false;
    }

    protected OnTabChangeListener getTabChangeListener() {
        if (tabChangeListener == null) {
            tabChangeListener = new OnTabChangeListener() {
                @Override
                public void onTabChanged (String tabId) {
                    if (mInitialTabChange) {
                        mInitialTabChange = false;
                    } else {
                        if (mBlock.selectedButtonReselects()) {
                            View currentTabView = tabHost.getCurrentTabView();
                            // The tab id is the index string given in addTab.
                            mCurrentSelectedTab = Integer.parseInt(tabId);

                            // The tag doubles as a marker: a view that already has one has its
                            // click listener, so each view is hooked only once.
                            if (currentTabView.getTag() == null) {
                                currentTabView.setTag(Integer.valueOf(mCurrentSelectedTab));
                                currentTabView.setOnClickListener(getOnClickListener());
                            }
                        }

                        handleSelect(Integer.parseInt(tabId));
                    }
                }
            };
        }

        return tabChangeListener;
    }

    protected OnClickListener getOnClickListener() {
        if (onClickListener == null) {
            onClickListener = new OnClickListener(){
                @Override
                public void onClick (View v) {
                    int clickedTab = ((Integer) v.getTag()).intValue();
                    
                    // TabHost fires no change for the current tab, so a tap on it calls
                    // handleSelect directly; a tap on another tab goes through setCurrentTab and
                    // onTabChanged instead.
                    if (mCurrentSelectedTab == clickedTab) {
                        handleSelect(clickedTab);
                    } else {
                        tabHost.setCurrentTab(clickedTab);
                    }
                }
            };
        }

        return onClickListener;
    }

    /**
     * tabNum indexes the settings in the same order the tabs were added. The method logs the tab,
     * vibrates if the block asks for it, and fires the setting's "select" event with the current
     * indicator.
     */
    protected void handleSelect(int tabNum) {
        TrackingMgr.getInstance().logTab(mBlock, mContext.getReportingName(), tabNum);
        
        TabBarSetting setting = (TabBarSetting)mBlock.getSettings().get(tabNum);
        if (mBlock.vibrateOnSelect()) {
            Util.vibrate(mContext);
        }
        setting.handleEvent(mContext, "select", tabHost.getCurrentTabView());
    }
}
