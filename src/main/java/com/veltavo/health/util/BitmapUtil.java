package com.veltavo.health.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.veltavo.health.AppResource;
import com.veltavo.health.R;
import com.veltavo.health.managers.LogMgr;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**********************************************************************************
 * Common utility functions on bitmaps
 ***********************************************************************************/
public final class BitmapUtil{
	
	/**
	 * Shared size for the input stream buffer and the decoder's scratch array in
	 * getBitmapFromAsset.
	 */
	public static final int IO_BUFFER_SIZE = 4 * 1024;
	private static final String CLASS_TAG = BitmapUtil.class.getSimpleName();
	
	/**
	 * Get the bitmap for the given asset file. Makes sure the bitmap is scaled according to the display scale.
	 * Tries up to two times; returns null if the path is empty or loading fails.
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapFromAsset(String path) 
	{
		Bitmap bitmap = null;

		if(!TextUtils.isEmpty(path))
		{
			// A second attempt follows any exception or OutOfMemoryError. The gc() call before
			// retrying lets a decode that ran out of memory try again after memory is freed.
			int trialCount = 0;
	        while(trialCount < 2){
	            InputStream stream = null;
	            try {
	                // A fresh stream is opened on each attempt, because the previous attempt's
	                // stream was already closed in finally.
	                stream = new BufferedInputStream(AppResource.getInstance().getResources().getAssets().open(path), IO_BUFFER_SIZE);

	                BitmapFactory.Options opt = new BitmapFactory.Options();

	                opt.inTempStorage = new byte[IO_BUFFER_SIZE];
	                Bitmap originalBitmap = BitmapFactory.decodeStream(stream, null, opt);
	
	                // On displays with a scale other than 1, the decoded bitmap is resized through
	                // getScaledDimension. The unscaled copy is then recycled so only the resized
	                // one stays in memory, unless it is the resized one.
	                if (AppResource.getInstance().getScale() != 1) {
	                    // We have to resize and scale the bitmap to respect the pixel dimensions of this display
	                    int scaledWidth = AppResource.getInstance().getScaledDimension(originalBitmap.getWidth());
	                    int scaledHeight = AppResource.getInstance().getScaledDimension(originalBitmap.getHeight());
	                    bitmap = resizeBitmap(originalBitmap, scaledWidth, scaledHeight);
	                    // the same bitmap comes back when the size stays
	                    if (bitmap != originalBitmap) {
	                        originalBitmap.recycle();
	                    }
	                } else {
	                    bitmap = originalBitmap;
	                }
	
	                // Leaves the loop on success; finally still closes the stream.
	                break;
	            } catch (Exception e) {
	                LogMgr.error(CLASS_TAG, "Exception getting asset: " +  e.toString());
	            } catch (OutOfMemoryError ome) {
	                System.gc();
	                LogMgr.error(CLASS_TAG, "PATH: " +path + " Stacktrace: " + ome.toString());
	            } finally {
	                // stream is still null when open() threw, and closeStream ignores null.
	                closeStream(stream);
	            }
	            trialCount++;
	        }
		}
		
        return bitmap;
	}
	
	
	/**
	 * Close the stream.
	 * @param stream
	 */
	public static void closeStream(Closeable stream) {
	    // Close errors are logged, not thrown, so this can sit in a finally block without
	    // replacing the exception already in flight.
	    if (stream != null) {
	        try {
	            stream.close();
	        } catch (IOException e) {
	        	LogMgr.error(CLASS_TAG, e);
	        }
	    }
	}
	
	/**
	 * Resizes a <code>Bitmap</code> to the size specified.
	 * @param sourceBitmap
	 * @param scaledWidth
	 * @param scaledHeight
	 * @return
	 */
	public static final Bitmap resizeBitmap(Bitmap sourceBitmap,int scaledWidth, int scaledHeight) {
		// Filtering is on, which gives smoother pixels when the scale factor is not a whole
		// number.
		return Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
	}
	
	/**
	 * Gets the loading images.
	 * @param context
	 * @return
	 */
	public static AnimationDrawable getDefaultLoadingImage(Context context) 
	{
		ImageView temp = new ImageView( context );
		temp.setImageResource(R.drawable.loadingimage);
		
		// The cast requires R.drawable.loadingimage to be an animation-list; the throwaway
		// ImageView only inflates it. Bounds are fixed at 32 by 32 pixels.
		AnimationDrawable loadingAnimation = (AnimationDrawable) temp.getDrawable();
		loadingAnimation.setBounds(0, 0, 32, 32);

		temp.removeCallbacks(null);
		
		return loadingAnimation;
	}

	/**
	 * Load an animation from the drawable resource matching the given image path.
	 * Returns null if the path is null or no resource is found.
	 * 
	 * @param context
	 * @param frameImagePath
	 * @return
	 */
	public static AnimationDrawable getAnimationDrawableFromPath(Context context, String frameImagePath)
	{
		AnimationDrawable loadingAnimation = null;
		
		if(frameImagePath != null)
		{
		// -1 means no matching resource, and the method then returns null.
		int resourceId = AppImage.getResourceId(frameImagePath);
			if (resourceId != -1) {
				// create a temporary imageview
				// with the drawable
				// that has the id of our xml.
				ImageView temp = new ImageView(context);
				// Every frame must be a BitmapDrawable, or the centering cast below throws
				// ClassCastException. Centered frames are drawn at their own size instead of being
				// stretched to the bounds.
				temp.setImageResource(resourceId);

				// then we can get our animation
				// from the drawable
				loadingAnimation = (AnimationDrawable) temp.getDrawable();
				temp.removeCallbacks(null);

				// center every frame
				for (int i = 0; i < loadingAnimation.getNumberOfFrames(); i++) {
					((BitmapDrawable) loadingAnimation.getFrame(i)).setGravity(Gravity.CENTER);
				}
			}
		}
		return loadingAnimation;
		
	}
	
	/**
	 * Load an animation from an animation string.
	 * 
	 * The animation string is formatted as image paths, delimited by semi-colons, followed by a frame delay, 
	 * delimited by a colon.
	 * 
	 * eg: "default;default;default:0.5"
	 * The example above will load an animation from 3 frames ["default","default","default"]
	 * where each frame is shown for 0.5 seconds.
	 * 
	 * The frame delay is specified in seconds and will be converted to milliseconds to be passed to the animation drawable
	 * 
	 * @param animationString
	 * @return
	 */
	public static AnimationDrawable getAnimationDrawableFromPath(String animationString)
	{
		AnimationDrawable animation = null;
		
		if(animationString != null)
		{
			// lastIndexOf is used, so only the text after the final colon is the delay and frame
			// paths may contain colons. A string with no colon returns null.
			int frameRateIndex = animationString.lastIndexOf(":");
			
			if(frameRateIndex > -1){
				
				// Seconds become milliseconds, truncated by the int cast: "0.5" gives 500 and
				// "0.0015" gives 1. A non-numeric delay throws NumberFormatException out of this
				// method.
				int frameDelay = (int) (Float.parseFloat(animationString.substring(frameRateIndex+1, animationString.length())) * 1000); // Animation Delay is in seconds in the string and android requires it in millis.
				animation = new AnimationDrawable();
				
				// split drops trailing empty entries, so "a;b;:0.5" yields two frames. Every frame
				// gets the same delay.
				String[] frames = animationString.substring(0, frameRateIndex).split(";");
				
				for(String framePath : frames){
					BitmapDrawable frame = new BitmapDrawable(AppResource.getInstance().getResources(), AppImage.getImageWithPath(framePath));
					frame.setGravity(Gravity.CENTER);
					animation.addFrame(frame, frameDelay);
				}
				
				// Loops the animation instead of stopping on the last frame.
				if( animation.getNumberOfFrames() > 0 )
					animation.setOneShot(false);
			}
		}
		return animation;		
	}
	
	
	/**
	 * Formats a <code>Bitmap</code> for wallpaper. An image no wider than the screen is repeated
	 * three times horizontally; a wider one is returned unchanged.
	 * @param context
	 * @param input
	 * @return
	 */
	public static Bitmap formatForWallpaper(Context context,Bitmap input) 
	{
		// 1. Get Size of current bitmap.
		int orgWidth = input.getWidth();
		int orgHeight = input.getHeight();
		
		// 2. Determine new height and width.
		int width = 0;
		int height = 0;
		
		//if the image is wider than the screen do not repeat it
		if (( orgWidth > AppResource.getInstance().getWidth())) {
			return input;
			
		}else{
			//default 3x layout for wallpaper
			width = orgWidth*3;
			height = orgHeight;
		}
		
		// 3. Create new image of this size.
		Bitmap outputbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		// 4. Create a canvas and draw the bitmap three times side by side.
		Canvas canvas = new Canvas(outputbitmap);
		
		canvas.drawBitmap(input, 0, 0, null);
		canvas.drawBitmap(input, orgWidth, 0, null);
		canvas.drawBitmap(input, orgWidth*2, 0, null);
		
		// 5. Return the bitmap
		return outputbitmap;
	}
	
	/**
	 * Reflects an image.
	 * @param originalImage
	 * @return
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage) {
	    // Pixel rows between the image and its reflection, filled by the rectangle drawn below
	    // with a default Paint.
	    final int reflectionGap = 4;
	    
	    int width = originalImage.getWidth();
	    int height = originalImage.getHeight();
	     
	    Matrix matrix = new Matrix();
	    matrix.preScale(1, -1);
	     
	    // The bottom third, flipped by the matrix, using integer division: a 300-pixel-high image
	    // gives 100 rows and a 400-row result. Images under 3 pixels high give a zero-height
	    // slice, which createBitmap rejects.
	    Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, 
	            height-(height/3), width, height/3, matrix, false);
	     
	    Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height/3), 
	            Bitmap.Config.ARGB_8888);
	     
	    Canvas canvas = new Canvas(bitmapWithReflection);
	    canvas.drawBitmap(originalImage, 0, 0, null);
	    Paint defaultPaint = new Paint();
	    canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
	     
	    canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
	    // Its pixels are already on the canvas, so the slice is no longer needed.
	    reflectionImage.recycle();
	     
	    Paint paint = new Paint();
	    LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
	            bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, 
	            Shader.TileMode.CLAMP);
	    paint.setShader(shader);
	    // DST_IN keeps the reflection only as opaque as the gradient, fading it from alpha 0x70 to
	    // fully transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() 
	            + reflectionGap, paint);
	    
	    return bitmapWithReflection;
	}
}
