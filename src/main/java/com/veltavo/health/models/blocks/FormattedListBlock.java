/*
 * List block whose rows are rendered from a markup template over the feed named by dataSource,
 * with item height, disclosure indicator and separator options; it has no settings class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Template;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

public class FormattedListBlock extends Block {
    @Override
    public Class getSettingClass() {
        return null;
    }

    @Override
    public String getType() {
        return Block.FORMATTED_LIST;
    }

    public DataSourcePath getFeed() {
        return new DataSourcePath(expandKey("dataSource"));
    }

    public int getListItemHeight() {
        return Util.zeroIfNotValid(expandKey("listItemHeight"));
    }

    /**
     * Markup is read with getValueForKey and then Template.expand instead of expandKey, a path no
     * other getter in these blocks takes.
     */
    public String getMarkUp(){
        return Template.expand(getValueForKey("markup"));
    }

    public boolean hasDisclosureIndicators() {
        return Util.getBool(expandKey("disclosureIndicators"));
    }

    public String getDisclosureIndicatorImage() {
        return Util.blankIfNull(expandKey("disclosureIndicatorImage"));
    }

    //TODO: enum this?
    public int getItemSeparatorStyle() {
        // The exact, case-sensitive text None gives 0 and anything else gives 1, including a blank
        // value; for example none or NONE gives 1.
        return Util.blankIfNull(expandKey("itemSeparatorStyle")).equals("None") ? 0 : 1;
    }
    
    /**
     * Adds the raw dataSource attribute to the superclass paths.
     */
    @Override
    public ArrayList<String> getDataSourcePaths() {
        ArrayList<String> paths = super.getDataSourcePaths();
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }
}
