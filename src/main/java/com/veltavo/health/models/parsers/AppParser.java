/*
 * Builds the app model from the definition with an XmlPullParser, filling it in as elements
 * arrive. Fields hold the elements currently open (view, segment, block, setting, event list, data
 * source, table, reporting manager); startElement sets them and endElement clears them. Nesting
 * therefore decides ownership: an event belongs to the innermost open setting, block or view, and
 * to the app otherwise. Closing an app, view, block or setting binds compiled handlers for its
 * unscripted events, which requires that element's own events to be read first. Failures are
 * caught and kept in static fields, read back through hadParseError and getErrorLineNumber.
 */
package com.veltavo.health.models.parsers;

import android.util.Xml;

import com.veltavo.health.AppResource;
import com.veltavo.health.R;
import com.veltavo.health.datasource.DataSource;
import com.veltavo.health.datasource.Field;
import com.veltavo.health.datasource.PrimaryTable;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.datasource.local.LocalField;
import com.veltavo.health.datasource.local.LocalPrimaryTable;
import com.veltavo.health.datasource.remote.RemoteDataSource;
import com.veltavo.health.datasource.remote.RemoteField;
import com.veltavo.health.datasource.remote.RemotePrimaryTable;
import com.veltavo.health.datasource.remote.RemoteSecondaryTable;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.models.other.EventHandler;
import com.veltavo.health.models.other.Nav;
import com.veltavo.health.models.other.Segment;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.reporting.ReportingMgr;
import com.veltavo.health.util.Constants;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the app definition (the asset named by R.string.app_file) into the App:
 * <pre>
 * app (App attributes)
 *   event name=".." > script action=".." (or esscript type="..")
 *   nav > setting (caption, image) > event
 *   view id=".." > segment anchor="top|middle|bottom" > block type=".." id=".." > setting, event
 *   block (blocks only referenced by id)
 *   dataSource type="local|remote" id=".." > table (primary=".." for a remote secondary table) > field
 *   reporting type=".." > var (Omniture reporting data)
 * </pre>
 * Each element's attributes go into a fresh map, raw. An event the definition does not script
 * runs the compiled ESEventScripts handler it names (see EventHandler.bindEventScripts).
 */
public class AppParser {

	private static final String CLASSTAG = AppParser.class.getSimpleName();
	private static final String[] ANCHORS = { Constants.XML_VALUE_TOP, Constants.XML_VALUE_MIDDLE,
			Constants.XML_VALUE_BOTTOM };

	/**
	 * These fields are static so the last parse's outcome can be read without an AppParser. The
	 * stream overload resets both at its start.
	 */
	private static boolean sHadParseError;
	private static int sErrorLineNumber;

	private App mApp;
	private Nav mNav;
	private ESView mView;
	private Segment mSegment;
	private Block mBlock;
	private Setting mSetting;
	private String mSettingIndex;
	private ArrayList<Script> mEventScripts;
	private DataSource mDataSource;
	private PrimaryTable mTable;
	private ReportingMgr mReportingMgr;

	public static void parseXML(AppResource appResource) {
		InputStream in = null;
		try {
			in = appResource.getAssets().open(appResource.getString(R.string.app_file));
			parseXML(appResource, in);
		} catch (Exception e) {
			// Only opening the asset reaches this catch, since the stream overload catches its own
			// errors. The line number is left as it was.
			sHadParseError = true;
			LogMgr.error(CLASSTAG, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				LogMgr.error(CLASSTAG, e);
			}
		}
	}

	/**
	 * Builds the App from the definition read from the stream.
	 */
	public static void parseXML(AppResource appResource, InputStream in) {
		sHadParseError = false;
		sErrorLineNumber = 0;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			new AppParser().parse(parser, appResource);
		} catch (Exception e) {
			sHadParseError = true;
			// The line at which the pull parser stopped, e.g. at a malformed tag.
			sErrorLineNumber = parser.getLineNumber();
			LogMgr.error(CLASSTAG, e);
		}
	}

	public static boolean hadParseError() {
		return sHadParseError;
	}

	public static int getErrorLineNumber() {
		return sErrorLineNumber;
	}

	private void parse(XmlPullParser parser, AppResource appResource) throws Exception {
		// The loop starts at the current event and runs to END_DOCUMENT. Text and other event
		// types are ignored.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				// Each element gets a fresh map because model objects such as Nav and Segment keep
				// the map they are given. A reused map would be shared between them.
				HashMap<String, String> attrs = new HashMap<String, String>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				startElement(parser.getName(), attrs, appResource);
			} else if (type == XmlPullParser.END_TAG) {
				endElement(parser.getName());
			}
		}
	}

	private void startElement(String name, HashMap<String, String> attrs, AppResource appResource) throws Exception {
		if (Constants.XML_NODE_APPL.equals(name)) {
			mApp = appResource.getApp(attrs);
		} else if (Constants.XML_NODE_NAV.equals(name)) {
			mNav = mApp.getNav(attrs);
		} else if (Constants.XML_NODE_VIEW.equals(name)) {
			mView = new ESView(attrs);
			mApp.putView(mView);
		} else if (Constants.XML_NODE_SEGMENT.equals(name) && mView != null) {
			mSegment = new Segment(attrs);
			mView.putSegment(attrs.get(Constants.XML_ATTR_ANCHOR), mSegment);
		} else if (Constants.XML_NODE_BLOCK.equals(name)) {
			// Every block is registered with the app. It is also added to the segment when one is
			// open; otherwise it can be reached only by id.
			mBlock = Block.getBlockWithAttributes(attrs);
			mApp.putBlock(mBlock);
			if (mSegment != null) {
				mSegment.addBlock(mBlock);
			}
		} else if (Constants.XML_NODE_SETTING.equals(name)) {
			if (mBlock != null) {
				// The setting class must have a public constructor taking a HashMap. Otherwise
				// reflection throws and the parse stops with an error.
				Class settingClass = mBlock.getSettingClass() != null ? mBlock.getSettingClass() : Setting.class;
				mSetting = (Setting) settingClass.getConstructor(HashMap.class).newInstance(attrs);
				mBlock.addSetting(mSetting);
				// The setting's position in its block or nav, as a string, becomes the suffix for
				// its handlers: the first nav setting gets "0", binding appSwitch0.
				mSettingIndex = String.valueOf(mBlock.getSettings().size() - 1);
			} else if (mNav != null) {
				mSetting = new Setting(attrs);
				mNav.addSetting(mSetting);
				mSettingIndex = String.valueOf(mNav.getSettings().size() - 1);
			}
		} else if (Constants.XML_NODE_EVENT.equals(name)) {
			// The innermost open owner wins: setting, then block, then view, then the app.
			EventHandler owner = mSetting != null ? mSetting : mBlock != null ? mBlock : mView != null ? mView : mApp;
			String event = attrs.get(Constants.XML_ATTR_NAME);
			// Repeated event elements with the same name on one owner append to a single list.
			mEventScripts = owner.getEventMap().get(event);
			if (mEventScripts == null) {
				mEventScripts = new ArrayList<Script>();
				owner.getEventMap().put(event, mEventScripts);
			}
		} else if ((Constants.XML_NODE_SCRIPT.equals(name) || "esscript".equals(name)) && mEventScripts != null) {
			// An esscript element with a type but no action is read as that action:
			// type="view_change" becomes action "view_change".
			if (!attrs.containsKey(Constants.XML_ATTR_ACTION) && attrs.containsKey(Constants.XML_ATTR_TYPE)) {
				attrs.put(Constants.XML_ATTR_ACTION, attrs.get(Constants.XML_ATTR_TYPE));
			}
			Script script = Script.getScriptWithDict(attrs);
			// A script for which getScriptWithDict returns null is dropped.
			if (script != null) {
				mEventScripts.add(script);
			}
		} else if (Constants.XML_NODE_DATASOURCE.equals(name)) {
			// Any type other than "remote", including a missing one, makes a local data source.
			mDataSource = "remote".equals(attrs.get(Constants.XML_ATTR_TYPE))
					? new RemoteDataSource(attrs) : new LocalDataSource(attrs);
			mApp.putDataSource(mDataSource);
		} else if (Constants.XML_NODE_TABLE.equals(name) && mDataSource != null) {
			if (mDataSource instanceof LocalDataSource) {
				mTable = new LocalPrimaryTable(attrs);
				mDataSource.addPrimaryTable(mTable);
			} else if (attrs.containsKey("primary")) {
				mTable = new RemoteSecondaryTable(attrs);
				((RemoteDataSource) mDataSource).addSecondaryTable((RemoteSecondaryTable) mTable);
			} else {
				mTable = new RemotePrimaryTable(attrs);
				mDataSource.addPrimaryTable(mTable);
			}
		} else if (Constants.FIELD.equals(name) && mTable != null) {
			Field field = mDataSource instanceof LocalDataSource ? new LocalField(attrs) : new RemoteField(attrs);
			mTable.addField(field);
		} else if ("reporting".equals(name)) {
			mReportingMgr = ReportingMgr.getReportingMgr(attrs);
			TrackingMgr.getInstance().addReportingMgr(mReportingMgr);
		} else if ("var".equals(name) && mReportingMgr != null) {
			mReportingMgr.addReportingData(attrs);
		}
	}

	private void endElement(String name) {
		if (Constants.XML_NODE_APPL.equals(name)) {
			// App handlers are bound only once the whole app element, with all its events, has
			// been read.
			mApp.bindEventScripts("app", "");
		} else if (Constants.XML_NODE_NAV.equals(name)) {
			mNav = null;
		} else if (Constants.XML_NODE_VIEW.equals(name)) {
			// Rendering walks all three segments, so absent ones are supplied empty.
			for (String anchor : ANCHORS) {
				if (mView.getSegmentByAnchor(anchor) == null) {
					HashMap<String, String> attrs = new HashMap<String, String>();
					attrs.put(Constants.XML_ATTR_ANCHOR, anchor);
					mView.putSegment(anchor, new Segment(attrs));
				}
			}
			// Example: view id 4843 gives the prefix "view4843", binding handlers such as
			// view4843TimerExpiration.
			mView.bindEventScripts("view" + mView.getViewID(), "");
			mView = null;
		} else if (Constants.XML_NODE_SEGMENT.equals(name)) {
			mSegment = null;
		} else if (Constants.XML_NODE_BLOCK.equals(name)) {
			// Clearing mBlock sends later settings and events to the nav, the view or the app.
			mBlock.bindEventScripts(getBlockScriptPrefix(mBlock), "");
			mBlock = null;
		} else if (Constants.XML_NODE_SETTING.equals(name) && mSetting != null) {
			// A setting closes before its block, so mBlock is still set for block settings. Nav
			// settings use the prefix "app".
			mSetting.bindEventScripts(mBlock != null ? getBlockScriptPrefix(mBlock) : "app", mSettingIndex);
			mSetting = null;
		} else if (Constants.XML_NODE_EVENT.equals(name)) {
			mEventScripts = null;
		} else if (Constants.XML_NODE_DATASOURCE.equals(name)) {
			mDataSource = null;
		} else if (Constants.XML_NODE_TABLE.equals(name)) {
			mTable = null;
		} else if ("reporting".equals(name)) {
			mReportingMgr = null;
		}
	}

	/**
	 * "block" + kind + id, the kind being the block type with its first letter upper-cased
	 * (blockList25763, blockTextList27208), except the full-screen "video" block, whose handlers
	 * are named blockFullScreenVideo.
	 */
	private static String getBlockScriptPrefix(Block block) {
		String type = block.getType();
		// The type must be non-null and non-empty. Example: type "textList" with id 27208 gives
		// "blockTextList27208".
		String kind = Block.VIDEO.equals(type) ? "FullScreenVideo"
				: type.substring(0, 1).toUpperCase() + type.substring(1);
		return "block" + kind + block.getBlockID();
	}
}
