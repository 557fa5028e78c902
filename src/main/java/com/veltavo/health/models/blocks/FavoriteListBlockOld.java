/*
 * Older favorite list block on ListBlockBase that reads its feed from the dataSource attribute and
 * overrides the headline, disclosure and font lookups; it has no settings class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

public class FavoriteListBlockOld extends ListBlockBase {
    @Override
    public String getType() {
        return Block.FAVORITE_LIST_OLD;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public DataSourcePath getFeed() {
        return new DataSourcePath(expandKey("dataSource"));
    }

    /**
     * The headline attribute is parsed as a DataSourcePath and only its column part is returned,
     * after Util.blankIfNull.
     */
    @Override
    public String getHeadline() {
        return Util.blankIfNull(new DataSourcePath(expandKey("headline")).getColumn());
    }

    @Override
    public boolean hasDisclosureIndicators() {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    @Override
    public FontSpec getFontSpec() {
        return new FontSpec(expandKey("font"));
    }

    /**
     * Adds the raw, unexpanded dataSource attribute to the superclass list, so the recorded path
     * is the configured text rather than its expansion.
     */
    @Override
    public ArrayList<String> getDataSourcePaths() {
        ArrayList<String> paths = super.getDataSourcePaths();
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }
}
