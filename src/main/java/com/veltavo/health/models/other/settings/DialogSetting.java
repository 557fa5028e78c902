package com.veltavo.health.models.other.settings;

import java.util.HashMap;

/**
 * Shows a dialog.
 *
 *
 */
public class DialogSetting extends Setting {

    public DialogSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Gets the caption.
     *
     * @return the caption
     */
    public String getCaption() {
        // The expanded caption is returned as is, without blankIfNull.
        return expandKey("caption");
    }
}
