/*
 * Wraps a view's raw attribute map and a map of segments keyed by anchor. Some getters read
 * attributes raw, while others go through expandKey, which runs the value through Template.expand
 * and then Util.blankIfNull. Boolean and color attributes are converted through Util helpers.
 */
package com.veltavo.health.models.other;

import android.text.TextUtils;

import com.veltavo.health.util.Template;
import com.veltavo.health.util.Util;

import java.util.HashMap;

public class ESView extends EventHandler {

	private static final String REPORTING_NAME = "reportingName";

	protected HashMap<String,String> attributesMap;
	protected HashMap<String,Segment> segmentsByAnchor;

	/**
	 * Keeps the caller's map itself rather than a copy, so putAttribute writes into it and later
	 * changes by the caller are visible here.
	 */
	public ESView(HashMap<String,String> attributesMap) {
		this.attributesMap = attributesMap;
		this.segmentsByAnchor = new HashMap<>();
	}

	public String getAttribute(String attrName) {
		return attributesMap.get(attrName);
	}

	public void putAttribute(String attrName, String attrValue) {
		attributesMap.put(attrName, attrValue);
	}

	@Override
	public String getTrackingType() {
		return "v";
	}

	@Override
	public String getTrackingID() {
		return getViewID();
	}

	public String getName() {
		return attributesMap.get("name");
	}

	public String getViewID() {
		return attributesMap.get("id");
	}

	public boolean isLandscape() {
		return Util.getBool(attributesMap.get("landscape"));
	}

	public String getBackgroundImage() {
		return expandKey("backgroundImage");
	}

	public String getBackgroundImageCrop() {
		return expandKey("backgroundImageCrop");
	}

	public String getBackgroundImageGravity() {
		return expandKey("backgroundImageGravity");
	}

	public int getFillColor() {
		return Util.parseColor(attributesMap.get("fillColor"));
	}

	/**
	 * A missing or empty reportingName falls back to the raw name attribute, and only a set value
	 * is template-expanded.
	 */
	public String getReportingName() {
		String reportingName = attributesMap.get(REPORTING_NAME);
		if(TextUtils.isEmpty(reportingName)) {
			reportingName = getName();
		} else {
			reportingName = Util.blankIfNull(Template.expand(reportingName));
		}
		return reportingName;
	}

	protected String expandKey(String key) {
		return Util.blankIfNull(Template.expand(attributesMap.get(key)));
	}

	public boolean isShowAppNav() {
		return Util.getBool(attributesMap.get("showNav"));
	}

	public Segment getSegmentByAnchor(String key) {
		return segmentsByAnchor.get(key);
	}

	/**
	 * A second segment put under the same anchor replaces the first.
	 */
	public void putSegment(String key, Segment segment) {
		segmentsByAnchor.put(key, segment);
	}

	public boolean usesGpsUpdates() {
		return Util.getBool(expandKey("usesGpsUpdates"));
	}

	/**
	 * Returns true unless the expanded statusBar value is exactly "none", compared
	 * case-sensitively.
	 */
	public boolean showStatusBar() {
		String style = expandKey("statusBar");
		return style == null || !style.equals("none");
	}

	public boolean isSearchEnabled() {
		return Util.getBool(expandKey("enableSearch"));
	}

	public boolean userCanCancel() {
		return Util.getBool(expandKey("userCanCancel"));
	}

	/**
	 * Lists every attribute in HashMap order, then the superclass description, then each segment
	 * on its own line indented by two spaces.
	 */
	@Override
	public String getDescription() {
		String desc = getClass().getSimpleName();
		for (String key : attributesMap.keySet()) {
			desc += " " + key + "=\"" + attributesMap.get(key) + "\"";
		}
		desc += super.getDescription();
		for (String key : segmentsByAnchor.keySet()) {
			desc += "\n  " + segmentsByAnchor.get(key).getDescription();
		}
		return desc;
	}
}
