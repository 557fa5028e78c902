/*
 * Shows a configured block as a popup anchored to the given view. exec reads the block id from the
 * expanded "block" key and builds the block's view through its BlockViewController. It then sizes
 * the view with getWidth and asks the hosting activity to show it. The activity must be an
 * AppViewControllerActivity because it is cast, and exec returns true whether or not a popup was
 * shown.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.Util;

import java.math.BigDecimal;

public class AddBlockAsPopupScript extends Script
{
    private static final String TAG = AddBlockAsPopupScript.class.getSimpleName();

    public AddBlockAsPopupScript(){}

    public String getType()
    {
        return "block_add_modal";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        String blockId = getBlockId();
        if ( blockId == null ) {
            LogMgr.warn(TAG, String.format("Popup Block Id is not set: %s", blockId));
        }

        // The controller lookup runs even when the block id is null; only the view-building step
        // below is guarded by the null check.
        BlockViewController blockController = BlockViewController.getControllerWithBlock(AppResource.getInstance().getBlockWithID(getBlockId()));
        if ( blockId != null ) {
            View blockView = blockController.getView((AppViewControllerActivity)activity);
            blockView.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            ((AppViewControllerActivity)activity).showPopup(anchorView, blockView);
        }
        else {
            if ( LogMgr.isLoggable( Log.DEBUG ) ) LogMgr.debug(TAG, "No View to Anchor Popup to");
        }
        return true;
    }

    private String getBlockId() {
        return expandKey("block");
    }

    /**
     * The width is either a percentage of the app width or a plain number passed through the app's
     * dimension scaling. For example, "50%" with an app width of 1080 gives 50*1080/100 = 540,
     * truncated by intValue. Any other value goes through Util.zeroIfNotValid before scaling. A
     * non-numeric prefix before "%" makes the BigDecimal constructor throw NumberFormatException.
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
        return width;
    }
}
