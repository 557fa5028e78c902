package com.veltavo.health.models.other.settings;

import java.util.HashMap;

/**
 * Special setting only used inside a remote query result block to indicate the settings in the
 * response.
 */
public class RemoteQuerySetting extends Setting {

    /**
     * Holds the attributes of one setting from a remote query response.
     */
    public RemoteQuerySetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    // non-API

    /**
     * Gets the image key.
     *
     * @return the image
     */
    public String getImage() {
        // These getters return expanded values without blankIfNull, so callers get whatever
        // Template.expand gives for an absent key.
        return expandKey("image");
    }

    /**
     * Gets the selectedImage key.
     *
     * @return the image
     */
    public String getSelectedImage() {
        return expandKey("selectedImage");
    }

    /**
     * Gets the name key.
     *
     * @return the name
     */
    public String getName() {

        return expandKey("name");
    }

    /**
     * Gets the value key.
     *
     * @return the value
     */
    public String getValue() {
        return expandKey( "value");
    }
    /**
     * Gets the key.
     *
     * @return the key
     */
    public String getKey() {
        return expandKey( "key");
    }

    /**
     * Gets the path.
     *
     * @return the path
     */
    public String getPath() {
        return expandKey( "path");
    }

}
