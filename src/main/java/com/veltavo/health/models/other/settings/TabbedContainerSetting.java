package com.veltavo.health.models.other.settings;

import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Names the block and label of a page in a tabbed container.
 *
 */
public class TabbedContainerSetting extends Setting{

    public TabbedContainerSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /*
     * non-API
     */

    /**
     * Gets the block ID.
     *
     * @return the block ID
     */
    public String getBlockID() {
        // The block ID becomes an empty string when absent, while the label is returned as
        // expanded.
        return Util.blankIfNull(expandKey("block"));
    }

    /**
     * Gets the caption label.
     *
     * @return the label
     */
    public String getLabel() {
        return expandKey("label");
    }


}
