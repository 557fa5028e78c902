/*
 * Shows view 1 of apps/browser.xml and checks, through HtmlControllerTest's helpers, that its
 * WebView got markup loaded over the asset base URL. Link clicks of the script: and event: kinds
 * are asserted to be consumed and run, while a plain relative link is not.
 */
package com.veltavo.health.controllers.blocks;

import static com.veltavo.health.controllers.blocks.HtmlControllerTest.click;
import static com.veltavo.health.controllers.blocks.HtmlControllerTest.webViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The embeddedBrowser block of apps/browser.xml. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedBrowserControllerTest {

    @Test
    public void showsItsMarkupOverTheAssetsAndRunsItsLinks() throws Exception {
        WebView page = webViews(TestApp.show("src/test/resources/apps/browser.xml", "1")).get(0);
        DictMgr dict = DictMgr.getInstance();
        dict.setDictValue("topicFromStr", "Sleep");

        HtmlControllerTest.ShadowMarkup loaded = new HtmlControllerTest.ShadowMarkup(page);
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data.startsWith("<img src='logo.png'>"));
        // The REMOVETOPICFROMKEY script removes topicFromStr, which was set just before.
        assertTrue(click(page, "script:REMOVETOPICFROMKEY"));
        assertNull(dict.getDictValueForKey("topicFromStr"));
        // A script name the app does not know is still consumed and does not throw.
        assertTrue(click(page, "script:noSuchScript"));
        // The event link runs the "more" event, whose script records "more" under pressed.
        assertTrue(click(page, "event:more"));
        assertEquals("more", dict.getDictValueForKey("pressed"));
        // A plain file name is not consumed and is left to the WebView.
        assertFalse(click(page, "page.html"));
    }
}
