package com.veltavo.health.models.other.settings;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Shows a picker.
 *
 *
 */
public class PickerSetting extends Setting {

    public PickerSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /*
     * non-API
     */

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return Util.blankIfNull(expandKey("title"));
    }

    /**
     * Gets the field path.
     *
     * @return the field path
     */
    public DataSourcePath getField() {
        // A new DataSourcePath is built from the expanded "field" value on every call.
        return new DataSourcePath(expandKey("field"));
    }

}
