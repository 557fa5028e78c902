/*
 * Category list block that builds DataSourcePath objects for its feed and category, and reads list
 * display options from expanded attributes.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class CategoryListBlock extends ListBlockBase {
	@Override
	public String getType() { return Block.CATEGORY_LIST; }
	@Override
	public Class getSettingClass() { return null; }

    public DataSourcePath getFeed() { return new DataSourcePath(expandKey("dataSource")); }
    public DataSourcePath getCategory() { return new DataSourcePath(expandKey("category")); }

	@Override
	public boolean hasDisclosureIndicators() { return Util.getBool(expandKey("disclosureIndicators")); }
	@Override
	public FontSpec getFontSpec() { return new FontSpec(expandKey("font")); }
}
