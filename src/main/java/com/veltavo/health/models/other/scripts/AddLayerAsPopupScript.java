/*
 * Shows a layer as a popup anchored to the given view. exec reads the layer id from the expanded
 * "view" key, asks the hosting AppViewControllerActivity to build that layer's view, sizes it with
 * getWidth and shows it as a popup. When the id is null, it only logs. exec always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.Util;

import java.math.BigDecimal;

public class AddLayerAsPopupScript extends Script
{
    private static final String TAG = AddLayerAsPopupScript.class.getSimpleName();

    public AddLayerAsPopupScript(){}

    public String getType()
    {
        return "layer_add_modal";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        String viewId = getViewId();
        if ( viewId == null ) {
            LogMgr.warn(TAG, String.format("Popup Layer Id is not set: %s", viewId));
        }
        if ( viewId != null ) {
            // The activity builds the layer view from its id alone; the null and false arguments
            // are passed as fixed values.
            View layerView = ((AppViewControllerActivity)activity).getLayerLayout(null, viewId, false);
            layerView.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            ((AppViewControllerActivity)activity).showPopup(anchorView, layerView);
        }
        else {
            if ( LogMgr.isLoggable( Log.DEBUG ) ) LogMgr.debug(TAG, "No View to Anchor Popup to");
        }
        return true;
    }

    private String getViewId() {
        return expandKey("view");
    }

    /**
     * Uses the same percentage or scaled-number rules as the block popup, plus a fallback: any
     * result of 0 becomes the scaled dimension of 160. For example, "25%" of an 800 app width
     * gives 200, while "0.1%" of 800 gives 0.8, which truncates to 0 and so falls back. A missing
     * width also falls back.
     */
    public int getWidth() {
        String rawWidth = expandKey("width");
        int width = 0;
        if ( rawWidth != null && rawWidth.endsWith("%") ) {
            BigDecimal percent = new BigDecimal(rawWidth.substring(0, rawWidth.length()-1));
            BigDecimal baseWidth = new BigDecimal(AppResource.getInstance().getWidth());
            width = percent.multiply(baseWidth).divide(new BigDecimal(100)).intValue();
        }
        else {
            width = AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(rawWidth));
        }

        if ( width == 0 ) {
            width = AppResource.getInstance().getScaledDimension(160);
        }
        return width;
    }
}
