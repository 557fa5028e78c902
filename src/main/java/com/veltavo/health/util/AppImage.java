/*
 * Turns an image path into a Bitmap and builds the drawables that show it in its pressed, focused
 * and selected states. A path may hold base64 image data, a drawable name resolved through
 * reflection on R.drawable, or an asset path, and getImageWithPath tries these in turn. Decoded
 * bitmaps are kept as soft references in a shared static cache keyed by the path's hashCode, and
 * resource ids are memoized in a second static map, misses included as -1. The state-list builders
 * derive tinted grayscale copies with getColorFilteredBitmap and hand bitmaps to the activity's
 * recycle list.
 */
package com.veltavo.health.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.scripts.ESPrivateData;
import com.veltavo.health.views.ESImageView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public final class AppImage
{
    private static final String CLASS_TAG = AppImage.class.getSimpleName();
    
    /**
     * Memo of image name to drawable id; a name that failed reflection is stored as -1 so the
     * lookup is not retried.
     */
    private static final HashMap<String, Integer> mImageResourceId = new HashMap<String, Integer>();
    /**
     * Decoded bitmaps keyed by the path string's hashCode; SoftReference lets the VM reclaim them
     * under memory pressure, after which a lookup finds a cleared reference and decodes again.
     */
    public static final KeyValueCache<Integer, SoftReference<Bitmap>> mAppImageValuesByPath = new KeyValueCache<Integer, SoftReference<Bitmap>>(15);

    public static Bitmap getImageWithPath(String pathValue)
    {
        return getImageWithPath(null, pathValue, 0, 0);
    }

    /**
     * Same lookup under a "selected/" prefix, so "icon.png" is resolved as "selected/icon.png" and
     * cached under that string's own hash.
     */
    public static Bitmap getSelectedImageWithPath(String pathValue)
    {
        return getImageWithPath(null, "selected/" + pathValue, 0, 0);
    }

    public static Bitmap getImageWithPath(ESImageView view, String pathValue, int sourceRegion, int scrollOffset)
    {
        return getImageWithPath(view, pathValue, sourceRegion, scrollOffset, true);
    }
    
    /**
     * Gets the bitmap image from the cache, from base64 data, from a drawable resource or from an asset
     */
    public static Bitmap getImageWithPath(ESImageView view, String pathValue, int sourceRegion, int scrollOffset, boolean scaleImage)
    {
        if (pathValue == null)
        {
            return null;
        }
        Bitmap bitmap = null;
        // The hash is computed once and reused as the cache key by the base64 path, the resource
        // path and the final read.
        int key = pathValue.hashCode();        
        // First look up by the hashcode
        SoftReference<Bitmap> sr = mAppImageValuesByPath.get(key);       
        if (sr != null)
        {
            bitmap = sr.get();
        }        
        // A bitmap recycled elsewhere while still cached can't be drawn, so it is treated as a
        // miss and decoded again.
        if (bitmap != null && bitmap.isRecycled())
        {
            bitmap = null;
        }
        if (bitmap == null && pathValue.length() >= 2000)
        {
            // Long paths hold base64-encoded image data
            bitmap = getDBImage(view, pathValue, key, scaleImage);
        }
        if (bitmap == null)
        {
            // Resource ids win over assets; getResourceId returns -1 for names with no extension
            // or no matching R.drawable field, which falls through to the asset loader.
            int resId = getResourceId(pathValue);
            if (resId > -1)
            {
                bitmap = BitmapFactory.decodeResource(AppResource.getInstance().getResources(), resId);
            }
            else
            {
                bitmap = BitmapUtil.getBitmapFromAsset(pathValue);
            }
            if (bitmap != null)
            {
                mAppImageValuesByPath.put(key, new SoftReference<Bitmap>(bitmap));
            }            
        }
        if (bitmap != null)
        {
            // Every non-null bitmap reaching here was either found in the cache or just put into
            // it, so the result is read back from that entry.
            sr = mAppImageValuesByPath.get(key); // pre-calculated hash
            bitmap = sr.get();
        }
        else
        {
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * Decodes base64 image data, scales it for the display and optionally for the view, then
     * caches it under pathHash. Up to two attempts are made: an OutOfMemoryError triggers a gc and
     * one retry, a failed decode logs and stops at once, and empty decoded data is tried once more
     * before null is returned.
     */
    public static Bitmap getDBImage(ESImageView view, String pathValue, int pathHash, boolean scaleImage)
    {
    	Bitmap bmp = null;
    	int retries = 0;
        do
        {
            try
            {
                // Line breaks are stripped first so that wrapped base64 text reaches the decoder
                // as one block.
                byte[] decodedBytes = Base64.decodeFast(pathValue.replaceAll("\n", ""));
                if (decodedBytes != null && decodedBytes.length > 0)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Scratch buffer BitmapFactory uses while decoding.
                    options.inTempStorage = new byte[17 * 1024];
                    bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
                    decodedBytes = null;
                    if (bmp != null)
                    {
                    	if(scaleImage)
                    	{
	                        // At scale 1 the decoded size is kept; otherwise each side goes
	                        // through getScaledDimension, with filtering on.
	                        if (AppResource.getInstance().getScale() != 1f)
	                        {
	                            Bitmap tmpBmp = Bitmap.createScaledBitmap(bmp, 
	                            										  AppResource.getInstance().getScaledDimension(bmp.getWidth()), 
	                                                                      AppResource.getInstance().getScaledDimension(bmp.getHeight()), true);
	                            // The source is recycled only after the scaled copy exists, so bmp
	                            // always points at a live bitmap. A scale that keeps the size
	                            // gives back the source itself, which is kept.
	                            if (tmpBmp != bmp) {
	                                bmp.recycle();
	                            }
	                            bmp = tmpBmp; 
	                        }
                    	}
                        // Only fits the image to the view's custom size when crop is "scale" and
                        // auto scale-down is on. If getScaledBitmap returns null, or the image
                        // itself (a size that rounds back to its own), the unscaled image is kept.
                        if (view != null && "scale".equalsIgnoreCase(view.getImageCrop()) && view.isAutoScaleDown())
                        {
                            Bitmap tmpBmp = ESImageView.getScaledBitmap(bmp, view.getCustomWidth(), view.getCustomHeight());
                            if (tmpBmp != null && tmpBmp != bmp)
                            {
                                bmp.recycle();
                                bmp = tmpBmp;
                            }
                        }
                        // Only a successfully decoded bitmap is cached; both failure paths leave
                        // the cache untouched.
                        mAppImageValuesByPath.put(pathHash, new SoftReference<Bitmap>(bmp));
                        break;
                    }
                    else
                    {
                    	LogMgr.error(CLASS_TAG,"Invalid DB Image: " + pathValue);
                    	break;
                    }
                }
            }
            catch(OutOfMemoryError oome)
            {
            	// The gc request comes before the retry so the second decode has a chance to find
            	// freed memory.
            	System.gc();
            	LogMgr.error(CLASS_TAG,"url: " + pathValue + " " + oome.getMessage());
            }
            retries++;
        } while(retries < 2);
        return bmp;
    }

    public static final StateListDrawable getStateListDrawable(AppViewControllerActivity activity, String imgPathValue)
    {
        return getStateListDrawable(activity, null, imgPathValue);
    }

    /**
     * Returns the StateListDrawable
     * 
     * @param imgPathValue - only used when bmp is null
     */
    public static final StateListDrawable getStateListDrawable(AppViewControllerActivity activity, Bitmap bmp, String imgPathValue)
    {
    	StateListDrawable stateDrawable = null;
        if (bmp == null)
        {
            bmp = getImageWithPath(imgPathValue);
        }
       
        if (bmp != null)
        {
            // Works on an immutable ARGB_8888 copy, so the bitmap passed in or taken from the
            // cache is not itself handed to the recycle list; the copy and the two tinted versions
            // are.
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
            BitmapDrawable selectedDrawable = null;
            BitmapDrawable focusDrawable = null;
            Bitmap selectBmp = getColorFilteredSelectedBitmap(bmp);
            Bitmap focusBmp = getColorFilteredFocusBitmap(bmp);
            // When the tinted drawables exist, pressed uses the selected tint, while focused and
            // selected use the focus tint.
            if (selectBmp != null)
            {
                focusDrawable = new BitmapDrawable(activity.getResources(), focusBmp);
                selectedDrawable = new BitmapDrawable(activity.getResources(), selectBmp);
            }
            stateDrawable = getStateListDrawable(activity, new BitmapDrawable(activity.getResources(), bmp), focusDrawable, selectedDrawable);
        }
        return stateDrawable;
    }

    public static final StateListDrawable getStateListDrawableNoRecycleImage(AppViewControllerActivity activity, BitmapDrawable defaultDrawable, BitmapDrawable focusDrawable, BitmapDrawable selectedDrawable)
    {
        return getStateListDrawable(activity, defaultDrawable, focusDrawable, selectedDrawable, false);
    }
    
    public static final StateListDrawable getStateListDrawable(AppViewControllerActivity activity, BitmapDrawable defaultDrawable, BitmapDrawable focusDrawable, BitmapDrawable selectedDrawable)
    {
        return getStateListDrawable(activity, defaultDrawable, focusDrawable, selectedDrawable, true);
    }
    
    private static final StateListDrawable getStateListDrawable(AppViewControllerActivity activity, BitmapDrawable defaultDrawable, BitmapDrawable focusDrawable, BitmapDrawable selectedDrawable, boolean isRecycleDefaultImg)
    {        
        // Missing states fall back: with neither given, both use the default; otherwise the
        // missing one borrows the other, so every state added below has a drawable.
        if (focusDrawable == null && selectedDrawable == null)
        {
            selectedDrawable = defaultDrawable;
            focusDrawable = defaultDrawable;
        }
        else if (focusDrawable == null)
        {
            focusDrawable = selectedDrawable;
        }
        else if (selectedDrawable == null)
        {
            selectedDrawable = focusDrawable;
        }
        // The NoRecycleImage variant leaves the default bitmap to the caller, also where a state
        // fell back to it.
        if (isRecycleDefaultImg) 
        {
            activity.addBitmapToRecycleList(defaultDrawable.getBitmap());
        }
        if (isRecycleDefaultImg || focusDrawable != defaultDrawable)
        {
            activity.addBitmapToRecycleList(focusDrawable.getBitmap());
        }
        if (isRecycleDefaultImg || selectedDrawable != defaultDrawable)
        {
            activity.addBitmapToRecycleList(selectedDrawable.getBitmap());
        }

        // StateListDrawable picks the first added state set that matches the view's state, so
        // pressed outranks focused and selected, and the enabled default comes last; a disabled
        // view that is not pressed, focused or selected matches no entry and shows nothing.
        StateListDrawable iconViewDrawable = new StateListDrawable();

        int STATE_PRESSED[] = { android.R.attr.state_pressed };
        iconViewDrawable.addState(STATE_PRESSED, selectedDrawable);

        int STATE_FOCUSED[] = { android.R.attr.state_focused };
        iconViewDrawable.addState(STATE_FOCUSED, focusDrawable);
        int STATE_SELECTED[] = { android.R.attr.state_selected };
        iconViewDrawable.addState(STATE_SELECTED, focusDrawable);

        int STATE_ENABLED[] = { android.R.attr.state_enabled };
        iconViewDrawable.addState(STATE_ENABLED, defaultDrawable);
        return iconViewDrawable;
    }

    /**
     * Returns the StateListDrawable for ListView
     * 
     * @param focusColor - used for the focused and selected states
     * @param selectedColor - used for the pressed state
     */
    public static final StateListDrawable getStateListDrawableForList(Drawable focusColor, Drawable selectedColor)
    {
        // No enabled or default entry is added here, so in any other state the list draws nothing.
        StateListDrawable iconViewDrawable = new StateListDrawable();

        int STATE_PRESSED[] = { android.R.attr.state_pressed };
        iconViewDrawable.addState(STATE_PRESSED, selectedColor);

        int STATE_FOCUSED[] = { android.R.attr.state_focused };
        iconViewDrawable.addState(STATE_FOCUSED, focusColor);
        int STATE_SELECTED[] = { android.R.attr.state_selected };
        iconViewDrawable.addState(STATE_SELECTED, focusColor);

        return iconViewDrawable;
    }

    public static final StateListDrawable getStateListDrawableForList(Drawable defaultColor, Drawable focusColor, Drawable selectedColor)
    {
        StateListDrawable iconViewDrawable = getStateListDrawableForList(focusColor, selectedColor);

        // Added after the other states, so the default shows only when none of pressed, focused or
        // selected applies; with a null default the list behaves like the two-argument form.
        if (defaultColor != null)
        {
            int STATE_ENABLED[] = { android.R.attr.state_enabled };
            iconViewDrawable.addState(STATE_ENABLED, defaultColor);
        }
        return iconViewDrawable;
    }

    public static final GradientDrawable getFocusColorDrawable()
    {
        // Colors are read from the app object on each call, so a new drawable reflects the current
        // focus colors.
        int widgetFocusColor = AppResource.getInstance().getApp().getFocusColor();
        int widgetFocusCenterColor = AppResource.getInstance().getApp().getFocusCenterColor();

        // Gradient from the edge color at the top, to the center color in the
        // middle, and back to the edge color at the bottom
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { widgetFocusColor, widgetFocusCenterColor, widgetFocusCenterColor, widgetFocusCenterColor, widgetFocusColor });
    }

    public static final GradientDrawable getSelectedColorDrawable()
    {
        int widgetSelectColor = AppResource.getInstance().getApp().getSelectedColor();
        int widgetSelectCenterColor = AppResource.getInstance().getApp().getSelectedCenterColor();

        // Gradient from the edge color at the top, to the center color in the
        // middle, and back to the edge color at the bottom
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { widgetSelectColor, widgetSelectCenterColor, widgetSelectCenterColor, widgetSelectCenterColor, widgetSelectColor });
    }

    public static final Bitmap getColorFilteredFocusBitmap(Bitmap bitmap)
    {
        return getColorFilteredBitmap(bitmap, AppResource.getInstance().getApp().getFocusColor());
    }

    public static final Bitmap getColorFilteredSelectedBitmap(Bitmap bitmap)
    {
        return getColorFilteredBitmap(bitmap, AppResource.getInstance().getApp().getSelectedColor());
    }

    public static final Bitmap getColorFilteredBitmap(Bitmap bitmap, int colorFilter)
    {
        /*
         * NOTE: Each color component becomes 0.3 times the sum of the red, green and blue components, so all three
         * carry the same grayscale value, which is then offset by the components of the given color.
         */

        ColorMatrix cm = null;

        // Row-major 4x5 matrix: indices 0-4 give red, 5-9 green, 10-14 blue and 15-19 alpha, and
        // the fifth entry of each row is an offset added in 0-255 units.
        float[] mat = new float[20];

        float sat = 0.3f;

        mat[0] = mat[1] = mat[2] = sat;
        mat[5] = mat[6] = mat[7] = sat;
        mat[10] = mat[11] = mat[12] = sat;

        // Alpha keeps the source's own value, so transparent areas stay transparent after tinting.
        mat[18] = 1;

        // Worked example: a pixel (100, 50, 50) gives 0.3 × 200 = 60 on each channel; a pure red
        // filter then adds 255 to red, so the result is (255, 60, 60) after clamping to 255.
        mat[4] = Color.red(colorFilter);
        mat[9] = Color.green(colorFilter);
        mat[14] = Color.blue(colorFilter);

        cm = new ColorMatrix(mat);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

        // The output is a new ARGB_4444 bitmap the size of the source, so it holds 4 bits per
        // channel and the source bitmap is left unchanged.
        Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(overlay);

        Paint p = new Paint();
        p.setColorFilter(filter);
        c.drawBitmap(bitmap, 0, 0, p);

        return overlay;
    }

    /*
     * Looks up the name of a resource file and returns the integer identifier
     */
    public static final int getResourceId(String resName)
    {
    	// Cached hits, including -1 for a name that failed before, return without reflection.
    	Integer resId = mImageResourceId.get(resName);
    	if(resId == null)
    	{	
	        // The name is first translated through ImageNameToFileNameMap, and the original name
	        // is used when it has no entry.
	        String fileName = ESPrivateData.ImageNameToFileNameMap.get(resName);
	        fileName = (fileName != null) ? fileName : resName;
	        // Only names with an extension are looked up: "icon.png" becomes the field name
	        // "icon". A name with no dot is neither looked up nor cached, so it returns -1 on
	        // every call.
	        if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") != -1)
	        {
	            try
	            {
	                String fileNameNoExtension = fileName.substring(0, fileName.lastIndexOf("."));
	                Field fld = R.drawable.class.getDeclaredField(fileNameNoExtension);
	                resId = (Integer) fld.get(null);
	                mImageResourceId.put(resName, resId);
	            }
	            catch (Exception e)
	            {
	                LogMgr.warn(CLASS_TAG, "Path: " + resName + " Exception: " + e);
	                // Any reflection failure, such as no field of that name, is cached as -1 so
	                // later calls skip both the lookup and the warning.
	                mImageResourceId.put(resName, -1);
	            }
	        }          
    	} 	
        return (resId == null) ? -1 : resId;
    }
    
    public static void setCropGravity(ImageView iv,  String imgPath, String imageCrop, String imageGravity)
    {
        // Resource ids take priority. Only when no resource matches is the path tried as base64
        // data, and if neither source yields a bitmap the view is left as it is.
        int resId = AppImage.getResourceId(imgPath);
        Bitmap bmp = null;
        if (resId == -1)
        {
            if (imgPath.length() >= 50)
            {
                // Long paths hold base64-encoded image data
                bmp = AppImage.getDBImage(null, imgPath, imgPath.hashCode(), true);
            }
            if (bmp == null)
            {
                return;
            }

        }
        if ("scale".equalsIgnoreCase(imageCrop))
        {
            // CENTER_INSIDE fits the whole image inside the view without enlarging it; "fill"
            // below uses CENTER_CROP, which covers the view and crops the overflow.
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (bmp != null)
            {
                iv.setImageBitmap(bmp);
            }
            else
            {
                iv.setImageResource(resId);
            }
            
        }
        else if ("fill".equalsIgnoreCase(imageCrop))
        {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (bmp != null)
            {
                iv.setImageBitmap(bmp);
            }
            else
            {
                iv.setImageResource(resId);
            }
        }
        else
        {
            // Any other crop value places the image as a background at the given gravity, and
            // without a gravity string nothing is set.
            if (imageGravity == null)
            {
                return;
            }
            // Compass letters pick the gravity, with "n" checked before "s" and "e" before "w":
            // "ne" gives TOP | RIGHT, "sw" gives BOTTOM | LEFT, and a string with none of them,
            // such as "c", gives CENTER.
            int paramGravity = imageGravity.contains("n") ? Gravity.TOP : imageGravity.contains("s") ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
            paramGravity = paramGravity | (imageGravity.contains("e") ? Gravity.RIGHT : imageGravity.contains("w") ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
            // Gravity is applied to the background BitmapDrawable afterwards, which then draws the
            // bitmap at its own size at that position instead of stretching it.
            if (bmp != null)
            {
                Drawable drawable = new BitmapDrawable(iv.getResources(), bmp);
                iv.setBackgroundDrawable(drawable);
            }
            else
            {
                iv.setBackgroundResource(resId);
            }
            ((BitmapDrawable) iv.getBackground()).setGravity(paramGravity);
        }
    }
}
