package com.veltavo.health.models.other.settings;

import java.util.HashMap;

/**
 * Image settings for a tab bar item.
 *
 *
 */
public class TabBarSetting extends Setting {    

    public TabBarSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    // non-API

    /**
     * Gets the icon.
     *
     * @return the icon
     */
    public String getImage() {
        // Tab bar items read "image" and "selectedImage"; TabSetting overrides both to read "icon"
        // and "iconSelected".
        return expandKey("image");
    }

    /**
     * Gets the selected icon.
     *
     * @return the selected icon
     */
    public String getSelectedImage() {
        return expandKey("selectedImage");
    }    
    
}
