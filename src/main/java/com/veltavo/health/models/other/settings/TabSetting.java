package com.veltavo.health.models.other.settings;

import java.util.HashMap;

/**
 * A tab with icons and a caption.
 *
 *
 */
public class TabSetting extends TabBarSetting {

    public TabSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    // non-API
	
	/**
     * Gets the icon.
     *
     * @return the icon
     */
	@Override
    public String getImage() {
        // Overrides TabBarSetting so callers using the base getters read "icon" and "iconSelected"
        // instead of "image" and "selectedImage".
        return expandKey("icon");
    }

    /**
     * Gets the selected icon.
     *
     * @return the selected icon
     */
	@Override
    public String getSelectedImage() {
        return expandKey("iconSelected");
    }	

    /**
     * Gets the caption.
     *
     * @return the caption
     */
    public String getCaption() {
        return expandKey("caption");
    }
	
}
