/*
 * Collects the caption and data-source behaviour shared by gallery-style blocks. Every value is
 * read from the block's attribute map, and most are template-expanded first. getDataSourcePaths
 * extends the base list with this block's own dataSource attribute.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

public abstract class AbstractGalleryBlock extends Block{
	@Override
	public Class getSettingClass() { return null; }

	/**
	 * Captions show only when the raw caption attribute is non-empty and the expanded position is
	 * not the literal "None". The caption check reads the raw value, not the expanded one.
	 */
	public boolean hasCaptions() {
		String captionText = mAttributesMap.get("caption");
		return !(captionText == null || captionText.length() == 0 || "None".equals(getCaptionPosition()));
	}

	public String getCaption() { return Util.blankIfNull(expandKey("caption")); }
	public String getCaptionPosition() { return Util.blankIfNull(expandKey(CAPTION_POSITION)); }

	public FontSpec getCaptionFontSpec() {
		String font = expandKey(CAPTION_FONT);
		return font != null ? new FontSpec(font) : null;
	}
	public int getCaptionBackgroundColor() { return Util.parseColor(expandKey(CAPTION_BACKGROUND_COLOR)); }

	public boolean tapToHideShowCaption() { return Util.getBool(expandKey("tapToHideShowCaption")); }

	@Override
	public ArrayList<String> getDataSourcePaths() {
		// Add the DataSourcePath for this Block:
		ArrayList<String> dataSource = super.getDataSourcePaths();
		// The raw, unexpanded dataSource value goes after the template references that Block
		// collected.
		dataSource.add(mAttributesMap.get("dataSource"));
		return dataSource;
	}
}
