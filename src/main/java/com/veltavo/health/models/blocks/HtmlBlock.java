/*
 * HTML block that supplies markup, a navigation data source, a player URL and a zoom flag, with no
 * settings class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class HtmlBlock extends Block {
    @Override
    public String getType() {
        return Block.HTML;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public String getMarkUp() {
        return Util.blankIfNull(expandKey("markup"));
    }

    public DataSourcePath getNavigationDataSource() {
        return new DataSourcePath(expandKey("navigationDataSource"));
    }

    /**
     * Returned without Util.blankIfNull, unlike getMarkUp, so callers get the expandKey result as
     * it is.
     */
    public String getPlayerURL() {
        return expandKey("playerUrlKey");
    }

    /**
     * Zoom is read from the scaleToFit attribute, not from a key named for zoom.
     */
    public boolean enableZoom() {
        return Util.getBool(expandKey("scaleToFit"));
    }
}
