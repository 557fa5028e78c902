package com.veltavo.health.models.other.settings;

import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Shows a row with an image on the left, a label in the middle, and another image on the right.
 *
 *
 */
public class TextListSetting extends Setting {

    public TextListSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /*
     * non-API
     */

    /**
     * Gets the item.
     *
     * @return the item
     */
    public String getItem() {
        // The item becomes an empty string when absent; both image getters return the expanded
        // value as is, without blankIfNull.
        return Util.blankIfNull(expandKey("item"));
    }

    /**
     * Gets the left image.
     *
     * @return the left image
     */
    public String getLeftImage() {
        return expandKey("leftImage");
    }

    /**
     * Gets the right image.
     *
     * @return the right image
     */
    public String getRightImage() {
        return expandKey("rightImage");
    }
}
