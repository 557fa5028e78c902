/*
 * Map configuration: a center and minimum visible miles, an optional GPS location with label and
 * detail, an optional single marker, and points of interest from a separate data source with their
 * field keys and visible-count bounds; it has no settings class. Numeric values are parsed on each
 * call by Util.zeroFloatIfNotValid or Util.zeroIfNotValid, and poiDataSource is the only path that
 * getDataSourcePaths adds.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

public class MapBlock extends Block {
    @Override
    public Class getSettingClass() {
        return null;
    }

    @Override
    public String getType() {
        return Block.MAP;
    }

    /**
     * Latitude, longitude and miles are floats from Util.zeroFloatIfNotValid and are not scaled.
     */
    public float getCenterLatitude() {
        return Util.zeroFloatIfNotValid(expandKey("centerLatitude"));
    }

    public float getCenterLongitude() {
        return Util.zeroFloatIfNotValid(expandKey("centerLongitude"));
    }

    public float getMinimumVisibleMiles() {
        return Util.zeroFloatIfNotValid(expandKey("minimumVisibleMiles"));
    }

    public boolean getShowsGpsLocation() {
        return Util.getBool(expandKey("showGpsLocation"));
    }

    /**
     * GPS label and detail are returned without Util.blankIfNull, unlike the marker and POI
     * strings.
     */
    public String getGpsLabel() {
        return expandKey("gpsLabel");
    }

    public String getGpsDetail() {
        return expandKey("gpsDetail");
    }

    public boolean getShowsMarker() {
        return Util.getBool(expandKey("showMarker"));
    }

    public float getMarkerLatitude() {
        return Util.zeroFloatIfNotValid(expandKey("markerLatitude"));
    }

    public float getMarkerLongitude() {
        return Util.zeroFloatIfNotValid(expandKey("markerLongitude"));
    }

    public String getMarkerLabel() {
        return Util.blankIfNull(expandKey("markerLabel"));
    }

    public String getMarkerDetail() {
        return Util.blankIfNull(expandKey("markerDetail"));
    }

    public String getMarkerImage() {
        return Util.blankIfNull(expandKey("markerImage"));
    }

    /**
     * The flag and count keys are spelled showPoIs, minimumVisiblePoIs and maximumVisiblePoIs,
     * which differ from the method names.
     */
    public boolean getShowsPOIs() {
        return Util.getBool(expandKey("showPoIs"));
    }

    public int getMinimumVisiblePOIs() {
        return Util.zeroIfNotValid(expandKey("minimumVisiblePoIs"));
    }

    public int getMaximumVisiblePOIs() {
        return Util.zeroIfNotValid(expandKey("maximumVisiblePoIs"));
    }

    public DataSourcePath getPoiDataSource() {
        return new DataSourcePath(expandKey("poiDataSource"));
    }

    /**
     * POI latitude and longitude are returned as strings, not parsed like the marker coordinates.
     */
    public String getPoiLatitude() {
        return Util.blankIfNull(expandKey("poiLatitude"));
    }

    public String getPoiLongitude() {
        return Util.blankIfNull(expandKey("poiLongitude"));
    }

    public String getPoiLabel() {
        return Util.blankIfNull(expandKey("poiLabel"));
    }

    public String getPoiDetail() {
        return Util.blankIfNull(expandKey("poiDetail"));
    }

    public String getPoiImage() {
        return Util.blankIfNull(expandKey("poiImage"));
    }

    /**
     * Reports the raw poiDataSource attribute, the one feed this block reads.
     */
    @Override
    public ArrayList<String> getDataSourcePaths() {
        ArrayList<String> paths = super.getDataSourcePaths();
        paths.add(mAttributesMap.get("poiDataSource"));
        return paths;
    }
}
