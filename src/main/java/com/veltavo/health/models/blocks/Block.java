/*
 * Base model for layout blocks: each block wraps a string attribute map, read mostly through
 * expandKey, and a list of settings. A static initializer loads each class named in blockNames by
 * reflection, asks a throwaway instance for its getType, and registers the class under that
 * string. getBlockWithAttributes then looks up the "type" attribute, builds a blank instance and
 * attaches the given map, falling back to UnimplementedBlock. The accessors turn attributes into
 * colors, scaled pixel sizes and flags. getDataSourcePaths gathers data-source references from the
 * attribute values and the settings.
 */
package com.veltavo.health.models.blocks;

import android.view.ViewGroup;

import com.veltavo.health.AppResource;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.EventHandler;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.util.Constants;
import com.veltavo.health.util.Template;
import com.veltavo.health.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Block extends EventHandler {
	/**
	 * Holds raw, unexpanded values keyed by attribute name. The factory swaps in the caller's map
	 * by reference, so putAttribute writes into that same map.
	 */
	protected HashMap<String, String> mAttributesMap = new HashMap<String, String>();
	protected LinkedList<Setting> mSettings;
	/**
	 * Stays null until setParentContainerBlockId is called.
	 */
	private String mParentContainerBlockId;
	private boolean mIsMiddleBlock;

	/**
	 * Keeps the given map without copying it, and starts with an empty settings list.
	 */
	public Block(HashMap<String, String> attrMap) {
		this.mAttributesMap = attrMap;
		this.mSettings = new LinkedList<Setting>();
	}

	public Block() {
		this(new HashMap<String, String>());
	}

	// Information about the Block that can be used to configure it in your layout:
	public String getAttribute(String key) { return expandKey(key); }
	/**
	 * Stores the value raw; template expansion happens only when it is read through expandKey.
	 */
	public void putAttribute(String key, String val) { mAttributesMap.put(key,val); }

	public LinkedList<Setting> getSettings() { return mSettings; }
	public void addSetting(Setting setting) { mSettings.add(setting); }
	/**
	 * Subclasses return the Setting subclass used for their child settings, or null when they take
	 * none.
	 */
	public abstract Class getSettingClass();

	@Override
	public String getTrackingType() { return "b"; }
	@Override
	public String getTrackingID() { return getBlockID(); }

	/**
	 * Reads the raw map, so an id written as a template is returned unexpanded.
	 */
	public String getBlockID() { return Util.blankIfNull(mAttributesMap.get("id")); }
	public String getName() { return Util.blankIfNull(mAttributesMap.get("name")); }
	public abstract String getType();

	public int getRowBackgroundColor() { return Util.parseColor(expandKey("rowBackgroundColor")); }

	// Background image on this Block
	public String getBackgroundImage() { return expandKey("backgroundImage"); }
	public String getBackgroundImageCrop() { return Util.blankIfNull(expandKey("backgroundImageCrop")); }
	public String getBackgroundImageGravity() { return Util.blankIfNull(expandKey("backgroundImageGravity")); }

	/**
	 * Null or any length other than 9 gives false.
	 */
	public boolean hasAlphaFillColor() { // Whether the color string has 9 characters (includes alpha)
		String colorString = expandKey("fillColor");
		return colorString == null || colorString.length() != 9 ? false : true;
	}

	/**
	 * A 9-character value is rewritten to alpha-first form before parsing; any other value is
	 * parsed as given.
	 */
	public int getFillColor() {
		String colorString = expandKey("fillColor");
		// A trailing alpha is moved to the front, blended halfway toward opaque
		StringBuilder newColorString = null;
		if (colorString != null && colorString.length() == 9) {
			newColorString = new StringBuilder(colorString);
			// Worked example: "#11223380" has trailing alpha 0x80 = 128, so (128 + 255) / 2 = 191
			// = "bf". This gives "#bf11223380", and the delete leaves "#bf112233". The blended
			// value is at least 127, so it always has two hex digits and the delete range stays
			// valid.
			newColorString.insert(1,
					Integer.toHexString((Integer.parseInt(newColorString.substring(7),16) + 0xFF) / 2)
			);
			newColorString.delete(9, 11);
		}
		return newColorString == null
				? Util.parseColor(colorString)
				: Util.parseColor(newColorString.toString());
	}

	public int getHeight() { return getHeight(true); }
	/**
	 * Percent heights scale the screen height from AppResource and ignore isScaled. For example,
	 * "50%" on an 800-pixel screen gives 50 * 800 / 100 = 400. A non-numeric prefix before the %
	 * makes the BigDecimal constructor throw NumberFormatException.
	 */
	protected int getHeight(boolean isScaled) {
		String heightAr = expandKey("height");
		if (heightAr != null && heightAr.endsWith("%")) { // doing a percent
			BigDecimal percentAmt = new BigDecimal(heightAr.substring(0,heightAr.length()-1));
			return percentAmt
					.multiply(new BigDecimal(AppResource.getInstance().getHeight()))
					.divide(new BigDecimal(100))
					.intValue();
		} else {
			// Plain numbers go through Util.zeroIfNotValid and are then converted by
			// getScaledDimension unless isScaled is false.
			return isScaled
					? AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(heightAr))
					: Util.zeroIfNotValid(heightAr);
		}
	}
	public int getDefaultHeight() { // 100dp default, or wrap content when flexible
		return Util.getBool(expandKey("flexibleHeight"))
				? ViewGroup.LayoutParams.WRAP_CONTENT
				: AppResource.getInstance().getScaledDimension(100);
	}

	/**
	 * The DataSourcePath wraps whatever expansion returns, including when the attribute is absent.
	 */
	public DataSourcePath getNavigationDatasource() {
		return new DataSourcePath(expandKey("navigationDataSource"));
	}
	public boolean allowsNavigation() { return Util.getBool(expandKey("allowNavigation")); }

	/**
	 * Unlike getAttribute, this reads the raw value without template expansion and returns blank
	 * when the key is missing.
	 */
	public String getValueForKey(String key) {
		return Util.blankIfNull(mAttributesMap.get(key));
	}

	/**
	 * A missing key passes null into Template.expand. Getters that need a non-null string wrap the
	 * result in Util.blankIfNull.
	 */
	protected String expandKey(String key) {
		return Template.expand(mAttributesMap.get(key));
	}

	/**
	 * For example, name "header" and field "text" give "header.text".
	 */
	public String flashKeyWithName(String field) { return getName() + "." + field; }


	// Map of block type strings to block classes (dynamically constructed)
	public static HashMap<String, Class> mBlockClassesByType = new HashMap<String, Class>();

	private static final String CLASSTAG = Block.class.getSimpleName();
	/**
	 * A format template: "TextBlock" becomes "com.veltavo.health.models.blocks.TextBlock".
	 */
	private static final String BLOCK_PKG = "com.veltavo.health.models.blocks.%s";
	/**
	 * Simple class names tried at class-load time. If two classes report the same type, the later
	 * entry overwrites the earlier one in the registry.
	 */
	final static String[] blockNames = new String[] {
			"ActionSheetBlock",
			"AdMarvelAdBlock",
			"ButtonRowBlock",
			"CarouselBlock",
			"CategoryListBlock",
			"ChatCommentBlock",
			"ChatDisplayBlock",
			"CompositeImageBlock",
			"CoverFlowBlock",
			"ContainerBlock",
			"DateBarBlock",
			"DatabaseImageBlock",
			"DialogBlock",
			"EmbeddedBrowserBlock",
			"EmptyBlock",
			"FavoriteListBlock",
			"FavoriteListBlockOld",
			"FormInputBlock",
			"FormattedListBlock",
			"GoogleAdBlock",
			"HeadlineListBlock",
			"HorizontalPanelBlock",
			"HtmlBlock",
			"ImageBlock",
			"ImageGalleryBlock",
			"JumptapAdBlock",
			"ListBlock",
			"LocationsListBlock",
			"MapBlock",
			"MultiPanelBlock",
			"NBCChatCommentBlock",
			"NBCLoginBlock",
			"PickerBlock",
			"RemoteQueryBlock",
			"RhythmAdBlock",
			"SearchBarBlock",
			"SlotMachineBlock",
			"TabBarBlock",
			"TabbedContainerBlock",
			"TabsBlock",
			"TextBlock",
			"TextInputBlock",
			"TextListBlock",
			"ThumbnailsBlock",
			"TitleBarBlock",
			"ToDoListBlock",
			"ToolBarBlock",
			"UStreamVideoBlock",
			"VerticalPanelBlock",
			"VerticalSizerBlock",
			"VideoBlock",
			"VideoEmbeddedBlock"
	};
	static { // registers each available block class under its type string
		Block newBlock;
		for (int idx = 0, cnt = blockNames.length; idx < cnt; ++idx) {
			try {
				Class blockClazz = Class.forName(String.format(BLOCK_PKG, blockNames[idx]));
				// Needs a public no-argument constructor. The instance is used only to read its
				// type string.
				newBlock = (Block)blockClazz.newInstance();
				String blockType = newBlock.getType();
				// The registry key is the getType result, not the class name; for example,
				// ActionSheetBlock registers under "actionSheet".
				mBlockClassesByType.put(blockType, blockClazz);
			} catch (Exception e) {
				// A name whose class is missing or fails to instantiate is skipped. It is logged
				// only on ad hoc builds.
				if (AppResource.getInstance().isAdHocBuild()) {
					LogMgr.info(CLASSTAG, String.format("Block Class unavailable: %s", blockNames[idx]));
				}
			}
		}
	}

	/**
	 * The created block keeps this one-entry map as its attributes, so only "type" is set.
	 */
	public static Block getBlockWithType(String blockType) {
		HashMap<String, String> typeAsMap = new HashMap<String, String>();
		typeAsMap.put("type", blockType);
		return getBlockWithAttributes(typeAsMap);
	}

	/**
	 * A missing or unregistered type, or a failed instantiation, yields an UnimplementedBlock.
	 */
	public static Block getBlockWithAttributes(HashMap<String, String> attributes) {
		Block blockBdr = null;
		Class blockClazz;
		// Instantiate the appropriate Block with an Attributes map, or return UnimplementedBlock
		// if unspecified.
		blockClazz = mBlockClassesByType.get(attributes.get("type"));
		if (blockClazz != null) {
			try { // Create a blank Block
				blockBdr = (Block)blockClazz.newInstance();
			} catch (Exception e) {
				LogMgr.error(CLASSTAG, e);
			}
		}
		if (blockBdr == null) {
			blockBdr = new UnimplementedBlock();
		}
		// Replaces the empty map from the default constructor with the caller's map itself, so
		// changes made through either side are shared.
		blockBdr.mAttributesMap = attributes;
		return blockBdr;
	}

	/*** BLOCK TYPE STRINGS (ALL UI SPECIFIC BLOCK TYPES) ***
	 * These are the strings associated with each respective block when it is defined in a layout.
	 */
	public static final String EMPTY = "empty";
	public static final String TEXT = "text";
	public static final String IMAGE = "image";
	public static final String VIDEO = "video";
	public static final String VIDEO_EMBEDDED = "video2";
	public static final String BUTTON_ROW = "buttonRow";
	public static final String LIST = "list";
	public static final String FORMATTED_LIST = "formattedList";
	public static final String TEXT_LIST = "textList";
	public static final String MAP = "map";
	public static final String HTML = "html";
	public static final String TEXT_INPUT = "textInput";
	public static final String THUMBNAILS = "thumbnails";
	public static final String MULTI_PANEL = "multiPanel";
	public static final String SEARCH_BAR = "searchBar";
	public static final String TABS = "tabs";
	public static final String TABBAR = "tabBar";
	public static final String HORIZONTAL_PANEL = "horizontalPanel";
	/**
	 * The layout string "blockList" differs from the constant's name.
	 */
	public static final String VERTICAL_PANEL = "blockList";
	public static final String TO_DO_LIST = "toDoList";
	public static final String TITLE_BAR = "titleBar";
	public static final String DATE_BAR = "dateBar";
	public static final String FORM_INPUT = "formInput";
	public static final String CHAT_COMMENT = "chatComment";
	public static final String CHAT_DISPLAY = "chatDisplay";
	public static final String LOCATIONS_LIST = "locationsList";
	/**
	 * The current favorites list uses "favoritesList2", while "favoritesList" stays with the old
	 * block.
	 */
	public static final String FAVORITE_LIST = "favoritesList2";
	public static final String FAVORITE_LIST_OLD = "favoritesList";
	public static final String HEADLINE_LIST = "headlineList";
	public static final String CATEGORY_LIST = "categoryList";
	public static final String CAROUSEL = "carousel";
	public static final String COVER_FLOW = "carousel3D";
	public static final String IMAGEGALLERY = "imageGallery";
	public static final String ACTION_SHEET = "actionSheet";
	public static final String PICKER = "picker";
	public static final String DIALOG = "dialog";
	public static final String RHYTHM_AD = "rhythmAd";
	public static final String GOOGLE_AD = "googleAd";
	public static final String JUMPTAP_AD = "jumptapAd";
	public static final String AD_MARVEL_AD = "adMarvelAd";
	public static final String DATABASE_IMAGE = "databaseImage";
	public static final String COMPOSITE_IMAGE = "compositeImage";
	public static final String USTREAM = "uStreamVideo";
	public static final String TOOLBAR = "toolbar";
	public static final String EMBEDDED_BROWSER = "embeddedBrowser";
	public static final String REMOTE_QUERY = "remoteQuery";
	public static final String NBC_LOGIN = "nbcLogin";
	public static final String NBC_CHAT_COMMENT = "nbcChatComment";
	public static final String TABBED_CONTAINER = "tabbedContainer";
	public static final String SLOT = "slotMachine";
	public static final String VERTICAL_SIZER = "verticalSizer";
	public static final String CONTAINER = "container";
	public static final String IMAGEGALLERY_INTERSTITIAL = "ImageGalleryInterstitial";
	public static final String IMAGEGALLERY_RHYTHM = "ImageGalleryRhythm";

	public static final String UNIMPLEMENTED = "unimplemented";

	// Caption attributes
	protected static final String CAPTION_BACKGROUND_COLOR = "captionBackgroundColor";
	protected static final String CAPTION_POSITION = "captionPosition";
	protected static final String CAPTION_FONT = "captionFont"; // Font spec

	public ArrayList<String> getDataSourcePaths() {
		// The set removes duplicate paths, so the returned list has no set order.
		Set<String> datasourceSet = new HashSet<String>();
		Iterator<String> blockAttrStr = mAttributesMap.values().iterator();
		String value;
		while (blockAttrStr.hasNext()) {
			value = blockAttrStr.next();
			// Collects "[[ds:...]]" references from attribute values
			Pattern dataSourcePattern = Pattern.compile(Constants.DATASOURCE_TEMPLATE_PATTERN);
			Matcher myMatcher = dataSourcePattern.matcher(value);
			while (myMatcher.find()) {
				// groupCount describes the pattern, not the match, so either every match
				// contributes group 1 or none does.
				if (myMatcher.groupCount() == 1) {
					datasourceSet.add(myMatcher.group(1));
				}
			}
		}
		// Paths reported by each setting are merged into the same set.
		for (Setting curSetting : getSettings()) {
			datasourceSet.addAll(curSetting.getDataSourcePaths());
		}
		return new ArrayList<String>(datasourceSet);
	}

	public boolean showsDataLoadingIndicator() {
		return Util.getBool(expandKey("showDataLoadingIndicator"));
	}

	public boolean isMiddleBlock() {
		return mIsMiddleBlock;
	}

	public void setIsMiddleBlock(boolean isMiddleBlock) {
		this.mIsMiddleBlock = isMiddleBlock;
	}

	public String getParentContainerBlockId() {
		return mParentContainerBlockId;
	}

	public void setParentContainerBlockId(String containerBlockId) {
		this.mParentContainerBlockId = containerBlockId;
	}

	public int getPaddingLeft() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginLeft")));
	}

	public int getPaddingTop() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginTop")));
	}

	public int getPaddingRight() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginRight")));
	}

	public int getPaddingBottom() {
		return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginBottom")));
	}

	/**
	 * Compares the scaled values, so an attribute whose scaled result is 0 adds no padding.
	 */
	public boolean hasPadding() {
		return (getPaddingLeft() > 0) || (getPaddingTop() > 0) || (getPaddingRight() > 0) || (getPaddingBottom() > 0);
	}

	/**
	 * Produces the class name, then key="value" pairs in map order with raw values. The
	 * EventHandler part follows, and then each setting on its own indented line.
	 */
	@Override
	public String getDescription() {
		String description = getClass().getSimpleName();
		for (String attribute : mAttributesMap.keySet()) {
			description += " " + attribute + "=\"" + mAttributesMap.get(attribute) + "\"";
		}
		description += super.getDescription();
		for (Setting setting : mSettings) {
			description += "\n " + setting.getDescription();
		}
		return description;
	}
}
