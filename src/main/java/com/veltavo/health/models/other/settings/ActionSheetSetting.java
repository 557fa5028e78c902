package com.veltavo.health.models.other.settings;

import java.util.HashMap;

/**
 * Shows a contextual menu.
 *
 *
 */
public class ActionSheetSetting extends Setting {

    public ActionSheetSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Gets the caption.
     *
     * @return the caption
     */
    public String getCaption() {
        // Unlike getters that use blankIfNull, the expanded caption is returned as is.
        return expandKey("caption");
    }
}
