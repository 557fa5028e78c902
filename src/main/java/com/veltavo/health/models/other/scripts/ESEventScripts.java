/*
 * Turns front-end event names into ordered lists of Script steps. getEventScript finds a public
 * static no-argument method whose name equals the event string and calls it by reflection. Each
 * such builder makes one string map per step, passes it to Script.getScriptWithDict, and appends
 * the result through addIfNotNull, so list order is the order of those calls. The builders share
 * no Java state; they are linked only by the dictionary keys they write and read (titleStr, url,
 * searchTerm, videoName, topicFromStr, noAdArticleList) and by feed paths such as /1368/articles,
 * /1372/content and /1367/content. Every call builds fresh maps and a fresh list.
 */
package com.veltavo.health.models.other.scripts;

import com.veltavo.health.managers.LogMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ESEventScripts is class of static methods that include the code for the actions
 * that need to be executed based on specific events emitted from the front-end.
 * The methods provide Script arrays whose execution initiates logic programmed into
 * the application event scripts.
 */
public final class ESEventScripts {
    /**
     * Dispatches by reflection. Class.getMethod finds only public methods with exactly the given
     * name and no parameters, so an event string must match a builder name exactly, including
     * case, as in "appSwitch2". The private addIfNotNull can never be chosen, and neither can this
     * method, since it takes a String. Because every builder is static, invoke gets null as its
     * target. A name with no match raises NoSuchMethodException, and an exception thrown inside a
     * builder arrives wrapped in InvocationTargetException. Either one is logged and rethrown, so
     * callers must handle failure rather than expect an empty list.
     */
    public static ArrayList<Script> getEventScript(String event) throws Exception
    {
        ArrayList<Script> scripts = null;

        try 
        {
            Class<?> clazz = ESEventScripts.class;
            
            if(clazz != null)
            {
                // event names map to the static methods of this class
                Method method = clazz.getMethod(event);
                
                if(method != null)
                    scripts = (ArrayList<Script>)method.invoke(null);
            }
        } 
        catch (Exception ex)
        {
            // The exception goes to LogMgr.error, tagged with the simple class name, before the
            // rethrow. The failure is therefore reported even if the caller later swallows it.
            LogMgr.error(ESEventScripts.class.getSimpleName(), ex);
            // The same exception object is rethrown, keeping its type and stack trace. No partial
            // or empty list is ever returned on failure.
            throw(ex);
        }
        
        // A successful dispatch returns whatever list the builder produced. That list may have
        // fewer entries than the builder has maps if getScriptWithDict returned null for some of
        // them.
        return scripts;
    }

    /**
     * Appends only non-null results. A map that Script.getScriptWithDict turns into null is
     * dropped with no error and no placeholder, so the list just becomes one step shorter and the
     * remaining steps keep their order. The scripts list itself must not be null, because add is
     * called on it directly.
     */
    private static void addIfNotNull(ArrayList<Script> scripts, Script script)
    {
        if(script != null)
            scripts.add(script);
    }

    /**
     * Builds seven steps in a fixed order. First come two dict_clear entries for searchTerm and
     * videoName. Then four dict_add entries write titleStr, sectionName, contentType and url. Last
     * is a view_change to view 4351 with transition none, so all four writes come before the view
     * entry in the list. blockTabs0Tap0 builds the same seven entries in the same order. The two
     * builders are separate, so an edit to one must be repeated in the other to keep both events
     * alike.
     */
    public static final ArrayList<Script> appSwitch0() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        // Each step gets its own new map. The number in a local name such as dict1001 has no
        // effect, because only the map's contents reach getScriptWithDict. The order of put calls
        // inside one map does not matter either; only the order of the addIfNotNull calls sets the
        // step order.
        HashMap<String,String> dict1001 = new HashMap<String,String>();
        dict1001.put("action", "dict_clear");
        dict1001.put("condition", "");
        dict1001.put("key", "searchTerm");
        dict1001.put("when_value_1", "");
        dict1001.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1001));

        HashMap<String,String> dict1002 = new HashMap<String,String>();
        dict1002.put("action", "dict_clear");
        dict1002.put("condition", "");
        dict1002.put("key", "videoName");
        dict1002.put("when_value_1", "");
        dict1002.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1002));

        // A dict_add map carries a value entry in addition to key, while the dict_clear maps above
        // carry only the key. That extra value entry is the one structural difference between the
        // two kinds.
        HashMap<String,String> dict1003 = new HashMap<String,String>();
        dict1003.put("action", "dict_add");
        dict1003.put("condition", "");
        dict1003.put("key", "titleStr");
        dict1003.put("value", "Featured");
        dict1003.put("when_value_1", "");
        dict1003.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1003));

        HashMap<String,String> dict1004 = new HashMap<String,String>();
        dict1004.put("action", "dict_add");
        dict1004.put("condition", "");
        dict1004.put("key", "sectionName");
        dict1004.put("value", "Featured");
        dict1004.put("when_value_1", "");
        dict1004.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1004));

        HashMap<String,String> dict1005 = new HashMap<String,String>();
        dict1005.put("action", "dict_add");
        dict1005.put("condition", "");
        dict1005.put("key", "contentType");
        dict1005.put("value", "Home Page");
        dict1005.put("when_value_1", "");
        dict1005.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1005));

        HashMap<String,String> dict1006 = new HashMap<String,String>();
        dict1006.put("action", "dict_add");
        dict1006.put("condition", "");
        dict1006.put("key", "url");
        dict1006.put("value", "http://content.northwind.example");
        dict1006.put("when_value_1", "");
        dict1006.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1006));

        // A view_change map carries duration, history, transition and view instead of key and
        // value. The view id is passed as the string 4351, and this class does no conversion to a
        // number.
        HashMap<String,String> dict1007 = new HashMap<String,String>();
        dict1007.put("action", "view_change");
        dict1007.put("condition", "");
        dict1007.put("duration", "");
        dict1007.put("history", "");
        dict1007.put("transition", "none");
        dict1007.put("view", "4351");
        dict1007.put("when_value_1", "");
        dict1007.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1007));
        
        return scripts;
    }

    /**
     * Same seven-step shape as appSwitch0, with different values. titleStr and sectionName become
     * Topics, contentType becomes Topic Landing Page, and the final view is 4349. The url value is
     * the same literal that appSwitch0 writes. blockTabs0Tap1 builds an identical list, so the two
     * should change together.
     */
    public static final ArrayList<Script> appSwitch1() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        // The two clears come first, as in every tab-switch builder. Any searchTerm or videoName
        // left by an earlier search or video tap therefore has a dict_clear entry ahead of the new
        // values.
        HashMap<String,String> dict1008 = new HashMap<String,String>();
        dict1008.put("action", "dict_clear");
        dict1008.put("condition", "");
        dict1008.put("key", "searchTerm");
        dict1008.put("when_value_1", "");
        dict1008.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1008));

        HashMap<String,String> dict1009 = new HashMap<String,String>();
        dict1009.put("action", "dict_clear");
        dict1009.put("condition", "");
        dict1009.put("key", "videoName");
        dict1009.put("when_value_1", "");
        dict1009.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1009));

        HashMap<String,String> dict1010 = new HashMap<String,String>();
        dict1010.put("action", "dict_add");
        dict1010.put("condition", "");
        dict1010.put("key", "titleStr");
        dict1010.put("value", "Topics");
        dict1010.put("when_value_1", "");
        dict1010.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1010));

        HashMap<String,String> dict1011 = new HashMap<String,String>();
        dict1011.put("action", "dict_add");
        dict1011.put("condition", "");
        dict1011.put("key", "sectionName");
        dict1011.put("value", "Topics");
        dict1011.put("when_value_1", "");
        dict1011.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1011));

        HashMap<String,String> dict1012 = new HashMap<String,String>();
        dict1012.put("action", "dict_add");
        dict1012.put("condition", "");
        dict1012.put("key", "contentType");
        dict1012.put("value", "Topic Landing Page");
        dict1012.put("when_value_1", "");
        dict1012.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1012));

        HashMap<String,String> dict1013 = new HashMap<String,String>();
        dict1013.put("action", "dict_add");
        dict1013.put("condition", "");
        dict1013.put("key", "url");
        dict1013.put("value", "http://content.northwind.example");
        dict1013.put("when_value_1", "");
        dict1013.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1013));

        // Only this view id and the three text values separate this builder from its siblings.
        // Changing the target view here leaves blockTabs0Tap1 still pointing at 4349.
        HashMap<String,String> dict1014 = new HashMap<String,String>();
        dict1014.put("action", "view_change");
        dict1014.put("condition", "");
        dict1014.put("duration", "");
        dict1014.put("history", "");
        dict1014.put("transition", "none");
        dict1014.put("view", "4349");
        dict1014.put("when_value_1", "");
        dict1014.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1014));
        
        return scripts;
    }

    /**
     * Video tab variant. titleStr and sectionName are Video, contentType is Video Landing Page,
     * and the view is 4352. Unlike the other three tab switches, it writes a url literal of its
     * own rather than the shared base value. blockTabs0Tap2 carries the same entries in the same
     * order.
     */
    public static final ArrayList<Script> appSwitch2() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1015 = new HashMap<String,String>();
        dict1015.put("action", "dict_clear");
        dict1015.put("condition", "");
        dict1015.put("key", "searchTerm");
        dict1015.put("when_value_1", "");
        dict1015.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1015));

        HashMap<String,String> dict1016 = new HashMap<String,String>();
        dict1016.put("action", "dict_clear");
        dict1016.put("condition", "");
        dict1016.put("key", "videoName");
        dict1016.put("when_value_1", "");
        dict1016.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1016));

        HashMap<String,String> dict1017 = new HashMap<String,String>();
        dict1017.put("action", "dict_add");
        dict1017.put("condition", "");
        dict1017.put("key", "titleStr");
        dict1017.put("value", "Video");
        dict1017.put("when_value_1", "");
        dict1017.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1017));

        HashMap<String,String> dict1018 = new HashMap<String,String>();
        dict1018.put("action", "dict_add");
        dict1018.put("condition", "");
        dict1018.put("key", "sectionName");
        dict1018.put("value", "Video");
        dict1018.put("when_value_1", "");
        dict1018.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1018));

        HashMap<String,String> dict1019 = new HashMap<String,String>();
        dict1019.put("action", "dict_add");
        dict1019.put("condition", "");
        dict1019.put("key", "contentType");
        dict1019.put("value", "Video Landing Page");
        dict1019.put("when_value_1", "");
        dict1019.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1019));

        // This url literal appears only here and in blockTabs0Tap2. Editing it in one place leaves
        // the other builder with the old value.
        HashMap<String,String> dict1020 = new HashMap<String,String>();
        dict1020.put("action", "dict_add");
        dict1020.put("condition", "");
        dict1020.put("key", "url");
        dict1020.put("value", "http://feeds.northwind.example/media/app-feed.xml");
        dict1020.put("when_value_1", "");
        dict1020.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1020));

        HashMap<String,String> dict1021 = new HashMap<String,String>();
        dict1021.put("action", "view_change");
        dict1021.put("condition", "");
        dict1021.put("duration", "");
        dict1021.put("history", "");
        dict1021.put("transition", "none");
        dict1021.put("view", "4352");
        dict1021.put("when_value_1", "");
        dict1021.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1021));
        
        return scripts;
    }

    /**
     * More tab variant. titleStr and sectionName are More, contentType is More Landing Page, and
     * the view is 4616. The url entry holds the plain word More, the same text as the title, not
     * an address. blockTabs0Tap3 is the identical twin.
     */
    public static final ArrayList<Script> appSwitch3() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1022 = new HashMap<String,String>();
        dict1022.put("action", "dict_clear");
        dict1022.put("condition", "");
        dict1022.put("key", "searchTerm");
        dict1022.put("when_value_1", "");
        dict1022.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1022));

        HashMap<String,String> dict1023 = new HashMap<String,String>();
        dict1023.put("action", "dict_clear");
        dict1023.put("condition", "");
        dict1023.put("key", "videoName");
        dict1023.put("when_value_1", "");
        dict1023.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1023));

        HashMap<String,String> dict1024 = new HashMap<String,String>();
        dict1024.put("action", "dict_add");
        dict1024.put("condition", "");
        dict1024.put("key", "titleStr");
        dict1024.put("value", "More");
        dict1024.put("when_value_1", "");
        dict1024.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1024));

        HashMap<String,String> dict1025 = new HashMap<String,String>();
        dict1025.put("action", "dict_add");
        dict1025.put("condition", "");
        dict1025.put("key", "sectionName");
        dict1025.put("value", "More");
        dict1025.put("when_value_1", "");
        dict1025.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1025));

        HashMap<String,String> dict1026 = new HashMap<String,String>();
        dict1026.put("action", "dict_add");
        dict1026.put("condition", "");
        dict1026.put("key", "contentType");
        dict1026.put("value", "More Landing Page");
        dict1026.put("when_value_1", "");
        dict1026.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1026));

        // The url value is the label More. A step that reads url after this event therefore gets a
        // label, not an address, the same way the text-list rows below use labels.
        HashMap<String,String> dict1027 = new HashMap<String,String>();
        dict1027.put("action", "dict_add");
        dict1027.put("condition", "");
        dict1027.put("key", "url");
        dict1027.put("value", "More");
        dict1027.put("when_value_1", "");
        dict1027.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1027));

        HashMap<String,String> dict1028 = new HashMap<String,String>();
        dict1028.put("action", "view_change");
        dict1028.put("condition", "");
        dict1028.put("duration", "");
        dict1028.put("history", "");
        dict1028.put("transition", "none");
        dict1028.put("view", "4616");
        dict1028.put("when_value_1", "");
        dict1028.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1028));
        
        return scripts;
    }

    /**
     * Startup variant of appSwitch0 with four steps instead of seven. It writes titleStr Featured,
     * contentType Home Page and the same base url, then changes to the same view 4351. It has no
     * dict_clear steps and no sectionName entry. After appLaunch alone, sectionName gets no value
     * from this list, whereas appSwitch0 or blockTabs0Tap0 writes Featured to it.
     */
    public static final ArrayList<Script> appLaunch() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1029 = new HashMap<String,String>();
        dict1029.put("action", "dict_add");
        dict1029.put("condition", "");
        dict1029.put("key", "titleStr");
        dict1029.put("value", "Featured");
        dict1029.put("when_value_1", "");
        dict1029.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1029));

        HashMap<String,String> dict1030 = new HashMap<String,String>();
        dict1030.put("action", "dict_add");
        dict1030.put("condition", "");
        dict1030.put("key", "contentType");
        dict1030.put("value", "Home Page");
        dict1030.put("when_value_1", "");
        dict1030.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1030));

        HashMap<String,String> dict1031 = new HashMap<String,String>();
        dict1031.put("action", "dict_add");
        dict1031.put("condition", "");
        dict1031.put("key", "url");
        dict1031.put("value", "http://content.northwind.example");
        dict1031.put("when_value_1", "");
        dict1031.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1031));

        HashMap<String,String> dict1032 = new HashMap<String,String>();
        dict1032.put("action", "view_change");
        dict1032.put("condition", "");
        dict1032.put("duration", "");
        dict1032.put("history", "");
        dict1032.put("transition", "none");
        dict1032.put("view", "4351");
        dict1032.put("when_value_1", "");
        dict1032.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1032));
        
        return scripts;
    }

    /**
     * One step: a layer_add for view 4452. Layer maps carry only a view id, with no transition,
     * duration or history keys. Nothing here touches searchTerm; blockSearchBar26354Tap writes it
     * later and ends with layer_remove_all.
     */
    public static final ArrayList<Script> appSearch() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1033 = new HashMap<String,String>();
        dict1033.put("action", "layer_add");
        dict1033.put("condition", "");
        dict1033.put("view", "4452");
        dict1033.put("when_value_1", "");
        dict1033.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1033));
        
        return scripts;
    }

    /**
     * One view_change whose view is the word back, not a numeric id. It and the one in
     * blockFullScreenVideo26292Done are the only view_change maps in the class built without a
     * history key, and both use back.
     */
    public static final ArrayList<Script> customAdclosescript() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1034 = new HashMap<String,String>();
        dict1034.put("action", "view_change");
        dict1034.put("condition", "");
        dict1034.put("duration", "");
        dict1034.put("transition", "none");
        dict1034.put("view", "back");
        dict1034.put("when_value_1", "");
        dict1034.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1034));
        
        return scripts;
    }

    /**
     * Two steps. First a dict_add puts the topic-url placeholder under url, then a view_change
     * goes to view 4350. The value is the literal text [[ds:/DH Topics/topics/topicurl]]; this
     * class does no substitution, so the string reaches getScriptWithDict exactly as written.
     * view4843TimerExpiration builds the same pair of entries.
     */
    public static final ArrayList<Script> customAdcloseskintypescript() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1035 = new HashMap<String,String>();
        dict1035.put("action", "dict_add");
        dict1035.put("condition", "");
        dict1035.put("key", "url");
        dict1035.put("value", "[[ds:/DH Topics/topics/topicurl]]");
        dict1035.put("when_value_1", "");
        dict1035.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1035));

        // The view change is the second entry, after the url write. Swapping the two addIfNotNull
        // calls would put the view step ahead of the value in the list.
        HashMap<String,String> dict1036 = new HashMap<String,String>();
        dict1036.put("action", "view_change");
        dict1036.put("condition", "");
        dict1036.put("duration", "");
        dict1036.put("history", "");
        dict1036.put("transition", "none");
        dict1036.put("view", "4350");
        dict1036.put("when_value_1", "");
        dict1036.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1036));
        
        return scripts;
    }

    /**
     * Moves the /1368/articles feed forward with db_goto_next, then appends block_refresh entries
     * for blocks 26179 and 26626 in that order. The move comes first, so both refreshes follow it
     * in the list. customArticlepreviouspage mirrors this list with db_goto_previous, and
     * blockList26226Tap refreshes only block 26179.
     */
    public static final ArrayList<Script> customArticlenextpage() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1037 = new HashMap<String,String>();
        dict1037.put("action", "db_goto_next");
        dict1037.put("condition", "");
        dict1037.put("feed", "/1368/articles");
        dict1037.put("when_value_1", "");
        dict1037.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1037));

        // A block_refresh map names its block by a string id under block and has its own
        // transition and duration keys. The two refresh entries differ only in that id.
        HashMap<String,String> dict1038 = new HashMap<String,String>();
        dict1038.put("action", "block_refresh");
        dict1038.put("block", "26179");
        dict1038.put("condition", "");
        dict1038.put("duration", "");
        dict1038.put("transition", "none");
        dict1038.put("when_value_1", "");
        dict1038.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1038));

        HashMap<String,String> dict1039 = new HashMap<String,String>();
        dict1039.put("action", "block_refresh");
        dict1039.put("block", "26626");
        dict1039.put("condition", "");
        dict1039.put("duration", "");
        dict1039.put("transition", "none");
        dict1039.put("when_value_1", "");
        dict1039.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1039));
        
        return scripts;
    }

    /**
     * Mirror of customArticlenextpage, with the same feed path and the same two block ids but
     * db_goto_previous as the first step. If a block id changes in one of these lists, the other
     * still names the old one unless it is edited too.
     */
    public static final ArrayList<Script> customArticlepreviouspage() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1040 = new HashMap<String,String>();
        dict1040.put("action", "db_goto_previous");
        dict1040.put("condition", "");
        dict1040.put("feed", "/1368/articles");
        dict1040.put("when_value_1", "");
        dict1040.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1040));

        HashMap<String,String> dict1041 = new HashMap<String,String>();
        dict1041.put("action", "block_refresh");
        dict1041.put("block", "26179");
        dict1041.put("condition", "");
        dict1041.put("duration", "");
        dict1041.put("transition", "none");
        dict1041.put("when_value_1", "");
        dict1041.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1041));

        HashMap<String,String> dict1042 = new HashMap<String,String>();
        dict1042.put("action", "block_refresh");
        dict1042.put("block", "26626");
        dict1042.put("condition", "");
        dict1042.put("duration", "");
        dict1042.put("transition", "none");
        dict1042.put("when_value_1", "");
        dict1042.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1042));
        
        return scripts;
    }

    /**
     * A single dict_clear of topicFromStr. blockList25763Tap writes this key only when the topic
     * title equals Skin Care, and blockImage26172Tap clears it as its first step.
     */
    public static final ArrayList<Script> customRemovetopicfromkey() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1043 = new HashMap<String,String>();
        dict1043.put("action", "dict_clear");
        dict1043.put("condition", "");
        dict1043.put("key", "topicFromStr");
        dict1043.put("when_value_1", "");
        dict1043.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1043));
        
        return scripts;
    }

    /**
     * One share step. Its body and reporting_value both carry the article-url placeholder, and its
     * subject carries the article-title placeholder. Both placeholders come from the same DH
     * Page/articles source that blockList26226Tap reads for pageAnchorID. The title is the fixed
     * caption Share via. The [[ds:...]] text stays literal in this class.
     */
    public static final ArrayList<Script> customSharearticle() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1044 = new HashMap<String,String>();
        dict1044.put("action", "share");
        dict1044.put("body", "[[ds:/DH Page/articles/url]]");
        dict1044.put("condition", "");
        dict1044.put("reporting_value", "[[ds:/DH Page/articles/url]]");
        dict1044.put("subject", "[[ds:/DH Page/articles/title]]");
        dict1044.put("title", "Share via");
        dict1044.put("when_value_1", "");
        dict1044.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1044));
        
        return scripts;
    }

    /**
     * Adds layer 4347. blockList26226Tap removes the same layer id, so these two lists open and
     * close it. A change to the id must be made in both places.
     */
    public static final ArrayList<Script> customTableofcontent() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1045 = new HashMap<String,String>();
        dict1045.put("action", "layer_add");
        dict1045.put("condition", "");
        dict1045.put("view", "4347");
        dict1045.put("when_value_1", "");
        dict1045.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1045));
        
        return scripts;
    }

    /**
     * Same entries and order as appSwitch0. It clears searchTerm and videoName, writes titleStr
     * and sectionName Featured, contentType Home Page and the base url, then changes to view 4351.
     * The two are separate builders reached by different event names, so they stay alike only if
     * edited together.
     */
    public static final ArrayList<Script> blockTabs0Tap0() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1046 = new HashMap<String,String>();
        dict1046.put("action", "dict_clear");
        dict1046.put("condition", "");
        dict1046.put("key", "searchTerm");
        dict1046.put("when_value_1", "");
        dict1046.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1046));

        HashMap<String,String> dict1047 = new HashMap<String,String>();
        dict1047.put("action", "dict_clear");
        dict1047.put("condition", "");
        dict1047.put("key", "videoName");
        dict1047.put("when_value_1", "");
        dict1047.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1047));

        HashMap<String,String> dict1048 = new HashMap<String,String>();
        dict1048.put("action", "dict_add");
        dict1048.put("condition", "");
        dict1048.put("key", "titleStr");
        dict1048.put("value", "Featured");
        dict1048.put("when_value_1", "");
        dict1048.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1048));

        HashMap<String,String> dict1049 = new HashMap<String,String>();
        dict1049.put("action", "dict_add");
        dict1049.put("condition", "");
        dict1049.put("key", "sectionName");
        dict1049.put("value", "Featured");
        dict1049.put("when_value_1", "");
        dict1049.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1049));

        HashMap<String,String> dict1050 = new HashMap<String,String>();
        dict1050.put("action", "dict_add");
        dict1050.put("condition", "");
        dict1050.put("key", "contentType");
        dict1050.put("value", "Home Page");
        dict1050.put("when_value_1", "");
        dict1050.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1050));

        HashMap<String,String> dict1051 = new HashMap<String,String>();
        dict1051.put("action", "dict_add");
        dict1051.put("condition", "");
        dict1051.put("key", "url");
        dict1051.put("value", "http://content.northwind.example");
        dict1051.put("when_value_1", "");
        dict1051.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1051));

        // The view change is the seventh and last step, as in appSwitch0. Any new step meant to
        // come before the view has to be added above this block.
        HashMap<String,String> dict1052 = new HashMap<String,String>();
        dict1052.put("action", "view_change");
        dict1052.put("condition", "");
        dict1052.put("duration", "");
        dict1052.put("history", "");
        dict1052.put("transition", "none");
        dict1052.put("view", "4351");
        dict1052.put("when_value_1", "");
        dict1052.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1052));
        
        return scripts;
    }

    /**
     * Same entries and order as appSwitch1: Topics for titleStr and sectionName, Topic Landing
     * Page for contentType, the base url, and view 4349. Keep it in step with appSwitch1 when
     * either changes.
     */
    public static final ArrayList<Script> blockTabs0Tap1() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1053 = new HashMap<String,String>();
        dict1053.put("action", "dict_clear");
        dict1053.put("condition", "");
        dict1053.put("key", "searchTerm");
        dict1053.put("when_value_1", "");
        dict1053.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1053));

        HashMap<String,String> dict1054 = new HashMap<String,String>();
        dict1054.put("action", "dict_clear");
        dict1054.put("condition", "");
        dict1054.put("key", "videoName");
        dict1054.put("when_value_1", "");
        dict1054.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1054));

        HashMap<String,String> dict1055 = new HashMap<String,String>();
        dict1055.put("action", "dict_add");
        dict1055.put("condition", "");
        dict1055.put("key", "titleStr");
        dict1055.put("value", "Topics");
        dict1055.put("when_value_1", "");
        dict1055.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1055));

        HashMap<String,String> dict1056 = new HashMap<String,String>();
        dict1056.put("action", "dict_add");
        dict1056.put("condition", "");
        dict1056.put("key", "sectionName");
        dict1056.put("value", "Topics");
        dict1056.put("when_value_1", "");
        dict1056.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1056));

        HashMap<String,String> dict1057 = new HashMap<String,String>();
        dict1057.put("action", "dict_add");
        dict1057.put("condition", "");
        dict1057.put("key", "contentType");
        dict1057.put("value", "Topic Landing Page");
        dict1057.put("when_value_1", "");
        dict1057.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1057));

        HashMap<String,String> dict1058 = new HashMap<String,String>();
        dict1058.put("action", "dict_add");
        dict1058.put("condition", "");
        dict1058.put("key", "url");
        dict1058.put("value", "http://content.northwind.example");
        dict1058.put("when_value_1", "");
        dict1058.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1058));

        HashMap<String,String> dict1059 = new HashMap<String,String>();
        dict1059.put("action", "view_change");
        dict1059.put("condition", "");
        dict1059.put("duration", "");
        dict1059.put("history", "");
        dict1059.put("transition", "none");
        dict1059.put("view", "4349");
        dict1059.put("when_value_1", "");
        dict1059.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1059));
        
        return scripts;
    }

    /**
     * Same entries and order as appSwitch2: Video titles, Video Landing Page, the url literal
     * unique to the video tab, and view 4352. Keep it in step with appSwitch2 when either changes.
     */
    public static final ArrayList<Script> blockTabs0Tap2() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1060 = new HashMap<String,String>();
        dict1060.put("action", "dict_clear");
        dict1060.put("condition", "");
        dict1060.put("key", "searchTerm");
        dict1060.put("when_value_1", "");
        dict1060.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1060));

        HashMap<String,String> dict1061 = new HashMap<String,String>();
        dict1061.put("action", "dict_clear");
        dict1061.put("condition", "");
        dict1061.put("key", "videoName");
        dict1061.put("when_value_1", "");
        dict1061.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1061));

        HashMap<String,String> dict1062 = new HashMap<String,String>();
        dict1062.put("action", "dict_add");
        dict1062.put("condition", "");
        dict1062.put("key", "titleStr");
        dict1062.put("value", "Video");
        dict1062.put("when_value_1", "");
        dict1062.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1062));

        HashMap<String,String> dict1063 = new HashMap<String,String>();
        dict1063.put("action", "dict_add");
        dict1063.put("condition", "");
        dict1063.put("key", "sectionName");
        dict1063.put("value", "Video");
        dict1063.put("when_value_1", "");
        dict1063.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1063));

        HashMap<String,String> dict1064 = new HashMap<String,String>();
        dict1064.put("action", "dict_add");
        dict1064.put("condition", "");
        dict1064.put("key", "contentType");
        dict1064.put("value", "Video Landing Page");
        dict1064.put("when_value_1", "");
        dict1064.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1064));

        HashMap<String,String> dict1065 = new HashMap<String,String>();
        dict1065.put("action", "dict_add");
        dict1065.put("condition", "");
        dict1065.put("key", "url");
        dict1065.put("value", "http://feeds.northwind.example/media/app-feed.xml");
        dict1065.put("when_value_1", "");
        dict1065.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1065));

        HashMap<String,String> dict1066 = new HashMap<String,String>();
        dict1066.put("action", "view_change");
        dict1066.put("condition", "");
        dict1066.put("duration", "");
        dict1066.put("history", "");
        dict1066.put("transition", "none");
        dict1066.put("view", "4352");
        dict1066.put("when_value_1", "");
        dict1066.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1066));
        
        return scripts;
    }

    /**
     * Same entries and order as appSwitch3: More for titleStr and sectionName, More Landing Page
     * for contentType, the label More as url, and view 4616. Keep it in step with appSwitch3 when
     * either changes.
     */
    public static final ArrayList<Script> blockTabs0Tap3() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1067 = new HashMap<String,String>();
        dict1067.put("action", "dict_clear");
        dict1067.put("condition", "");
        dict1067.put("key", "searchTerm");
        dict1067.put("when_value_1", "");
        dict1067.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1067));

        HashMap<String,String> dict1068 = new HashMap<String,String>();
        dict1068.put("action", "dict_clear");
        dict1068.put("condition", "");
        dict1068.put("key", "videoName");
        dict1068.put("when_value_1", "");
        dict1068.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1068));

        HashMap<String,String> dict1069 = new HashMap<String,String>();
        dict1069.put("action", "dict_add");
        dict1069.put("condition", "");
        dict1069.put("key", "titleStr");
        dict1069.put("value", "More");
        dict1069.put("when_value_1", "");
        dict1069.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1069));

        HashMap<String,String> dict1070 = new HashMap<String,String>();
        dict1070.put("action", "dict_add");
        dict1070.put("condition", "");
        dict1070.put("key", "sectionName");
        dict1070.put("value", "More");
        dict1070.put("when_value_1", "");
        dict1070.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1070));

        HashMap<String,String> dict1071 = new HashMap<String,String>();
        dict1071.put("action", "dict_add");
        dict1071.put("condition", "");
        dict1071.put("key", "contentType");
        dict1071.put("value", "More Landing Page");
        dict1071.put("when_value_1", "");
        dict1071.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1071));

        HashMap<String,String> dict1072 = new HashMap<String,String>();
        dict1072.put("action", "dict_add");
        dict1072.put("condition", "");
        dict1072.put("key", "url");
        dict1072.put("value", "More");
        dict1072.put("when_value_1", "");
        dict1072.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1072));

        HashMap<String,String> dict1073 = new HashMap<String,String>();
        dict1073.put("action", "view_change");
        dict1073.put("condition", "");
        dict1073.put("duration", "");
        dict1073.put("history", "");
        dict1073.put("transition", "none");
        dict1073.put("view", "4616");
        dict1073.put("when_value_1", "");
        dict1073.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1073));
        
        return scripts;
    }

    /**
     * Topic tap with two branches. Each branch turns on whether the topic-title placeholder equals
     * Skin Care, tested by eq and ne entries that use the same two operands. Steps without a test
     * write titleStr and url and filter /1381/subtopics. For the title Skin Care, the eq entries
     * clear url, set topicFromStr, set contentType to ad and change to view 4843. For any other
     * title, such as Allergies, the ne entries match instead: contentType becomes SubTopic Landing
     * Page and the view is 4350.
     */
    public static final ArrayList<Script> blockList25763Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        // This is the first step and carries an eq test. Only for the Skin Care title does it add
        // a dict_clear of url ahead of the later url write.
        HashMap<String,String> dict1 = new HashMap<String,String>();
        dict1.put("action", "dict_clear");
        dict1.put("condition", "eq");
        dict1.put("key", "url");
        dict1.put("when_value_1", "[[ds:/DH Topics/topics/topictitle]]");
        dict1.put("when_value_2", "Skin Care");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1));

        // titleStr carries no eq or ne test, so it is written for every topic.
        HashMap<String,String> dict2 = new HashMap<String,String>();
        dict2.put("action", "dict_add");
        dict2.put("condition", "");
        dict2.put("key", "titleStr");
        dict2.put("value", "[[ds:/DH Topics/topics/topictitle]]");
        dict2.put("when_value_1", "");
        dict2.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict2));

        // topicFromStr is set only on the Skin Care branch. customRemovetopicfromkey and
        // blockImage26172Tap clear it again.
        HashMap<String,String> dict3 = new HashMap<String,String>();
        dict3.put("action", "dict_add");
        dict3.put("condition", "eq");
        dict3.put("key", "topicFromStr");
        dict3.put("value", "[[ds:/DH Topics/topics/topictitle]]");
        dict3.put("when_value_1", "[[ds:/DH Topics/topics/topictitle]]");
        dict3.put("when_value_2", "Skin Care");
        addIfNotNull(scripts, Script.getScriptWithDict(dict3));

        // dict4 and dict5 write the same key, contentType, under opposite conditions on the same
        // operands. Each title therefore yields exactly one of SubTopic Landing Page or ad.
        HashMap<String,String> dict4 = new HashMap<String,String>();
        dict4.put("action", "dict_add");
        dict4.put("condition", "ne");
        dict4.put("key", "contentType");
        dict4.put("value", "SubTopic Landing Page");
        dict4.put("when_value_1", "[[ds:/DH Topics/topics/topictitle]]");
        dict4.put("when_value_2", "Skin Care");
        addIfNotNull(scripts, Script.getScriptWithDict(dict4));

        HashMap<String,String> dict5 = new HashMap<String,String>();
        dict5.put("action", "dict_add");
        dict5.put("condition", "eq");
        dict5.put("key", "contentType");
        dict5.put("value", "ad");
        dict5.put("when_value_1", "[[ds:/DH Topics/topics/topictitle]]");
        dict5.put("when_value_2", "Skin Care");
        addIfNotNull(scripts, Script.getScriptWithDict(dict5));

        HashMap<String,String> dict1074 = new HashMap<String,String>();
        dict1074.put("action", "dict_add");
        dict1074.put("condition", "");
        dict1074.put("key", "url");
        dict1074.put("value", "[[ds:/DH Topics/topics/topicurl]]");
        dict1074.put("when_value_1", "");
        dict1074.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1074));

        // The filter's criteria is the same topic-url placeholder that was just written under url,
        // matched against /1381/subtopics/url. The filter comes before both view changes, so
        // whichever view is chosen follows it in the list.
        HashMap<String,String> dict6 = new HashMap<String,String>();
        dict6.put("action", "db_filter");
        dict6.put("condition", "");
        dict6.put("criteria", "[[ds:/DH Topics/topics/topicurl]]");
        dict6.put("feed", "/1381/subtopics");
        dict6.put("field", "/1381/subtopics/url");
        dict6.put("replacement", "1");
        dict6.put("when_value_1", "");
        dict6.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict6));

        // The two view_change entries are the last steps, both with push history, and they split
        // on the same eq/ne test. Skin Care goes to 4843, whose expiry handler
        // view4843TimerExpiration then goes to 4350. Every other title reaches 4350 directly.
        HashMap<String,String> dict7 = new HashMap<String,String>();
        dict7.put("action", "view_change");
        dict7.put("condition", "eq");
        dict7.put("duration", "");
        dict7.put("history", "push");
        dict7.put("transition", "none");
        dict7.put("view", "4843");
        dict7.put("when_value_1", "[[ds:/DH Topics/topics/topictitle]]");
        dict7.put("when_value_2", "Skin Care");
        addIfNotNull(scripts, Script.getScriptWithDict(dict7));

        HashMap<String,String> dict8 = new HashMap<String,String>();
        dict8.put("action", "view_change");
        dict8.put("condition", "ne");
        dict8.put("duration", "");
        dict8.put("history", "push");
        dict8.put("transition", "none");
        dict8.put("view", "4350");
        dict8.put("when_value_1", "[[ds:/DH Topics/topics/topictitle]]");
        dict8.put("when_value_2", "Skin Care");
        addIfNotNull(scripts, Script.getScriptWithDict(dict8));
        
        return scripts;
    }

    /**
     * Subtopic tap that chooses between views 5120 and 4334 through the dictionary flag
     * noAdArticleList, not by testing the title again. The flag is cleared first, then set to 1
     * when the subtopic title equals either Surgeries & Procedures or Surgeries. The two final
     * view changes compare [[dict:noAdArticleList]] with 1. For the title Surgeries, the second eq
     * entry matches, so the flag is 1 and the view is 5120. For the title Surgery, neither
     * matches, the flag stays cleared, and the ne entry picks 4334.
     */
    public static final ArrayList<Script> blockList25769Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        // The flag is cleared first so that a 1 written by an earlier subtopic tap does not carry
        // over. Without this step, a later title that matches nothing could still lead to view
        // 5120.
        HashMap<String,String> dict1 = new HashMap<String,String>();
        dict1.put("action", "dict_clear");
        dict1.put("condition", "");
        dict1.put("key", "noAdArticleList");
        dict1.put("when_value_1", "");
        dict1.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1));

        HashMap<String,String> dict2 = new HashMap<String,String>();
        dict2.put("action", "dict_add");
        dict2.put("condition", "");
        dict2.put("key", "titleStr");
        dict2.put("value", "[[ds:/DH Subtopics/subtopics/subtopicstitle]]");
        dict2.put("when_value_1", "");
        dict2.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict2));

        HashMap<String,String> dict3 = new HashMap<String,String>();
        dict3.put("action", "dict_add");
        dict3.put("condition", "");
        dict3.put("key", "contentType");
        dict3.put("value", "SubTopic Article List");
        dict3.put("when_value_1", "");
        dict3.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict3));

        HashMap<String,String> dict4 = new HashMap<String,String>();
        dict4.put("action", "dict_add");
        dict4.put("condition", "");
        dict4.put("key", "url");
        dict4.put("value", "[[ds:/DH Subtopics/subtopics/subtopicsurl]]");
        dict4.put("when_value_1", "");
        dict4.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict4));

        // The two eq entries work as an OR. Each writes the same value 1, so a match on either
        // title gives the same flag, and a match on neither leaves the flag cleared.
        HashMap<String,String> dict5 = new HashMap<String,String>();
        dict5.put("action", "dict_add");
        dict5.put("condition", "eq");
        dict5.put("key", "noAdArticleList");
        dict5.put("value", "1");
        dict5.put("when_value_1", "[[ds:/DH Subtopics/subtopics/subtopicstitle]]");
        dict5.put("when_value_2", "Surgeries & Procedures");
        addIfNotNull(scripts, Script.getScriptWithDict(dict5));

        HashMap<String,String> dict1075 = new HashMap<String,String>();
        dict1075.put("action", "dict_add");
        dict1075.put("condition", "eq");
        dict1075.put("key", "noAdArticleList");
        dict1075.put("value", "1");
        dict1075.put("when_value_1", "[[ds:/DH Subtopics/subtopics/subtopicstitle]]");
        dict1075.put("when_value_2", "Surgeries");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1075));

        // Filters /1372/content on its url field using the subtopic-url placeholder.
        // blockImage27209Tap and blockImage27210Tap later step through the same feed path.
        HashMap<String,String> dict6 = new HashMap<String,String>();
        dict6.put("action", "db_filter");
        dict6.put("condition", "");
        dict6.put("criteria", "[[ds:/DH Subtopics/subtopics/subtopicsurl]]");
        dict6.put("feed", "/1372/content");
        dict6.put("field", "/1372/content/url");
        dict6.put("replacement", "1");
        dict6.put("when_value_1", "");
        dict6.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict6));

        // These view tests read the flag through a [[dict:...]] placeholder. They must stay after
        // every entry that clears or sets noAdArticleList; moved earlier, they would compare
        // against the flag from before this tap.
        HashMap<String,String> dict7 = new HashMap<String,String>();
        dict7.put("action", "view_change");
        dict7.put("condition", "eq");
        dict7.put("duration", "");
        dict7.put("history", "push");
        dict7.put("transition", "none");
        dict7.put("view", "5120");
        dict7.put("when_value_1", "[[dict:noAdArticleList]]");
        dict7.put("when_value_2", "1");
        addIfNotNull(scripts, Script.getScriptWithDict(dict7));

        HashMap<String,String> dict8 = new HashMap<String,String>();
        dict8.put("action", "view_change");
        dict8.put("condition", "ne");
        dict8.put("duration", "");
        dict8.put("history", "push");
        dict8.put("transition", "none");
        dict8.put("view", "4334");
        dict8.put("when_value_1", "[[dict:noAdArticleList]]");
        dict8.put("when_value_2", "1");
        addIfNotNull(scripts, Script.getScriptWithDict(dict8));
        
        return scripts;
    }

    /**
     * Video item tap. It writes videoName from the video-title placeholder, contentType as the
     * literal video, and url from the url_android_all field of the same video item, then pushes
     * view 4415. blockCarousel27248Tap writes the same videoName and url values but does not
     * change view. blockFullScreenVideo26292Done clears videoName again.
     */
    public static final ArrayList<Script> blockList26143Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1076 = new HashMap<String,String>();
        dict1076.put("action", "dict_add");
        dict1076.put("condition", "");
        dict1076.put("key", "videoName");
        dict1076.put("value", "[[ds:/DH Videos/videoitem/title]]");
        dict1076.put("when_value_1", "");
        dict1076.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1076));

        HashMap<String,String> dict9 = new HashMap<String,String>();
        dict9.put("action", "dict_add");
        dict9.put("condition", "");
        dict9.put("key", "contentType");
        dict9.put("value", "video");
        dict9.put("when_value_1", "");
        dict9.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict9));

        HashMap<String,String> dict1077 = new HashMap<String,String>();
        dict1077.put("action", "dict_add");
        dict1077.put("condition", "");
        dict1077.put("key", "url");
        dict1077.put("value", "[[ds:/DH Videos/videoitem/url_android_all]]");
        dict1077.put("when_value_1", "");
        dict1077.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1077));

        // This is the only step that moves to a new view, and it comes after all three writes, so
        // those values precede the push in the list.
        HashMap<String,String> dict10 = new HashMap<String,String>();
        dict10.put("action", "view_change");
        dict10.put("condition", "");
        dict10.put("duration", "");
        dict10.put("history", "push");
        dict10.put("transition", "none");
        dict10.put("view", "4415");
        dict10.put("when_value_1", "");
        dict10.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict10));
        
        return scripts;
    }

    /**
     * Clears topicFromStr and url, sets contentType to ad and pushes view 4422. This list gives
     * url a dict_clear entry and writes no new url before the view change.
     */
    public static final ArrayList<Script> blockImage26172Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1078 = new HashMap<String,String>();
        dict1078.put("action", "dict_clear");
        dict1078.put("condition", "");
        dict1078.put("key", "topicFromStr");
        dict1078.put("when_value_1", "");
        dict1078.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1078));

        HashMap<String,String> dict1079 = new HashMap<String,String>();
        dict1079.put("action", "dict_clear");
        dict1079.put("condition", "");
        dict1079.put("key", "url");
        dict1079.put("when_value_1", "");
        dict1079.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1079));

        HashMap<String,String> dict1080 = new HashMap<String,String>();
        dict1080.put("action", "dict_add");
        dict1080.put("condition", "");
        dict1080.put("key", "contentType");
        dict1080.put("value", "ad");
        dict1080.put("when_value_1", "");
        dict1080.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1080));

        // Placed last, after the clear of url and the contentType write, so the view change comes
        // after all three dictionary steps.
        HashMap<String,String> dict1081 = new HashMap<String,String>();
        dict1081.put("action", "view_change");
        dict1081.put("condition", "");
        dict1081.put("duration", "");
        dict1081.put("history", "push");
        dict1081.put("transition", "none");
        dict1081.put("view", "4422");
        dict1081.put("when_value_1", "");
        dict1081.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1081));
        
        return scripts;
    }

    /**
     * Feature slideshow tap. It sets titleStr to Featured and takes contentType and url from the
     * slideshow item's placeholders. It then filters /1368/articles on its url field by the same
     * slideshow url, pushes view 4617, and only then adds layer 4353. blockList26213Tap and
     * blockList26350Tap use the same filter, push and layer pattern with view 4335.
     * blockList29904Tap uses it with view 5123 and layer 5125.
     */
    public static final ArrayList<Script> blockList26212Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1082 = new HashMap<String,String>();
        dict1082.put("action", "dict_add");
        dict1082.put("condition", "");
        dict1082.put("key", "titleStr");
        dict1082.put("value", "Featured");
        dict1082.put("when_value_1", "");
        dict1082.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1082));

        HashMap<String,String> dict1083 = new HashMap<String,String>();
        dict1083.put("action", "dict_add");
        dict1083.put("condition", "");
        dict1083.put("key", "contentType");
        dict1083.put("value", "[[ds:/DH Features/slideshow/type]]");
        dict1083.put("when_value_1", "");
        dict1083.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1083));

        HashMap<String,String> dict1084 = new HashMap<String,String>();
        dict1084.put("action", "dict_add");
        dict1084.put("condition", "");
        dict1084.put("key", "url");
        dict1084.put("value", "[[ds:/DH Features/slideshow/url]]");
        dict1084.put("when_value_1", "");
        dict1084.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1084));

        // The criteria repeats the slideshow url placeholder written under url just above. The
        // filtered feed and the url key therefore point at the same item.
        HashMap<String,String> dict11 = new HashMap<String,String>();
        dict11.put("action", "db_filter");
        dict11.put("condition", "");
        dict11.put("criteria", "[[ds:/DH Features/slideshow/url]]");
        dict11.put("feed", "/1368/articles");
        dict11.put("field", "/1368/articles/url");
        dict11.put("replacement", "1");
        dict11.put("when_value_1", "");
        dict11.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict11));

        HashMap<String,String> dict1085 = new HashMap<String,String>();
        dict1085.put("action", "view_change");
        dict1085.put("condition", "");
        dict1085.put("duration", "");
        dict1085.put("history", "push");
        dict1085.put("transition", "none");
        dict1085.put("view", "4617");
        dict1085.put("when_value_1", "");
        dict1085.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1085));

        // In every list here that has both a view_change and a layer_add, the layer comes after
        // the view change. Here layer 4353 follows the push to 4617.
        HashMap<String,String> dict1086 = new HashMap<String,String>();
        dict1086.put("action", "layer_add");
        dict1086.put("condition", "");
        dict1086.put("view", "4353");
        dict1086.put("when_value_1", "");
        dict1086.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1086));
        
        return scripts;
    }

    /**
     * Article-list tap. contentType and url come from the article item's placeholders,
     * /1368/articles is filtered by that url, view 4335 is pushed and layer 4353 is added. Block
     * id 26213 is what blockImage27209Tap and blockImage27210Tap refresh after stepping
     * /1372/content. blockList29904Tap writes the same values and filter but goes to view 5123
     * with layer 5125.
     */
    public static final ArrayList<Script> blockList26213Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1087 = new HashMap<String,String>();
        dict1087.put("action", "dict_add");
        dict1087.put("condition", "");
        dict1087.put("key", "contentType");
        dict1087.put("value", "[[ds:/DH Articles/content/type]]");
        dict1087.put("when_value_1", "");
        dict1087.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1087));

        HashMap<String,String> dict1088 = new HashMap<String,String>();
        dict1088.put("action", "dict_add");
        dict1088.put("condition", "");
        dict1088.put("key", "url");
        dict1088.put("value", "[[ds:/DH Articles/content/url]]");
        dict1088.put("when_value_1", "");
        dict1088.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1088));

        // The criteria and field pair matches the other article filters: an item url placeholder
        // compared with /1368/articles/url, with replacement 1 as in every db_filter map in the
        // class.
        HashMap<String,String> dict12 = new HashMap<String,String>();
        dict12.put("action", "db_filter");
        dict12.put("condition", "");
        dict12.put("criteria", "[[ds:/DH Articles/content/url]]");
        dict12.put("feed", "/1368/articles");
        dict12.put("field", "/1368/articles/url");
        dict12.put("replacement", "1");
        dict12.put("when_value_1", "");
        dict12.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict12));

        HashMap<String,String> dict1089 = new HashMap<String,String>();
        dict1089.put("action", "view_change");
        dict1089.put("condition", "");
        dict1089.put("duration", "");
        dict1089.put("history", "push");
        dict1089.put("transition", "none");
        dict1089.put("view", "4335");
        dict1089.put("when_value_1", "");
        dict1089.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1089));

        HashMap<String,String> dict1090 = new HashMap<String,String>();
        dict1090.put("action", "layer_add");
        dict1090.put("condition", "");
        dict1090.put("view", "4353");
        dict1090.put("when_value_1", "");
        dict1090.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1090));
        
        return scripts;
    }

    /**
     * Table-of-contents entry tap. It stores the page field of the DH Page/articles item as
     * pageAnchorID, removes layer 4347 (which customTableofcontent adds), and refreshes block
     * 26179. Only 26179 is refreshed here, whereas customArticlenextpage and
     * customArticlepreviouspage refresh both 26179 and 26626.
     */
    public static final ArrayList<Script> blockList26226Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        // The anchor is written first, so both the layer removal and the block refresh follow it
        // in the list.
        HashMap<String,String> dict1091 = new HashMap<String,String>();
        dict1091.put("action", "dict_add");
        dict1091.put("condition", "");
        dict1091.put("key", "pageAnchorID");
        dict1091.put("value", "[[ds:/DH Page/articles/page]]");
        dict1091.put("when_value_1", "");
        dict1091.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1091));

        // The layer id must match the one in customTableofcontent for this removal to target the
        // same layer.
        HashMap<String,String> dict1092 = new HashMap<String,String>();
        dict1092.put("action", "layer_remove");
        dict1092.put("condition", "");
        dict1092.put("view", "4347");
        dict1092.put("when_value_1", "");
        dict1092.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1092));

        HashMap<String,String> dict1093 = new HashMap<String,String>();
        dict1093.put("action", "block_refresh");
        dict1093.put("block", "26179");
        dict1093.put("condition", "");
        dict1093.put("duration", "");
        dict1093.put("transition", "none");
        dict1093.put("when_value_1", "");
        dict1093.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1093));
        
        return scripts;
    }

    /**
     * Clears videoName and then goes back. Of the two view_change maps without a history key, this
     * is one; customAdclosescript is the other, and both use back.
     */
    public static final ArrayList<Script> blockFullScreenVideo26292Done() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1094 = new HashMap<String,String>();
        dict1094.put("action", "dict_clear");
        dict1094.put("condition", "");
        dict1094.put("key", "videoName");
        dict1094.put("when_value_1", "");
        dict1094.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1094));

        // The clear comes before the back step in the list. The videoName written by
        // blockList26143Tap or blockCarousel27248Tap is therefore cleared before the view changes.
        HashMap<String,String> dict1095 = new HashMap<String,String>();
        dict1095.put("action", "view_change");
        dict1095.put("condition", "");
        dict1095.put("duration", "");
        dict1095.put("transition", "none");
        dict1095.put("view", "back");
        dict1095.put("when_value_1", "");
        dict1095.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1095));
        
        return scripts;
    }

    /**
     * Adds layer 4840. TapRight adds 4621 instead. Neither list changes the dictionary or the
     * view.
     */
    public static final ArrayList<Script> blockFullScreenVideo26292TapLeft() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1096 = new HashMap<String,String>();
        dict1096.put("action", "layer_add");
        dict1096.put("condition", "");
        dict1096.put("view", "4840");
        dict1096.put("when_value_1", "");
        dict1096.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1096));
        
        return scripts;
    }

    /**
     * Adds layer 4621. blockCarousel27248Tap removes this same layer id before its view_refresh,
     * which pairs the two lists.
     */
    public static final ArrayList<Script> blockFullScreenVideo26292TapRight() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1097 = new HashMap<String,String>();
        dict1097.put("action", "layer_add");
        dict1097.put("condition", "");
        dict1097.put("view", "4621");
        dict1097.put("when_value_1", "");
        dict1097.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1097));
        
        return scripts;
    }

    /**
     * Search-result tap. It clears searchTerm, takes contentType and url from the search item's
     * placeholders, filters /1368/articles by that url, pushes view 4335 and adds layer 4353, the
     * same view and layer as blockList26213Tap. Block id 26350 is the one blockImage27192Tap and
     * blockImage27197Tap refresh after stepping /1367/content, the feed that
     * blockSearchBar26354Tap filters.
     */
    public static final ArrayList<Script> blockList26350Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        // searchTerm is cleared before the item values are written. The term set by
        // blockSearchBar26354Tap therefore has a dict_clear entry once a result is opened.
        HashMap<String,String> dict1098 = new HashMap<String,String>();
        dict1098.put("action", "dict_clear");
        dict1098.put("condition", "");
        dict1098.put("key", "searchTerm");
        dict1098.put("when_value_1", "");
        dict1098.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1098));

        HashMap<String,String> dict1099 = new HashMap<String,String>();
        dict1099.put("action", "dict_add");
        dict1099.put("condition", "");
        dict1099.put("key", "contentType");
        dict1099.put("value", "[[ds:/DH Search/content/type]]");
        dict1099.put("when_value_1", "");
        dict1099.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1099));

        HashMap<String,String> dict1100 = new HashMap<String,String>();
        dict1100.put("action", "dict_add");
        dict1100.put("condition", "");
        dict1100.put("key", "url");
        dict1100.put("value", "[[ds:/DH Search/content/url]]");
        dict1100.put("when_value_1", "");
        dict1100.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1100));

        // The filter targets the article feed, not the search feed /1367/content, so the opened
        // result is looked up among articles by its url.
        HashMap<String,String> dict13 = new HashMap<String,String>();
        dict13.put("action", "db_filter");
        dict13.put("condition", "");
        dict13.put("criteria", "[[ds:/DH Search/content/url]]");
        dict13.put("feed", "/1368/articles");
        dict13.put("field", "/1368/articles/url");
        dict13.put("replacement", "1");
        dict13.put("when_value_1", "");
        dict13.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict13));

        HashMap<String,String> dict1101 = new HashMap<String,String>();
        dict1101.put("action", "view_change");
        dict1101.put("condition", "");
        dict1101.put("duration", "");
        dict1101.put("history", "push");
        dict1101.put("transition", "none");
        dict1101.put("view", "4335");
        dict1101.put("when_value_1", "");
        dict1101.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1101));

        HashMap<String,String> dict1102 = new HashMap<String,String>();
        dict1102.put("action", "layer_add");
        dict1102.put("condition", "");
        dict1102.put("view", "4353");
        dict1102.put("when_value_1", "");
        dict1102.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1102));
        
        return scripts;
    }

    /**
     * Search submit. It reads the entered text through [[dict:resultStr]] in three places: as
     * searchTerm, inside the terms query parameter of the url value, and as the filter criteria on
     * /1367/content's term field. titleStr is Search Result and contentType is Search Results. The
     * view change to 4451 has no push history. layer_remove_all is the last step, so it follows
     * the view change in the list, and a layer such as 4452 from appSearch has a removal entry
     * after it.
     */
    public static final ArrayList<Script> blockSearchBar26354Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict15 = new HashMap<String,String>();
        dict15.put("action", "dict_add");
        dict15.put("condition", "");
        dict15.put("key", "titleStr");
        dict15.put("value", "Search Result");
        dict15.put("when_value_1", "");
        dict15.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict15));

        // The placeholder names resultStr, a key that no builder in this class writes.
        HashMap<String,String> dict16 = new HashMap<String,String>();
        dict16.put("action", "dict_add");
        dict16.put("condition", "");
        dict16.put("key", "searchTerm");
        dict16.put("value", "[[dict:resultStr]]");
        dict16.put("when_value_1", "");
        dict16.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict16));

        HashMap<String,String> dict17 = new HashMap<String,String>();
        dict17.put("action", "dict_add");
        dict17.put("condition", "");
        dict17.put("key", "contentType");
        dict17.put("value", "Search Results");
        dict17.put("when_value_1", "");
        dict17.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict17));

        HashMap<String,String> dict18 = new HashMap<String,String>();
        dict18.put("action", "dict_add");
        dict18.put("condition", "");
        dict18.put("key", "url");
        dict18.put("value", "http://content.northwind.example/search.php?terms=[[dict:resultStr]]");
        dict18.put("when_value_1", "");
        dict18.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict18));

        // The search feed is filtered by term, not by url. blockImage27192Tap and
        // blockImage27197Tap then step through this same feed.
        HashMap<String,String> dict19 = new HashMap<String,String>();
        dict19.put("action", "db_filter");
        dict19.put("condition", "");
        dict19.put("criteria", "[[dict:resultStr]]");
        dict19.put("feed", "/1367/content");
        dict19.put("field", "/1367/content/term");
        dict19.put("replacement", "1");
        dict19.put("when_value_1", "");
        dict19.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict19));

        HashMap<String,String> dict110 = new HashMap<String,String>();
        dict110.put("action", "view_change");
        dict110.put("condition", "");
        dict110.put("duration", "");
        dict110.put("history", "");
        dict110.put("transition", "none");
        dict110.put("view", "4451");
        dict110.put("when_value_1", "");
        dict110.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict110));

        // layer_remove_all takes no view id. Its map holds only action, condition and the two when
        // values.
        HashMap<String,String> dict111 = new HashMap<String,String>();
        dict111.put("action", "layer_remove_all");
        dict111.put("condition", "");
        dict111.put("when_value_1", "");
        dict111.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict111));
        
        return scripts;
    }

    /**
     * A single view_timer_start with seconds 4, given as the string 4; this class does no parsing.
     * view4843TimerExpiration is the only timer-expiry handler in the class.
     */
    public static final ArrayList<Script> blockHtml26926BeforeDraw() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1103 = new HashMap<String,String>();
        dict1103.put("action", "view_timer_start");
        dict1103.put("condition", "");
        dict1103.put("seconds", "4");
        dict1103.put("when_value_1", "");
        dict1103.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1103));
        
        return scripts;
    }

    /**
     * Next control for search results. It runs db_recordset_next on /1367/content, the feed
     * blockSearchBar26354Tap filters, then refreshes block 26350. The move comes before the
     * refresh in the list. The article page turns use a different action string, db_goto_next, on
     * /1368/articles.
     */
    public static final ArrayList<Script> blockImage27192Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict113 = new HashMap<String,String>();
        dict113.put("action", "db_recordset_next");
        dict113.put("condition", "");
        dict113.put("feed", "/1367/content");
        dict113.put("when_value_1", "");
        dict113.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict113));

        HashMap<String,String> dict114 = new HashMap<String,String>();
        dict114.put("action", "block_refresh");
        dict114.put("block", "26350");
        dict114.put("condition", "");
        dict114.put("duration", "");
        dict114.put("transition", "none");
        dict114.put("when_value_1", "");
        dict114.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict114));
        
        return scripts;
    }

    /**
     * Mirror of blockImage27192Tap. It uses db_recordset_previous on the same feed and refreshes
     * the same block 26350, so a change to either id must be made in both.
     */
    public static final ArrayList<Script> blockImage27197Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict115 = new HashMap<String,String>();
        dict115.put("action", "db_recordset_previous");
        dict115.put("condition", "");
        dict115.put("feed", "/1367/content");
        dict115.put("when_value_1", "");
        dict115.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict115));

        HashMap<String,String> dict116 = new HashMap<String,String>();
        dict116.put("action", "block_refresh");
        dict116.put("block", "26350");
        dict116.put("condition", "");
        dict116.put("duration", "");
        dict116.put("transition", "none");
        dict116.put("when_value_1", "");
        dict116.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict116));
        
        return scripts;
    }

    /**
     * First row of the text list. It writes contentType More DH and a fixed titleStr, sets url to
     * the same label More DH rather than an address, then pushes view 4423. All three rows, Tap0,
     * Tap1 and Tap2, write contentType, titleStr and url before pushing their own view.
     */
    public static final ArrayList<Script> blockTextList27208Tap0() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1104 = new HashMap<String,String>();
        dict1104.put("action", "dict_add");
        dict1104.put("condition", "");
        dict1104.put("key", "contentType");
        dict1104.put("value", "More DH");
        dict1104.put("when_value_1", "");
        dict1104.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1104));

        HashMap<String,String> dict1105 = new HashMap<String,String>();
        dict1105.put("action", "dict_add");
        dict1105.put("condition", "");
        dict1105.put("key", "titleStr");
        dict1105.put("value", "About Northwind Care");
        dict1105.put("when_value_1", "");
        dict1105.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1105));

        HashMap<String,String> dict1106 = new HashMap<String,String>();
        dict1106.put("action", "dict_add");
        dict1106.put("condition", "");
        dict1106.put("key", "url");
        dict1106.put("value", "More DH");
        dict1106.put("when_value_1", "");
        dict1106.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1106));

        HashMap<String,String> dict1107 = new HashMap<String,String>();
        dict1107.put("action", "view_change");
        dict1107.put("condition", "");
        dict1107.put("duration", "");
        dict1107.put("history", "push");
        dict1107.put("transition", "none");
        dict1107.put("view", "4423");
        dict1107.put("when_value_1", "");
        dict1107.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1107));
        
        return scripts;
    }

    /**
     * Second row. It writes More Apps as both contentType and titleStr, a literal address as url,
     * and pushes view 4348. This is the only row of the three whose url is an address rather than
     * a label.
     */
    public static final ArrayList<Script> blockTextList27208Tap1() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1108 = new HashMap<String,String>();
        dict1108.put("action", "dict_add");
        dict1108.put("condition", "");
        dict1108.put("key", "contentType");
        dict1108.put("value", "More Apps");
        dict1108.put("when_value_1", "");
        dict1108.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1108));

        HashMap<String,String> dict1109 = new HashMap<String,String>();
        dict1109.put("action", "dict_add");
        dict1109.put("condition", "");
        dict1109.put("key", "titleStr");
        dict1109.put("value", "More Apps");
        dict1109.put("when_value_1", "");
        dict1109.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1109));

        HashMap<String,String> dict1110 = new HashMap<String,String>();
        dict1110.put("action", "dict_add");
        dict1110.put("condition", "");
        dict1110.put("key", "url");
        dict1110.put("value", "http://apps.northwind.example/mobile/syndication/xml/android.xml");
        dict1110.put("when_value_1", "");
        dict1110.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1110));

        HashMap<String,String> dict1111 = new HashMap<String,String>();
        dict1111.put("action", "view_change");
        dict1111.put("condition", "");
        dict1111.put("duration", "");
        dict1111.put("history", "push");
        dict1111.put("transition", "none");
        dict1111.put("view", "4348");
        dict1111.put("when_value_1", "");
        dict1111.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1111));
        
        return scripts;
    }

    /**
     * Third row. contentType, titleStr and url all receive the same label text, and the view
     * pushed is 4620.
     */
    public static final ArrayList<Script> blockTextList27208Tap2() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1112 = new HashMap<String,String>();
        dict1112.put("action", "dict_add");
        dict1112.put("condition", "");
        dict1112.put("key", "contentType");
        dict1112.put("value", "About Appforge");
        dict1112.put("when_value_1", "");
        dict1112.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1112));

        HashMap<String,String> dict1113 = new HashMap<String,String>();
        dict1113.put("action", "dict_add");
        dict1113.put("condition", "");
        dict1113.put("key", "titleStr");
        dict1113.put("value", "About Appforge");
        dict1113.put("when_value_1", "");
        dict1113.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1113));

        HashMap<String,String> dict1114 = new HashMap<String,String>();
        dict1114.put("action", "dict_add");
        dict1114.put("condition", "");
        dict1114.put("key", "url");
        dict1114.put("value", "About Appforge");
        dict1114.put("when_value_1", "");
        dict1114.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1114));

        HashMap<String,String> dict1115 = new HashMap<String,String>();
        dict1115.put("action", "view_change");
        dict1115.put("condition", "");
        dict1115.put("duration", "");
        dict1115.put("history", "push");
        dict1115.put("transition", "none");
        dict1115.put("view", "4620");
        dict1115.put("when_value_1", "");
        dict1115.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1115));
        
        return scripts;
    }

    /**
     * Steps /1372/content forward and then refreshes block 26213. That is the feed
     * blockList25769Tap filters by subtopic url, and the block id that blockList26213Tap is named
     * after.
     */
    public static final ArrayList<Script> blockImage27209Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1116 = new HashMap<String,String>();
        dict1116.put("action", "db_recordset_next");
        dict1116.put("condition", "");
        dict1116.put("feed", "/1372/content");
        dict1116.put("when_value_1", "");
        dict1116.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1116));

        HashMap<String,String> dict1117 = new HashMap<String,String>();
        dict1117.put("action", "block_refresh");
        dict1117.put("block", "26213");
        dict1117.put("condition", "");
        dict1117.put("duration", "");
        dict1117.put("transition", "none");
        dict1117.put("when_value_1", "");
        dict1117.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1117));
        
        return scripts;
    }

    /**
     * Mirror of blockImage27209Tap. It uses db_recordset_previous on /1372/content and refreshes
     * the same block 26213.
     */
    public static final ArrayList<Script> blockImage27210Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1118 = new HashMap<String,String>();
        dict1118.put("action", "db_recordset_previous");
        dict1118.put("condition", "");
        dict1118.put("feed", "/1372/content");
        dict1118.put("when_value_1", "");
        dict1118.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1118));

        HashMap<String,String> dict1119 = new HashMap<String,String>();
        dict1119.put("action", "block_refresh");
        dict1119.put("block", "26213");
        dict1119.put("condition", "");
        dict1119.put("duration", "");
        dict1119.put("transition", "none");
        dict1119.put("when_value_1", "");
        dict1119.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1119));
        
        return scripts;
    }

    /**
     * A single url_get on the applink placeholder. blockList28076Tap builds the same map except
     * for the action url_open, so the action string is the only difference between the two.
     */
    public static final ArrayList<Script> blockList27245Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1120 = new HashMap<String,String>();
        dict1120.put("action", "url_get");
        dict1120.put("condition", "");
        dict1120.put("url", "[[ds:/DH Apps/dhapp/applink]]");
        dict1120.put("when_value_1", "");
        dict1120.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1120));
        
        return scripts;
    }

    /**
     * Carousel selection. It writes videoName and url from the same video-item placeholders as
     * blockList26143Tap, removes layer 4621, then appends view_refresh instead of a view_change to
     * a new id. Unlike blockList26143Tap, it writes no contentType.
     */
    public static final ArrayList<Script> blockCarousel27248Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1121 = new HashMap<String,String>();
        dict1121.put("action", "dict_add");
        dict1121.put("condition", "");
        dict1121.put("key", "videoName");
        dict1121.put("value", "[[ds:/DH Videos/videoitem/title]]");
        dict1121.put("when_value_1", "");
        dict1121.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1121));

        HashMap<String,String> dict20 = new HashMap<String,String>();
        dict20.put("action", "dict_add");
        dict20.put("condition", "");
        dict20.put("key", "url");
        dict20.put("value", "[[ds:/DH Videos/videoitem/url_android_all]]");
        dict20.put("when_value_1", "");
        dict20.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict20));

        // The layer removal comes after both writes and before view_refresh. The refresh is
        // therefore the final step, after the layer that blockFullScreenVideo26292TapRight adds
        // has its removal entry.
        HashMap<String,String> dict1122 = new HashMap<String,String>();
        dict1122.put("action", "layer_remove");
        dict1122.put("condition", "");
        dict1122.put("view", "4621");
        dict1122.put("when_value_1", "");
        dict1122.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1122));

        HashMap<String,String> dict1123 = new HashMap<String,String>();
        dict1123.put("action", "view_refresh");
        dict1123.put("condition", "");
        dict1123.put("when_value_1", "");
        dict1123.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1123));
        
        return scripts;
    }

    /**
     * A single email step with a fixed subject and body. The body spans several lines through \n
     * escapes and ends with the closing word Thanks. block, filename and reporting_value are put
     * as empty strings alongside the filled keys.
     */
    public static final ArrayList<Script> blockImage27252Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1124 = new HashMap<String,String>();
        dict1124.put("action", "email");
        dict1124.put("block", "");
        dict1124.put("body", "Hello,\n\nI am in the NorthwindCare App which you built and wanted to learn more about your company. \n\nMy name is:\nAnd you can contact me at:\n\nThanks,");
        dict1124.put("condition", "");
        dict1124.put("filename", "");
        dict1124.put("reporting_value", "");
        dict1124.put("subject", "Hi from NorthwindCare");
        dict1124.put("to", "Hi from NorthwindCare");
        dict1124.put("when_value_1", "");
        dict1124.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1124));
        
        return scripts;
    }

    /**
     * url_open on the applink placeholder. It is the counterpart of blockList27245Tap, which uses
     * url_get on the same value.
     */
    public static final ArrayList<Script> blockList28076Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict21 = new HashMap<String,String>();
        dict21.put("action", "url_open");
        dict21.put("condition", "");
        dict21.put("url", "[[ds:/DH Apps/dhapp/applink]]");
        dict21.put("when_value_1", "");
        dict21.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict21));
        
        return scripts;
    }

    /**
     * Writes the same contentType, url and /1368/articles filter as blockList26213Tap. It then
     * pushes view 5123 and adds layer 5125 instead of 4335 and 4353. Apart from those two ids, the
     * two lists match step for step.
     */
    public static final ArrayList<Script> blockList29904Tap() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        HashMap<String,String> dict1125 = new HashMap<String,String>();
        dict1125.put("action", "dict_add");
        dict1125.put("condition", "");
        dict1125.put("key", "contentType");
        dict1125.put("value", "[[ds:/DH Articles/content/type]]");
        dict1125.put("when_value_1", "");
        dict1125.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1125));

        HashMap<String,String> dict1126 = new HashMap<String,String>();
        dict1126.put("action", "dict_add");
        dict1126.put("condition", "");
        dict1126.put("key", "url");
        dict1126.put("value", "[[ds:/DH Articles/content/url]]");
        dict1126.put("when_value_1", "");
        dict1126.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1126));

        HashMap<String,String> dict22 = new HashMap<String,String>();
        dict22.put("action", "db_filter");
        dict22.put("condition", "");
        dict22.put("criteria", "[[ds:/DH Articles/content/url]]");
        dict22.put("feed", "/1368/articles");
        dict22.put("field", "/1368/articles/url");
        dict22.put("replacement", "1");
        dict22.put("when_value_1", "");
        dict22.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict22));

        HashMap<String,String> dict1127 = new HashMap<String,String>();
        dict1127.put("action", "view_change");
        dict1127.put("condition", "");
        dict1127.put("duration", "");
        dict1127.put("history", "push");
        dict1127.put("transition", "none");
        dict1127.put("view", "5123");
        dict1127.put("when_value_1", "");
        dict1127.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1127));

        HashMap<String,String> dict1128 = new HashMap<String,String>();
        dict1128.put("action", "layer_add");
        dict1128.put("condition", "");
        dict1128.put("view", "5125");
        dict1128.put("when_value_1", "");
        dict1128.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1128));
        
        return scripts;
    }

    /**
     * The timer-expiry handler for view 4843. It stores the topic url under the url key, as the
     * ad's close script does, and then changes to view 4350 with empty history.
     */
    public static final ArrayList<Script> view4843TimerExpiration() throws Exception
    {
        ArrayList<Script> scripts = new ArrayList<Script>();

        // This url placeholder is identical to the one in customAdcloseskintypescript and to the
        // url write without a test in blockList25763Tap, whose Skin Care branch leads to view
        // 4843.
        HashMap<String,String> dict1129 = new HashMap<String,String>();
        dict1129.put("action", "dict_add");
        dict1129.put("condition", "");
        dict1129.put("key", "url");
        dict1129.put("value", "[[ds:/DH Topics/topics/topicurl]]");
        dict1129.put("when_value_1", "");
        dict1129.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1129));

        // This view change is built without push history, unlike the two view changes in
        // blockList25763Tap. View 4350 is also that method's target for every title other than
        // Skin Care.
        HashMap<String,String> dict1130 = new HashMap<String,String>();
        dict1130.put("action", "view_change");
        dict1130.put("condition", "");
        dict1130.put("duration", "");
        dict1130.put("history", "");
        dict1130.put("transition", "none");
        dict1130.put("view", "4350");
        dict1130.put("when_value_1", "");
        dict1130.put("when_value_2", "");
        addIfNotNull(scripts, Script.getScriptWithDict(dict1130));
        
        return scripts;
    }

}
