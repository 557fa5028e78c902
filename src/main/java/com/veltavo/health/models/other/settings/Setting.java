/*
 * Base class for view settings. It wraps a map of raw attribute strings and returns them raw,
 * blank if missing, or template-expanded through expandKey, which the subclasses' getters use. For
 * tracking it reports type "s" and its "id" attribute. It can collect data source references from
 * every attribute value, and it describes itself as its class name followed by each key="value"
 * pair.
 */
package com.veltavo.health.models.other.settings;

import com.veltavo.health.models.other.EventHandler;
import com.veltavo.health.util.Constants;
import com.veltavo.health.util.Template;
import com.veltavo.health.util.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic View setting.
 */
public class Setting extends EventHandler {
    /**
     * The map is stored as passed, not copied, so putAttribute changes are visible to any other
     * holder of the same map.
     */
    protected HashMap<String, String> attributesMap;

    public Setting(HashMap<String, String> attributesMap) {
        this.attributesMap = attributesMap;
    }

    public String getAttribute(String attrName) {
        return Util.blankIfNull(attributesMap.get(attrName));
    }

    public void putAttribute(String attrName, String attrValue) {
        attributesMap.put(attrName, attrValue);
    }

    @Override
    public String getTrackingType() {
        return "s";
    }

    @Override
    public String getTrackingID() {
        return getSettingID();
    }

    /**
     * Gets the setting ID.
     *
     * @return the setting ID
     */
    public String getSettingID() {
        return attributesMap.get("id");
    }

    /**
     * Gets the instance number.
     *
     * @return the instance number
     */
    public int getInstance() {
        // Integer.parseInt throws NumberFormatException when "instance" is missing or not an
        // integer.
        return Integer.parseInt(attributesMap.get("instance"));
    }

    /**
     * Expand key.
     *
     * @param key the key to expand
     * @return the string
     */
    protected String expandKey(String key) {
        return Template.expand(attributesMap.get(key));
    }

    public Set<String> getDataSourcePaths() {
        Set<String> paths = new HashSet<String>();
        Collection<String> values = this.attributesMap.values();
        for (String value : values) {

            // is it a data source path
            Pattern pattern = Pattern.compile(Constants.DATASOURCE_TEMPLATE_PATTERN);
            // Each match's first group is added. Because the result is a set, a path referenced in
            // several attributes appears once.
            Matcher myMatcher = pattern.matcher(value);
            while (myMatcher.find()) {
                // groupCount belongs to the pattern, not the match, so this check passes for every
                // match or for none. A pattern without exactly one group collects nothing.
                if (myMatcher.groupCount() == 1)
                    paths.add(myMatcher.group(1));
            }
        }
        return paths;
    }

    @Override
    public String getDescription() {
        String desc = this.getClass().getSimpleName();
        // Pairs appear in HashMap iteration order, which is not guaranteed to be stable.
        for (String key : this.attributesMap.keySet()) {
            desc += " " + key + "=\"" + this.attributesMap.get(key) + "\"";
        }
        return desc + super.getDescription();
    }

}
