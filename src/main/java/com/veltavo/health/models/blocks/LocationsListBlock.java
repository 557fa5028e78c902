/*
 * List of locations with font, disclosure indicator and empty-result options, plus three getters
 * for the nameKey, latitudeKey and longitudeKey attributes; it has no settings class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class LocationsListBlock extends Block {
    @Override
    public String getType() {
        return Block.LOCATIONS_LIST;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    /**
     * Returns null when the font attribute expands to null, instead of building a FontSpec.
     */
    public FontSpec getFontSpec() {
        String font = expandKey("font");
        return font != null ? new FontSpec(font) : null;
    }

    public boolean hasDisclosureIndicators() {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    public String getDisclosureIndicatorImage(){
        return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
    }

    /**
     * The three key getters return expandKey results without Util.blankIfNull.
     */
    public String getNameKey(){
        return expandKey("nameKey");
    }

    public String getLatitudeKey(){
        return expandKey("latitudeKey");
    }

    public String getLongitudeKey(){
        return expandKey("longitudeKey");
    }

    public String getEmptyResultText() {
        return Util.blankIfNull(expandKey("emptyResultText"));
    }

    public FontSpec getEmptyResultFontSpec() {
        String font = expandKey("emptyResultFont");
        return font != null ? new FontSpec(font) : null;
    }
}
