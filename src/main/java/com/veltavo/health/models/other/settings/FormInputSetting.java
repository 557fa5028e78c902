package com.veltavo.health.models.other.settings;

import android.text.TextUtils;

import com.veltavo.health.util.Template;
import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * A form input. The descriptor holds newline-separated values, also used for a rating bar.
 * <p/>
 *
 *
 */
public class FormInputSetting extends Setting {
    private static final String DESCRIPTOR = "descriptor";

    /**
     * The input type
     *
     */
    public enum FormInputType {

        TEXT,
        TEXTAREA,
        PASSWORD,
        LABEL,
        LIST,
        RATING
    }

    /**
     * Descriptor lines by position: a list uses datasource, item value, display value; a rating
     * uses star count, unfilled image, filled image.
     */
    private static final String DESCRIPTOR_DELIMITER = "\n";

    public FormInputSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    // text displayed above text box or list
    public String getPrompt() {
        return expandKey("prompt");
    }

    // text displayed in text box
    public String getPlaceholder() {
        return Util.blankIfNull(expandKey("placeholder"));
    }

    public FormInputType getType() {
        String type = Util.blankIfNull(expandKey("type"));

        // "textbox" maps to TEXTAREA and "text" to TEXT; LABEL is never returned and any other
        // type gives null.
        if (type.equalsIgnoreCase("textbox"))
            return FormInputType.TEXTAREA;
        
        if (type.equalsIgnoreCase("password"))
            return FormInputType.PASSWORD;
        
        if (type.equalsIgnoreCase("text"))
            return FormInputType.TEXT;

        if (type.equalsIgnoreCase("list"))
            return FormInputType.LIST;

        if (type.equalsIgnoreCase("rating"))
            return FormInputType.RATING;
        else return null;
    }
    
    public String getDescriptorDatasource() {
        return getDescriptorValue(0);
    }
    
    public String getDescriptorItemValue() {
        return Util.blankIfNull(Template.expand(getDescriptorValue(1)));
    }
    
    public String getDescriptorDisplayValue() {
        String displayValue = getDescriptorValue(2);
        // Without a third line, the item value (the second line, expanded) is shown.
        return (TextUtils.isEmpty(displayValue)) ? getDescriptorItemValue() : Util.blankIfNull(Template.expand(displayValue));
    }

    public String getUnfilledImage() {
        return Template.expand(getDescriptorValue(1));
    }

    public String getFilledImage() {
        return Template.expand(getDescriptorValue(2));
    }

    public int getNumOfStars() {
        // Counts above 10 are capped, so "12" gives 10; lower values pass through.
        int num = Util.zeroIfNotValid(getDescriptorValue(0));

        // upper limit is 10 stars
        return num > 10 ? 10 : num;
    }

    /**
     * <p/>
     * Returns an array of un-expanded description properties.
     *
     * @return {String[]} array of description properties.
     */

    public String[] getDescriptorUnexpanded() {
        String un_expanded = Util.blankIfNull(getAttribute(DESCRIPTOR));
        // String.split drops trailing empty lines, so "a\nb\n" gives two entries; an absent
        // descriptor gives one empty entry.
        return un_expanded.split(DESCRIPTOR_DELIMITER);
    }
    
    public String getKey() {
        return expandKey("key");
    }

    public boolean isRequired() {
        return Util.getBool(expandKey("required"));
    }

    private String getDescriptorValue(int placement) {
        String[] descriptor_value_array = getDescriptorUnexpanded();
        String retVal = null;
        // Positions beyond the last line yield null.
        if (descriptor_value_array.length > placement) {
            retVal = descriptor_value_array[placement];
        }
        return retVal;
    }
}
