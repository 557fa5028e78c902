/*
 * Abstract base for headline-style lists, extended by HeadlineListBlock and FavoriteListBlockOld,
 * that reads item height, headline and subhead text, line limits, fonts, left and right images,
 * the disclosure indicator and empty-result settings from attributes on each call. Subclasses
 * supply the type, feed and settings class, and FavoriteListBlockOld overrides the headline, font
 * and disclosure getters.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

abstract public class ListBlockBase extends Block {
    /**
     * A parsed item height of 0 stays 0; any other value is scaled by AppResource.
     */
    public int getListItemHeight() {
        int itemHeight = Util.zeroIfNotValid(expandKey("listItemHeight"));
        return itemHeight == 0 ? 0 : AppResource.getInstance().getScaledDimension(itemHeight);
    }

    public String getHeadline() {
        return Util.blankIfNull(expandKey("headline"));
    }

    /**
     * A parsed value of 0 falls back to 2 lines; for example 3 gives 3 and 0 gives 2.
     */
    public int getHeadlineMaximumLines() {
        int maxLines = Util.zeroIfNotValid(expandKey("headlineMaximumLines"));
        return maxLines == 0 ? 2 : maxLines;
    }

    public FontSpec getFontSpec() {
        return new FontSpec(expandKey("font"));
    }

    public FontSpec getHeadlineFontSpec() {
        return new FontSpec(expandKey("headlineFont"));
    }

    public String getSubHead() { return Util.blankIfNull(expandKey("subHead")); }

    /**
     * Uses the same fallback to 2 as the headline limit.
     */
    public int getSubHeadMaximumLines() {
        int maxLines = Util.zeroIfNotValid(expandKey("subHeadMaximumLines"));
        return maxLines == 0 ? 2 : maxLines;
    }

    public FontSpec getSubHeadFontSpec() { return new FontSpec(expandKey("subHeadFont")); }

    public int getImageHeight() {
        int imageHeight = Util.zeroIfNotValid(expandKey("imageHeight"));
        return AppResource.getInstance().getScaledDimension(imageHeight);
    }

    /**
     * The left image is stored under the image key and its width under imageWidth, whereas
     * ListBlock uses leftImage and leftImageWidth.
     */
    public String getLeftImage() {
        return Util.blankIfNull(expandKey("image"));
    }

    public String getPlaceHolderImage() {
        return Util.blankIfNull(expandKey("placeholderImage"));
    }

    public int getLeftImageWidth() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("imageWidth")));
    }

    public String getRightImage() {
        return Util.blankIfNull(expandKey("rightImage"));
    }

    public int getRightImageWidth() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("rightImageWidth")));
    }

    public int getImageMargin() {
        return Util.zeroIfNotValid(expandKey("imageMargin"));
    }

    /**
     * Checks the raw image attribute, which matches the key that getLeftImage reads.
     */
    public boolean hasLeftImages() {
        return Util.blankIfNull(mAttributesMap.get("image")).length() > 0;
    }

    public boolean hasRightImages() {
        return Util.blankIfNull(mAttributesMap.get("rightImage")).length() > 0;
    }

    public boolean hasDisclosureIndicators() {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    public String getDisclosureIndicatorImage() {
        return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
    }

    public String getEmptyResultText() { return Util.blankIfNull(expandKey("emptyResultText")); }

    /**
     * Returns null when expandKey gives null, while getFontSpec and getHeadlineFontSpec always
     * build a FontSpec.
     */
    public FontSpec getEmptyResultFontSpec() {
        String font = expandKey("emptyResultFont");
        return font != null ? new FontSpec(font) : null;
    }
}
