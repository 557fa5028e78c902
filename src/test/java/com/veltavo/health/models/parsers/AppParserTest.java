/*
 * Tests AppParser against the shipped definition and against small inline documents loaded through
 * TestApp.load. The first test resets the AppResource singleton's app, parses, and then reads back
 * the built model: version, app events, nav settings, views, segments and blocks. The others check
 * settings and scripts nested in blocks, colours given with alpha, and the error line kept after a
 * malformed document. hadParseError and getErrorLineNumber are read statically after the parse
 * they describe.
 */
package com.veltavo.health.models.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltavo.health.AppResource;
import com.veltavo.health.TestApp;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TextBlock;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.models.other.scripts.SwitchViewScript;
import com.veltavo.health.models.other.settings.TabSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppParserTest {

    @Test
    public void buildsTheAppFromTheShippedDefinition() {
        AppResource resource = AppResource.getInstance();
        // resetApp comes first so the App read back is the one this parse built.
        resource.resetApp();
        AppParser.parseXML(resource);
        App app = resource.getApp();

        assertFalse(AppParser.hadParseError());
        assertEquals("1", app.getXv());
        assertTrue(app.handlesEvent("launch", SwitchViewScript.class));
        // Four nav settings are expected, and the first must answer switch.
        assertEquals(4, app.getNav().getSettings().size());
        assertTrue(app.getNav().getSettings().get(0).handlesEvent("switch"));

        ESView home = app.getViewByViewID("4351");
        assertEquals(1, home.getSegmentByAnchor("top").getBlocks().size());
        Block block = home.getSegmentByAnchor("top").getBlocks().get(0);
        assertTrue(block instanceof TextBlock);
        // The same block object must be reachable both through its view's segment and by ID
        // through the app.
        assertEquals(block, app.getBlockByBlockID("30001"));
    }

    @Test
    public void buildsBlockSettingsAndEventScripts() {
        // A tabs block with two settings, only the second of which carries a tap event that runs a
        // dictionary script.
        App app = TestApp.load("<app id='1' xv='1'><view id='7'><segment anchor='middle'>"
                + "<block id='8' type='tabs'><setting image='a.png'/><setting image='b.png'>"
                + "<event name='tap'><esscript type='dict_add' key='k' value='v'/></event></setting></block>"
                + "</segment></view></app>");

        Block tabs = app.getBlockByBlockID("8");
        assertEquals(2, tabs.getSettings().size());
        assertTrue(tabs.getSettings().get(0) instanceof TabSetting);
        assertFalse(tabs.getSettings().get(0).handlesEvent("tap"));
        assertTrue(tabs.getSettings().get(1).handlesEvent("tap"));
        // An anchor that the document never uses still yields a segment with no blocks rather than
        // null.
        assertEquals(0, app.getViewByViewID("7").getSegmentByAnchor("bottom").getBlocks().size());
    }

    @Test
    public void rowColoursGivenWithAlphaKeepTheirRgb() {
        // Worked: #804020FF must give 0xFF804020, so the first six hex digits are kept as RGB, the
        // trailing byte is dropped and alpha is FF.
        App app = TestApp.load("<app id='1' xv='1' focusColor='#804020FF' selectionColor='#10203080'/>");
        assertEquals(0xFF804020, app.getFocusColor());
        assertEquals(0xFF102030, app.getSelectedColor());
    }

    @Test
    public void reportsTheLineOfAParseError() {
        TestApp.load("<app id='1' xv='1'>\n<view id='7'>\n</app>");

        assertTrue(AppParser.hadParseError());
        assertEquals(3, AppParser.getErrorLineNumber());
    }
}
