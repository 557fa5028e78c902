/*
 * Exercises EventHandler in two ways: by filling its event map by hand with a script built from an
 * attribute map, and by binding the compiled scripts for an owner name and index. Firing an event
 * through handleEvent returns true when scripts are mapped to it and false when none are. The
 * dictionary script's effect is read back through the DictMgr singleton.
 */
package com.veltavo.health.models.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.models.other.scripts.SwitchViewScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EventHandlerTest {

    @Test
    public void runsTheScriptsTheDefinitionGives() throws Exception {
        HashMap<String, String> attrs = new HashMap<String, String>();
        attrs.put("action", "dict_add");
        attrs.put("key", "greeting");
        attrs.put("value", "hello");
        ArrayList<Script> scripts = new ArrayList<Script>();
        // The attribute map gives the action plus its key and value, so firing tap must leave
        // hello stored under greeting.
        scripts.add(Script.getScriptWithDict(attrs));
        EventHandler handler = new EventHandler();
        handler.getEventMap().put("tap", scripts);

        // A null context and a null argument are enough to run a dictionary script.
        assertTrue(handler.handleEvent(null, "tap", null));
        assertEquals("hello", DictMgr.getInstance().getDictValueForKey("greeting"));
    }

    @Test
    public void findsTheCompiledHandlerTheEventStandsFor() {
        EventHandler app = new EventHandler();
        app.bindEventScripts("app", "");
        EventHandler navSetting = new EventHandler();
        // The same owner with index "2" binds a different set: the test expects switch there but
        // not launch.
        navSetting.bindEventScripts("app", "2");

        // The two-argument form also checks the class of the script bound to the event.
        assertTrue(app.handlesEvent("launch", SwitchViewScript.class));
        assertTrue(app.handlesEvent("search"));
        assertTrue(navSetting.handlesEvent("switch"));
        assertFalse(navSetting.handlesEvent("launch"));
    }

    @Test
    public void anUnhandledEventReturnsFalse() {
        EventHandler handler = new EventHandler();
        handler.bindEventScripts("view4351", "");

        // view4351 binds no timerExpiration script, so handleEvent reports false rather than
        // throwing.
        assertFalse(handler.handleEvent(null, "timerExpiration", null));
    }
}
