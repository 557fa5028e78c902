/*
 * Builds the view for an image block. getViewLayout wraps an ESImageView in a RelativeLayout when
 * the block shows a data loading indicator, and in a FrameLayout otherwise, and sends taps on that
 * container to the block as a "tap" event. refreshView loads the block's image source, crop and
 * gravity into the image view, so getViewLayout must run first.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ImageBlock;
import com.veltavo.health.views.ESImageView;

public class ImageController extends BlockViewController {

	ESImageView imageView;
	/**
	 * Kept from getViewLayout so the click listener has an activity to pass to handleEvent.
	 */
	AppViewControllerActivity context;
	
	public ImageController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return ImageBlock.class;
	}

	@Override
	public Bitmap getCurrentImage() {
		return getBitmapFromLayout(imageView);
	}
	
	@Override
	public void refreshView() {
		ImageBlock block = (ImageBlock)this.block;
		imageView.setImagePathAndDisplay(block.getImageSource(), block.getImageSourceCrop(), block.getImageSourceGravity());
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		ImageBlock block = (ImageBlock)this.block;
		this.context = context;
		String imageCrop = block.getImageSourceCrop();
		String imageGravity = block.getImageSourceGravity();
		String image = block.getLoadingImage();
		// With a loading image, the view is built from it plus the crop and gravity. Otherwise a
		// bare view is made, and it gets its source only in refreshView.
		if (image != null) {
			imageView = new ESImageView(context, image, imageCrop, imageGravity);
		} else {
			imageView = new ESImageView(context);
		}
		
		ViewGroup layout;
		if (block.showsDataLoadingIndicator()) {
			layout = new RelativeLayout(context);
		} else {
			layout = new FrameLayout(context);
		}
		
		layout.addView(imageView);
		setLayoutBackground(context,layout,block);
		layout.setOnClickListener(onClickListener);
		
		return layout;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			block.handleEvent(context, "tap", v);
		}
	};

}
