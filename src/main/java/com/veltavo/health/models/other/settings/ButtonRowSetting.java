package com.veltavo.health.models.other.settings;

import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Builds a row of buttons.
 *
 *
 */
public class ButtonRowSetting extends Setting {

    public ButtonRowSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /*
     * non-API
     */

    /**
     * Gets the image.
     *
     * @return the image
     */
    public String getImage() {
        // An absent "image" attribute becomes an empty string rather than null.
        return Util.blankIfNull(expandKey("image"));
    }
}
