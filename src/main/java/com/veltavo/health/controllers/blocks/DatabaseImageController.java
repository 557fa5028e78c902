/*
 * Shows one image chosen by its block in a frame that handles taps. getViewLayout creates the
 * image view and stores the activity, so it must run before refreshView, which asks the view to
 * load and display the block's current image source. A click on the frame sends a "tap" event to
 * the block.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.DatabaseImageBlock;
import com.veltavo.health.views.ESImageView;

public class DatabaseImageController extends BlockViewController {
	
	DatabaseImageBlock mBlock;
	ESImageView imageView;
	/**
	 * Set in getViewLayout; the tap handler passes this activity to the block.
	 */
	AppViewControllerActivity mContext;
	
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            block.handleEvent(mContext, "tap", v);
        }
    }; 
	
	public DatabaseImageController(Block aBlock) {
	    super(aBlock);
	    mBlock = (DatabaseImageBlock)aBlock;
	}
	
	@Override
	public Class getBlockClass() {
		return DatabaseImageBlock.class;
	}
	
	@Override
    public void refreshView() {
	    imageView.setImagePathAndDisplay(mBlock.getImageSource(), null, "c");
	}
	
	public Bitmap getCurrentImage(){
	    return getBitmapFromLayout(imageView);
	}	
	
	@Override
	public View getViewLayout(AppViewControllerActivity aContext) {
	    mContext = aContext;
	    imageView = new ESImageView(aContext);
		FrameLayout layout = new FrameLayout(aContext);
		layout.addView(imageView);
		
        // Fill in the background characteristics of this block
        setLayoutBackground(aContext, layout, block);
		layout.setOnClickListener(onClickListener);
        			
		// A block height of 0 or less keeps the frame's default layout size.
		if (block.getHeight() > 0) {
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, block.getHeight()));	
		}		
		return layout;
	}

}
