/*
 * Base class for all script actions, and the factory that builds them from a parameter map.
 * getScriptWithDict looks up the action value in the static scriptClassesByAction registry,
 * instantiates the registered subclass reflectively and gives it the map as its attributesMap.
 * Callers then run the script through execIfEnabled, which checks the optional condition
 * attributes in isEnabled before dispatching to the subclass's exec override. Subclasses read
 * their parameters either through expandKey, which applies template expansion, or raw from
 * attributesMap.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.Template;
import com.veltavo.health.util.Util;

import java.util.HashMap;

/**
 * Base class for all "Action" objects.
 */
public class Script {
	/**
	 * Request codes for activity results; each value is distinct, so a result can be matched back
	 * to its script.
	 */
	public static final int SEND_SMS_RESULT = 1235;
	public static final int SELECT_PHOTO_RESULT = 1236;
	public static final int CAPTURE_PICTURE_RESULT = 1237;
	public static final int EMAIL_RESULT = 1234;

    private static final String CLASS_TAG = Script.class.getSimpleName();

    /**
     * Action names; the value of the action attribute is looked up among these keys in
     * scriptClassesByAction.
     */
    public static final String ALERT = "alert";
    public static final String SMS = "sms";
    public static final String CALL = "call";
    public static final String EMAIL = "email";
    public static final String DIALOG = "dialog";
    /**
     * An attribute key, not an action: its presence makes handlePostSwitchView queue the script.
     */
    public static final String POST_SWITCHVIEW = "postSwitchView";
    public static final String HOOK_PRE = "pre_hook";
    public static final String HOOK_POST = "post_hook";
    public static final String SELECT_PHOTO = "photo_select";

    //------------------------------------------------------
	// Constants
	//------------------------------------------------------

    public static final String ACTION_SHEET 			= "action_sheet";
    public static final String BLOCK_ADD_AS_POPUP 		= "block_add_modal";
    public static final String BLOCK_REFRESH 			= "block_refresh";
    public static final String CALENDAR_EVENT_ADD 		= "event_add";

    public static final String DB_FILTER_CLEAR 			= "db_filter_clear";
    public static final String DICT_CLEAR 				= "dict_clear";
    public static final String CONTAINER 				= "container_set_block";

    public static final String DB_GOTO_FIRST 			= "db_goto_first";
    public static final String DB_GOTO_LAST 			= "db_goto_last";
    public static final String DB_GOTO_NEXT 			= "db_goto_next";
    public static final String DB_GOTO_PREVIOUS 		= "db_goto_previous";
    public static final String DB_GOTO_RANDOM 			= "db_goto_random";
    public static final String DB_RESTORE 				= "db_restore";
    public static final String DB_REFRESH 				= "db_refresh";
    public static final String DB_SAVE 					= "db_save";
    public static final String DB_FILTER 				= "db_filter";
    public static final String DB_SORT 					= "db_sort";
    public static final String DB_RECORDSET_NEXT 		= "db_recordset_next";
    public static final String DB_RECORDSET_PREVIOUS 	= "db_recordset_previous";

    public static final String DICT_ADD 				= "dict_add";
    public static final String EVENT_LOG 				= "event_log";
    public static final String FACEBOOK_LOGIN 			= "facebook_login";
    public static final String FACEBOOK_POST 			= "facebook_post";
    public static final String FACEBOOK_UPLOAD 			= "facebook_upload";
    public static final String FAVE_ADD 				= "fave_add";
    public static final String FLURRY 					= "event_flurry";

    public static final String IMAGE_SAVE 				= "image_save";

    public static final String LAYER_ADD 				= "layer_add";
    public static final String LAYER_ADD_AS_POPUP 		= "layer_add_modal";
    public static final String LAYER_REMOVE 			= "layer_remove";
    public static final String LAYER_REMOVE_ALL 		= "layer_remove_all";
    public static final String LOC_ADD 					= "loc_add";
    public static final String MEDIA_PLAY 				= "media_play";
    public static final String MEDIA_PLAY_RHYTHM 		= "media_play_rhythm";
    public static final String MODAL_REMOVE 			= "modal_remove";
    public static final String PREF_SAVE 				= "pref_save";

    public static final String SHARE 					= "share";
    public static final String SOUND_PLAY 				= "sound_play";
    public static final String TAB_SELECT 				= "tab_select";
    public static final String TIMER_CANCEL 			= "view_timer_cancel";
    public static final String TIMER_START 				= "view_timer_start";

    public static final String TODO_ADD 				= "todo_add";
    public static final String TWITTER_LOGIN 			= "twitter_login";
    public static final String TWITTER_POST 			= "twitter_post";
    public static final String URL_GET 					= "url_get";
    public static final String URL_OPEN 				= "url_open";
    public static final String VIEW_REFRESH 			= "view_refresh";
    public static final String VIEW_CHANGE 				= "view_change";

    /**
     * Maps each action name to the Script subclass built for it, filled once in the static block.
     * For example, RefreshBlockScript is registered under block_refresh, the same value its
     * getType returns.
     */
    public static HashMap<String, Class> scriptClassesByAction;

    static {
        scriptClassesByAction = new HashMap<String, Class>();

        scriptClassesByAction.put(ACTION_SHEET, ShowActionSheetScript.class);
        scriptClassesByAction.put(ALERT, ShowAlertScript.class);
        scriptClassesByAction.put(BLOCK_ADD_AS_POPUP, AddBlockAsPopupScript.class);
        scriptClassesByAction.put(BLOCK_REFRESH, RefreshBlockScript.class);
        scriptClassesByAction.put(CALENDAR_EVENT_ADD, AddCalendarEventScript.class);
        scriptClassesByAction.put(CALL, CallNumberScript.class);
        scriptClassesByAction.put(DB_FILTER_CLEAR, ClearFiltersScript.class);
        scriptClassesByAction.put(DICT_CLEAR, ClearValueForKeyScript.class);
        scriptClassesByAction.put(CONTAINER, SetContainerBlockScript.class);

        scriptClassesByAction.put(DB_GOTO_FIRST, SetCursorFirstScript.class);
        scriptClassesByAction.put(DB_GOTO_LAST, SetCursorLastScript.class);
        scriptClassesByAction.put(DB_GOTO_NEXT, SetCursorNextScript.class);
        scriptClassesByAction.put(DB_GOTO_PREVIOUS, SetCursorPreviousScript.class);
        scriptClassesByAction.put(DB_GOTO_RANDOM, SetCursorRandomScript.class);
        scriptClassesByAction.put(DB_RESTORE, RestoreQueryParamScript.class);
        scriptClassesByAction.put(DB_REFRESH, RefreshDataSourceScript.class);
        scriptClassesByAction.put(DB_SAVE, SaveQueryParamScript.class);
        scriptClassesByAction.put(DB_FILTER, AddFilterScript.class);
        scriptClassesByAction.put(DB_SORT, SetSortFieldScript.class);

        scriptClassesByAction.put(DICT_ADD, SetValueForKeyScript.class);
        scriptClassesByAction.put(EMAIL, SendEmailScript.class);
        scriptClassesByAction.put(EVENT_LOG, LogUserEventScript.class);
        scriptClassesByAction.put(FACEBOOK_LOGIN, FacebookLoginScript.class);
        scriptClassesByAction.put(FACEBOOK_POST, FacebookPostScript.class);
        scriptClassesByAction.put(FACEBOOK_UPLOAD, FacebookUploadScript.class);
        scriptClassesByAction.put(FAVE_ADD, AddFavoriteScript.class);
        scriptClassesByAction.put(FLURRY, LogFlurryEventScript.class);

        scriptClassesByAction.put(HOOK_POST, PostHookScript.class);
        scriptClassesByAction.put(HOOK_PRE, PreHookScript.class);
        scriptClassesByAction.put(IMAGE_SAVE, SaveImageScript.class);

        scriptClassesByAction.put(LAYER_ADD, AddLayerScript.class);
        scriptClassesByAction.put(LAYER_ADD_AS_POPUP, AddLayerAsPopupScript.class);
        scriptClassesByAction.put(LAYER_REMOVE, RemoveLayerScript.class);
        scriptClassesByAction.put(LAYER_REMOVE_ALL, RemoveAllLayerScript.class);

        scriptClassesByAction.put(LOC_ADD, AddLocationScript.class);
        scriptClassesByAction.put(MEDIA_PLAY, PlayMediaScript.class);
        scriptClassesByAction.put(MEDIA_PLAY_RHYTHM, PlayVideoRhythmScript.class);
        scriptClassesByAction.put(MODAL_REMOVE, RemovePopupScript.class);
        scriptClassesByAction.put(PREF_SAVE, SavePreferenceScript.class);
        scriptClassesByAction.put(SELECT_PHOTO, SelectPhotoScript.class);

        scriptClassesByAction.put(SHARE, ShareScript.class);
        scriptClassesByAction.put(SMS, SendSmsScript.class);
        scriptClassesByAction.put(SOUND_PLAY, PlaySoundScript.class);
        scriptClassesByAction.put(TAB_SELECT, SelectTabScript.class);

        scriptClassesByAction.put(TIMER_CANCEL, CancelTimerScript.class);
        scriptClassesByAction.put(TIMER_START, StartTimerScript.class);

        scriptClassesByAction.put(TODO_ADD, AddToDoItemScript.class);
        scriptClassesByAction.put(TWITTER_LOGIN, TwitterLoginScript.class);
        scriptClassesByAction.put(TWITTER_POST, TwitterPostScript.class);
        scriptClassesByAction.put(URL_GET, GetUrlScript.class);
        scriptClassesByAction.put(URL_OPEN, OpenUrlScript.class);
        scriptClassesByAction.put(VIEW_REFRESH, RefreshViewScript.class);
        scriptClassesByAction.put(VIEW_CHANGE, SwitchViewScript.class);
    } // static

    /**
     * Parameters of this action, including the action and condition keys. getScriptWithDict
     * replaces this map with the caller's map, so writes through putAttribute also reach the
     * caller's map.
     */
    protected HashMap<String, String> attributesMap = new HashMap<String, String>();

    /**
     * The base class returns null; subclasses return their action name.
     */
    public String getType() {
        return null;
    } // getType


    /**
     * Builds a script from its parameter map. An action missing from the registry yields null
     * rather than an exception, while reflective failures are logged and rethrown. A null map
     * throws NullPointerException at the first lookup.
     */
    public static Script getScriptWithDict(HashMap<String, String> actionParams) throws InstantiationException, IllegalAccessException {
        Script result = null;
        // A missing action key looks up null and finds no class.
        Class clazz = scriptClassesByAction.get(actionParams.get("action"));

        if (clazz != null) {
            try {
                // newInstance needs an accessible no-argument constructor in every registered
                // class.
                result = (Script) clazz.newInstance();
            } // try
            catch (InstantiationException e) {
                LogMgr.error(CLASS_TAG, e);
                throw(e);
            } // catch

            catch (IllegalAccessException e) {
                LogMgr.error(CLASS_TAG, e);
                throw(e);
            } // catch
        } // if

        if (result != null) {
            // The map is assigned, not copied.
            result.attributesMap = actionParams;
        } // if

        return result;
    } // getScriptWithDict

    /**
     * Returns true unless a condition attribute is set. Condition names match ignoring case, and
     * the compared values are the expanded when_value_1 and when_value_2. For example, condition
     * ne with the values A and a gives false, because equalsIgnoreCase treats them as equal.
     */
    public boolean isEnabled() {
        boolean result = true;

        String condition = getAttribute("condition");

        // TextUtils.isEmpty treats null and the empty string alike, so either one means no
        // condition.
        if (!TextUtils.isEmpty(condition)) {
            String value1 = Util.blankIfNull(expandKey("when_value_1"));
            String value2 = Util.blankIfNull(expandKey("when_value_2"));

            if (condition.equalsIgnoreCase("eq")) {
                result = value1.equalsIgnoreCase(value2);
            } // if
            else if (condition.equalsIgnoreCase("ne")) {
                result = !value1.equalsIgnoreCase(value2);
            } // if
            else if (condition.equalsIgnoreCase("empty")) {
                // The empty and not empty conditions look only at when_value_1.
                result = (value1.length() == 0);
            } // if
            else if (condition.equalsIgnoreCase("not empty")) {
                result = (value1.length() != 0);
            } // if
            else {
                // An unknown condition name disables the script rather than letting it run.
                result = false;
                LogMgr.info(CLASS_TAG, String.format("invalid condition %s", condition));
            } // if
        } // if

        return result;
    } // isEnabled

    /**
     * The base action does nothing and reports success; subclasses override it.
     */
    public boolean exec(Activity context, View subject) {
        return true;
    } // exec

	//------------------------------------------------------
	// execIfEnabled
	//------------------------------------------------------
    public boolean execIfEnabled(Activity context, View subject) {
        // A disabled script is skipped but still reports true.
        boolean result = true;

        if (isEnabled()) {
            // The level check avoids building the debug string when debug logging is off.
            if (LogMgr.isLoggable(Log.DEBUG)) {
                LogMgr.debug(CLASS_TAG, String.format("Action: %s", getAction()));
            }
            result = exec(context, subject);
        } // if

        return result;
    } // execIfEnabled

    /**
     * Runs without a subject view; it calls exec directly and so bypasses isEnabled.
     */
    public boolean exec(Activity context) {
        return this.exec( context, null );
    }

    //------------------------------------------------------
	// handlePostSwitchView
	//------------------------------------------------------
    public boolean handlePostSwitchView(boolean handledSwitchView) {
        // Returns true only when a switch view was handled and the postSwitchView attribute is
        // present, whatever its value, including empty; the script is then passed to
        // AppResource.addPostSwitchViewScript.
        boolean result = false;

        if (handledSwitchView) {
            result = (attributesMap.get(POST_SWITCHVIEW) != null);

            if (result) {
                AppResource.getInstance().addPostSwitchViewScript(this);
            } // if
        } // if

        return result;
    } // handlePostSwitchView

    public void putAttribute(String key, String value) {
        // Adds a parameter, or overwrites an existing key.
        attributesMap.put(key, value);
    } // putAttribute

    public String getAttribute(String key) {
        return attributesMap.get(key);
    } // getAttribute

    /**
     * The raw action attribute, which is also the registry key; it is used in debug logging.
     */
    public String getAction() {
        return Util.blankIfNull(attributesMap.get("action"));
    } // getAction

    protected String expandKey(String key) {
        // Runs the raw attribute through Template.expand; subclasses read most parameters this
        // way.
        return Template.expand(attributesMap.get(key));
    } // expandKey

    public String getDescription() {
        // For example, a SavePreferenceScript with action pref_save and key units yields
        // SavePreferenceScript action="pref_save" key="units", with the pairs in HashMap iteration
        // order.
        String description = this.getClass().getSimpleName();

        for (String key : attributesMap.keySet()) {
            description += " " + key + "=\"" + attributesMap.get(key) + "\"";
        } // for

        return description;
    } // getDescription

    protected void showDialog(Activity context, int id, Dialog dialog) {
        // Subclasses pass an id here; SaveImageScript later calls removeDialog with the same id.
        Util.showDialog(context, id, dialog);
    } // showDialog

    protected String getReportingValue() {
        // The expanded reporting_value attribute, passed through Util.blankIfNull.
        return Util.blankIfNull(expandKey("reporting_value"));
    } // getReportingValue

} // Script
