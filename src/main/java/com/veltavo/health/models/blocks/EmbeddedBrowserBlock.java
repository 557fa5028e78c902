/*
 * Embedded browser block that exposes only its markup attribute, expanded and passed through
 * Util.blankIfNull; getSettingClass returns null.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.util.Util;

public class EmbeddedBrowserBlock extends Block {
    public String getType(){
        return Block.EMBEDDED_BROWSER;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public String getMarkUp() {
        return Util.blankIfNull(expandKey("markup"));
    }
}
