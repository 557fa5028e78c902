/*
 * Main configurable list block: it reads its feed from the raw dataSource attribute and exposes
 * row, image, overlay, disclosure, empty-result, top and bottom item block and more-item settings,
 * with ListSetting as its settings class. Each getter reads one attribute on demand, through
 * expandKey for values and through the raw mAttributesMap for the feed, data source paths and the
 * has and exists checks. Row height, image height, side image widths and top and bottom block
 * heights go through AppResource scaling, while inter-item height and image margin are returned
 * unscaled.
 */
package com.veltavo.health.models.blocks;

import android.text.TextUtils;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.ListSetting;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

public class ListBlock extends Block {
    @Override
    public String getType() {
        return Block.LIST;
    }

    @Override
    public Class getSettingClass() {
        return ListSetting.class;
    }

    /**
     * Builds the feed from the unexpanded dataSource value, the same text that getDataSourcePaths
     * reports.
     */
    public DataSourcePath getFeed() {
        return new DataSourcePath(mAttributesMap.get("dataSource"));
    }

    /**
     * A parsed height of 0 is returned directly without scaling; any other value is scaled, for
     * example 44 becomes getScaledDimension(44).
     */
    public int getRowHeight() {
        int rowHeight = Util.zeroIfNotValid(expandKey("rowHeight"));
        return rowHeight == 0 ? 0 : AppResource.getInstance().getScaledDimension(rowHeight);
    }

    public String getRowBackgroundImage() {
        return expandKey("rowBackgroundImage");
    }

    public String getRowBackgroundImageCrop() {
        return expandKey("rowBackgroundImageCrop");
    }

    public String getRowBackgroundImageGravity() {
        return expandKey("rowBackgroundImageGravity");
    }

    /**
     * The color is parsed from the rowSeparatorColor string by Util.parseColor.
     */
    public int getRowSeparatorColor() {
        return Util.parseColor(expandKey("rowSeparatorColor"));
    }

    /**
     * Returned unscaled, unlike the row and image heights.
     */
    public int getInterItemHeight() {
        return Util.zeroIfNotValid(expandKey("interItemHeight"));
    }

    /**
     * Unlike getRowHeight, a value of 0 is also passed to getScaledDimension.
     */
    public int getImageHeight() {
        int imageHeight = Util.zeroIfNotValid(expandKey("imageHeight"));
        return AppResource.getInstance().getScaledDimension(imageHeight);
    }

    public int getImageMargin() {
        return Util.zeroIfNotValid(expandKey("imageMargin"));
    }

    /**
     * Checks the raw attribute with TextUtils.isEmpty, so it is true only for a non-null,
     * non-empty string, while getLeftOverlayImage returns the expanded value.
     */
    public boolean hasLeftOverlayImage(){
        return !TextUtils.isEmpty(mAttributesMap.get("leftOverlayImage"));
    }

    public String getLeftOverlayImage(){
        return Util.blankIfNull(expandKey("leftOverlayImage"));
    }

    /**
     * Overlay crop and gravity return expandKey results without Util.blankIfNull, unlike the
     * overlay image itself.
     */
    public String getLeftOverlayImageCrop(){
        return expandKey("leftOverlayImageCrop");
    }

    public String getLeftOverlayImageGravity(){
        return expandKey("leftOverlayImageGravity");
    }

    /**
     * The left image uses the leftImage key, whereas ListBlockBase reads the image key for the
     * same getter name.
     */
    public String getLeftImage() {
        return Util.blankIfNull(expandKey("leftImage"));
    }

    public String getLeftLoadingImage(){
        return Util.blankIfNull(expandKey("leftLoadingImage"));
    }

    public String getLeftLoadingImageCrop(){
        return expandKey("leftLoadingImageCrop");
    }

    public String getLeftLoadingImageGravity(){
        return expandKey("leftLoadingImageGravity");
    }

    public String getLeftPlaceHolderImage() {
        return Util.blankIfNull(expandKey("leftPlaceholderImage"));
    }

    public String getLeftPlaceholderImageCrop(){
        return expandKey("leftPlaceholderImageCrop");
    }

    public String getLeftPlaceholderImageGravity(){
        return expandKey("leftPlaceholderImageGravity");
    }

    /**
     * The width is the leftImageWidth value after scaling, and 0 is also passed through scaling.
     */
    public int getLeftImageWidth() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("leftImageWidth")));
    }

    public String getRightImage() {
        return Util.blankIfNull(expandKey("rightImage"));
    }

    public String getRightLoadingImage(){
        return Util.blankIfNull(expandKey("rightLoadingImage"));
    }

    public String getRightLoadingImageCrop(){
        return expandKey("rightLoadingImageCrop");
    }

    public String getRightLoadingImageGravity(){
        return expandKey("rightLoadingImageGravity");
    }

    public int getRightImageWidth() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("rightImageWidth")));
    }

    /**
     * Tests the raw leftImage attribute for non-zero length after Util.blankIfNull, while the
     * image getters return expanded values.
     */
    public boolean hasLeftImages() {
        return Util.blankIfNull(mAttributesMap.get("leftImage")).length() > 0;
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

    public String getDisclosureIndicatorImageCrop(){
        return Util.blankIfNull(expandKey("disclosureIndicatorImageCrop"));
    }

    public String getDisclosureIndicatorImageGravity(){
        return Util.blankIfNull(expandKey("disclosureIndicatorImageGravity"));
    }

    public String getEmptyResultText() {
        return Util.blankIfNull(expandKey("emptyResultText"));
    }

    /**
     * Returns null when expandKey returns null, so callers must handle a missing font; otherwise a
     * FontSpec is built from the string.
     */
    public FontSpec getEmptyResultFontSpec() {
        String font = expandKey("emptyResultFont");
        return font != null ? new FontSpec(font) : null;
    }

    /**
     * Appends the raw dataSource attribute to the superclass list; FavoriteListBlock overrides
     * this to return an empty list.
     */
    @Override
    public ArrayList<String> getDataSourcePaths() {
        ArrayList<String> paths = super.getDataSourcePaths();
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }

    /**
     * Existence is judged on the raw attribute, while getTopItemBlockId returns the expanded id,
     * so check this before using the id.
     */
    public boolean topItemBlockExists() {
        return !TextUtils.isEmpty(mAttributesMap.get("topItemBlock"));
    }

    public String getTopItemBlockId() {
        return expandKey("topItemBlock");
    }

    /**
     * The top item block height is scaled, and 0 is also scaled.
     */
    public int getTopItemBlockHeight() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("topItemBlockHeight")));
    }

    /**
     * The same raw check as topItemBlockExists, applied to the bottomItemBlock attribute.
     */
    public boolean bottomItemBlockExists() {
        return !TextUtils.isEmpty(mAttributesMap.get("bottomItemBlock"));
    }

    public String getBottomItemBlockId() {
        return expandKey("bottomItemBlock");
    }

    public int getBottomItemBlockHeight() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("bottomItemBlockHeight")));
    }

    /**
     * Anchoring comes from the anchorToBottom flag via Util.getBool.
     */
    public boolean isAnchorToBottom() {
        return Util.getBool(expandKey("anchorToBottom"));
    }

    /**
     * The more-item image and its crop and gravity are returned as expandKey gives them, without
     * Util.blankIfNull.
     */
    public String getMoreItemImage() {
        return expandKey("moreItemImage");
    }

    public String getMoreItemImageCrop(){
        return expandKey("moreItemImageCrop");
    }

    public String getMoreItemImageGravity(){
        return expandKey("moreItemImageGravity");
    }
}
