/*
 * Favorite list variant of ListBlock that keeps ListSetting and all inherited list getters.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.settings.ListSetting;

import java.util.ArrayList;

public class FavoriteListBlock extends ListBlock {
    @Override
    public String getType() {
        return Block.FAVORITE_LIST;
    }

    @Override
    public Class getSettingClass() {
        return ListSetting.class;
    }

    /**
     * Builds a fresh empty list, so neither the superclass paths nor the dataSource attribute are
     * reported.
     */
    @Override
    public ArrayList<String> getDataSourcePaths() {
        return new ArrayList<>();
    }
}
