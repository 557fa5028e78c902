package com.veltavo.health.models.other.settings;

import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Shows a list item.
 *
 *
 */
public class ListSetting extends Setting {

    public ListSetting(HashMap<String,String> attributesMap) {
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
        // An absent item becomes an empty string.
        return Util.blankIfNull(expandKey("item"));
    }

    /**
     * Gets the font spec.
     *
     * @return the font spec
     */
    public FontSpec getFontSpec() {
        // The font spec is parsed anew from the expanded "font" value on every call.
        return new FontSpec(expandKey("font"));
    }

    /**
     * Gets the maxLines property.
     *
     * @return the max lines, minimum 1
     */
    public int getMaxLines() {
        // Lines never drop below 1, so "0" or "-2" give 1.
        return Math.max(Util.zeroIfNotValid(expandKey("maxLines")), 1);
    }

    /**
     * Should create links if required.
     *
     * @return the boolean value from the 'createLinks' key
     */
    public boolean createLinks() {
        return Util.getBool( expandKey("createLinks"));
    }
}
