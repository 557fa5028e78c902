package com.veltavo.health.models.other.settings;

import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * A tool bar item with an icon and a caption.
 *
 *
 */
public class ToolBarSetting extends Setting {

    public ToolBarSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Get the icon.
     *
     * @return the icon
     */
    public String getIcon() {
        // The icon is read from the "image" attribute; both getters turn an absent value into an
        // empty string.
        return Util.blankIfNull(expandKey("image"));
    }

    /**
     * Get the caption.
     *
     * @return the caption
     */
    public String getCaption() {
        return Util.blankIfNull(expandKey("caption"));
    }
}
