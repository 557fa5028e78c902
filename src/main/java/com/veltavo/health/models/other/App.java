/*
 * Holds app-wide settings read from one attribute map, plus lookup tables of data sources, blocks
 * and views keyed by their own IDs. The constructor routes each recognised attribute into a field
 * and ignores any other key. The focus and selection colors each also produce a brighter "center"
 * color through getGradientColor. Nav is built on the first getNav(map) call and reused after
 * that. getDescription reads nav, so it needs that call to have run first.
 */
package com.veltavo.health.models.other;

import android.graphics.Color;
import android.text.TextUtils;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.util.Util;

import java.util.Collection;
import java.util.HashMap;

public class App extends EventHandler {

	private static final String CLASSTAG = App.class.getSimpleName();
	/**
	 * getMapApiKey returns this constant in place of the configured androidMapKey whenever the
	 * build is ad hoc.
	 */
	private static final String MAP_API_KEY_DEBUG = "YOUR_DEBUG_MAP_API_KEY";
	/**
	 * Public so other code can use the same key; setAttributes matches it case-sensitively.
	 */
	public static final String UPDATE_NOTIFICATION_POSITION = "updateNoticePosition";

	private String version;
	private String xmlVersion;
	private boolean hideStatusBar;
	private boolean hideSettingsMenu;
	private boolean menuNavigation;
	private int mUpdateNoticePos;
	/**
	 * These defaults stay in place until a non-empty selectionColor or focusColor attribute
	 * replaces them. Each center value is the brighter partner of the color above it.
	 */
	private int mSelectedColor = Color.parseColor("#FFAE00");
	private int mSelectedCenterColor = Color.parseColor("#FFC700");
	private int mFocusColor = Color.parseColor("#FF6C00");
	private int mFocusCenterColor = Color.parseColor("#FF9000");
	/**
	 * Becomes true only when a non-empty focusColor or selectionColor attribute is read.
	 */
	private boolean mHasRowColor = false;
	private String mMapApiKey;
	private String mRhythmLaunchId;
	/**
	 * Stays 0 when no akamaiUrlWindow attribute is given at all.
	 */
	private long mAkamaiAuthWindow;
	private String mAkamaiSalt;
	private String reportingDomain;
	private boolean mRequestTestAds;

	private Nav nav;

	private String name;
	private String appID;
	private String bundleIdentifier;
	private String build;

	/**
	 * Each map is keyed by the object's own ID, so a second put with the same ID replaces the
	 * first.
	 */
	private HashMap<String,DataSource> dataSourcesByID = new HashMap<>();
	private HashMap<String,Block> blocksByID = new HashMap<>();
	private HashMap<String,ESView> viewsByID = new HashMap<>();
	/**
	 * Maps a view name to its view ID and is filled together with viewsByID in putView.
	 */
	private HashMap<String,String> viewIdByName = new HashMap<>();



	public App() {
	}

	public App(HashMap<String,String> attributesMap) {
		this();
		if (attributesMap != null) {
			setAttributes(attributesMap);
		}
	}

	/**
	 * The keys from "version" through "reportingDomain" match in any case, and all later keys must
	 * match exactly, so "hidesettingsmenu" is ignored. When a key repeats with a different case,
	 * HashMap iteration order decides which value is kept.
	 */
	private void setAttributes(HashMap<String, String> attributesMap) {
		for (String attrName : attributesMap.keySet()) {
			String attrValue = attributesMap.get(attrName);
			if ("version".equalsIgnoreCase(attrName)) {
				version = attrValue;
			} else if ("build".equalsIgnoreCase(attrName)) {
				build = attrValue;
			} else if ("xv".equalsIgnoreCase(attrName)) {
				xmlVersion = attrValue;
			} else if ("name".equalsIgnoreCase(attrName)) {
				name = attrValue;
			} else if ("id".equalsIgnoreCase(attrName)) {
				appID = attrValue;
			} else if ("hideStatusBar".equalsIgnoreCase(attrName)) {
				hideStatusBar = Util.getBool(attrValue);
			} else if ("androidMapKey".equalsIgnoreCase(attrName)) {
				mMapApiKey = attrValue;
			} else if ("reportingDomain".equalsIgnoreCase(attrName)) {
				reportingDomain = attrValue;
			} else if ("hideSettingsMenu".equals(attrName)) {
				hideSettingsMenu = Util.getBool(attrValue);
			} else if ("menuNavigation".equals(attrName)) {
				menuNavigation = Util.getBool(attrValue);
			} else if (UPDATE_NOTIFICATION_POSITION.equals(attrName)) {
				mUpdateNoticePos = Util.zeroIfNotValid(attrValue);
			} else if ("focusColor".equals(attrName)) {
				// Color.parseColor throws IllegalArgumentException on a malformed value, and that
				// escapes the constructor. Either color attribute sets hasRowColor. Of
				// "#RRGGBBAA" only "#RRGGBB" is kept.
				if (!TextUtils.isEmpty(attrValue)) {
					String color = attrValue;
					if (attrValue.length() > 7) {
						color = attrValue.substring(0, 7);
					}
					mFocusColor = Color.parseColor(color);
					mFocusCenterColor = getGradientColor(color);
					mHasRowColor = true;
				}
			} else if ("selectionColor".equals(attrName)) {
				if (!TextUtils.isEmpty(attrValue)) {
					if (attrValue.length() > 7) {
						attrValue = attrValue.substring(0, 7);
					}
					mSelectedColor = Color.parseColor(attrValue);
					mSelectedCenterColor = getGradientColor(attrValue);
					mHasRowColor = true;
				}
			} else if ("akamaiUrlWindow".equals(attrName)) {
				// isDigitsOnly rejects a sign or decimal point, so "-5" or "1.5" falls back to
				// 600. A digit string beyond long range still makes parseLong throw
				// NumberFormatException.
				if (!TextUtils.isEmpty(attrValue) && TextUtils.isDigitsOnly(attrValue)) {
					mAkamaiAuthWindow = Long.parseLong(attrValue);
				} else {
					mAkamaiAuthWindow = 600L;
				}
			} else if ("akamaiUrlSalt".equals(attrName)) {
				mAkamaiSalt = attrValue;
			} else if ("rhythmLaunchId".equals(attrName)) {
				mRhythmLaunchId = attrValue;
			} else if ("requestTestAds".equals(attrName)) {
				mRequestTestAds = Util.getBool(attrValue);
			}
		}
	}

	public boolean hasRowColor() {
		return mHasRowColor;
	}

	/**
	 * Needs "#RRGGBB" with at least 7 characters, or substring throws. It scales each channel by
	 * 1.25, truncates the result and pads it to two hex digits. For example, "#FFAE00" gives
	 * FF→318→"FF", AE (174)→217→"d9" and 00→"00", so the result is #FFD900.
	 */
	private int getGradientColor(String hexColor) {
		double factor = 1.25d;
		int r = new Double(Integer.parseInt(hexColor.substring(1, 3), 16) * factor).intValue();
		int g = new Double(Integer.parseInt(hexColor.substring(3, 5), 16) * factor).intValue();
		int b = new Double(Integer.parseInt(hexColor.substring(5, 7), 16) * factor).intValue();
		String rs = Integer.toHexString(r);
		String gs = Integer.toHexString(g);
		String bs = Integer.toHexString(b);
		// A channel below 16 prints as a single hex digit, for example 10*1.25=12 gives "c", which
		// becomes "0c".
		if (rs.length() == 1) {
			rs = "0" + rs;
		}
		if (gs.length() == 1) {
			gs = "0" + gs;
		}
		if (bs.length() == 1) {
			bs = "0" + bs;
		}
		// Scaling can pass 0xFF, up to 318 = 0x13E. Such a channel is clamped to "FF".
		if (rs.length() == 3) {
			rs = "FF";
		}
		if (gs.length() == 3) {
			gs = "FF";
		}
		if (bs.length() == 3) {
			bs = "FF";
		}
		return Color.parseColor("#" + rs + gs + bs);
	}

	/**
	 * Returns null until getNav(map) has run.
	 */
	public Nav getNav() {
		return nav;
	}

	/**
	 * Only the first call uses its map; every later call returns the existing Nav and ignores its
	 * argument.
	 */
	public Nav getNav(HashMap<String,String> attributesMap) {
		if (nav == null) {
			nav = new Nav(attributesMap);
		}
		return nav;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReportingDomain() {
		return reportingDomain;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getBundleIdentifier() {
		return bundleIdentifier;
	}

	public void setBundleIdentifier(String bundleIdentifier) {
		this.bundleIdentifier = bundleIdentifier;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getXv() {
		return xmlVersion;
	}

	public void setXv(String xv) {
		this.xmlVersion = xv;
	}

	public String getMapApiKey() {
		if (AppResource.getInstance().isAdHocBuild()) {
			return MAP_API_KEY_DEBUG;
		}
		return mMapApiKey;
	}

	public void setMapApiKey(String mapApiKey) {
		this.mMapApiKey = mapApiKey;
	}

	public boolean isHideStatusBar() {
		return hideStatusBar;
	}

	public boolean isHideSettingsMenu() {
		return hideSettingsMenu;
	}

	public boolean isMenuNavEnabled() {
		return menuNavigation;
	}

	public int getUpdateNoticePos() {
		return mUpdateNoticePos;
	}

	public void putBlock(Block block) {
		blocksByID.put(block.getBlockID(), block);
	}

	public Block getBlockByBlockID(String blockID) {
		return blocksByID.get(blockID);
	}

	/**
	 * Returns the live values view of the map, so blocks added later appear in it and removing
	 * through it removes them from this App.
	 */
	public Collection<Block> getBlocksByIdList() {
		return blocksByID.values();
	}

	/**
	 * When two views share a name, viewIdByName keeps the ID of the one put last.
	 */
	public void putView(ESView view) {
		viewsByID.put(view.getViewID(), view);
		viewIdByName.put(view.getName(), view.getViewID());
	}

	public ESView getViewByViewID(String viewID) {
		return viewsByID.get(viewID);
	}

	public String getViewIdByViewName(String viewName) {
		return viewIdByName.get(viewName);
	}

	public void putDataSource(DataSource dataSource) {
		dataSourcesByID.put(dataSource.getDataSourceID(), dataSource);
	}

	/**
	 * Returns the backing map itself, so any change a caller makes alters this App's data sources.
	 */
	public HashMap<String,DataSource> getDataSources() {
		return dataSourcesByID;
	}

	public DataSource getDataSourceByDataSourceID(String dataSourceID) {
		return dataSourcesByID.get(dataSourceID);
	}

	public int getSelectedColor() {
		return mSelectedColor;
	}

	public int getSelectedCenterColor() {
		return mSelectedCenterColor;
	}

	public int getFocusColor() {
		return mFocusColor;
	}

	public int getFocusCenterColor() {
		return mFocusCenterColor;
	}

	public String getAkamaiSalt() {
		return mAkamaiSalt;
	}

	public long getAkamaiAuthWindow() {
		return mAkamaiAuthWindow;
	}

	public String getRhythmLaunchId() {
		return mRhythmLaunchId;
	}

	@Override
	public String getDescription() {
		// Builds a multi-line dump: the app's own fields, the superclass description, nav, and
		// then each data source name and each block and view description on its own line. The
		// order within each map follows HashMap iteration and is not defined.
		String desc = CLASSTAG +
				" id=\"" + appID + "\"" +
				" version=\"" + version + "\"" +
				" name=\"" + name + "\"" +
				" hidestatusbar=\"" + hideStatusBar;
		desc += super.getDescription();
		desc += nav.getDescription();
		for (DataSource dataSource : dataSourcesByID.values()) {
			desc += "\n" + dataSource.getName();
		}
		for (String key : blocksByID.keySet()) {
			desc += "\n" + blocksByID.get(key).getDescription();
		}
		for (String key : viewsByID.keySet()) {
			desc += "\n" + viewsByID.get(key).getDescription();
		}
		return desc;
	}

	@Override
	public String getTrackingID() {
		// The tracking ID is the fixed "a", and getTrackingType supplies appID.
		return "a";
	}

	@Override
	public String getTrackingType() {
		return appID;
	}

	public void setRequestTestAds(boolean requestTestAds) {
		this.mRequestTestAds = requestTestAds;
	}

	public boolean isRequestTestAds() {
		return mRequestTestAds;
	}
}
