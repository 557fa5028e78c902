package com.veltavo.health.models.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TextBlock;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.models.other.scripts.SwitchViewScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppParserTest {

    @Test
    public void buildsTheAppFromTheShippedDefinition() {
        AppResource resource = AppResource.getInstance();
        resource.resetApp();
        AppParser.parseXML(resource);
        App app = resource.getApp();

        assertFalse(AppParser.hadParseError());
        assertEquals("1", app.getXv());
        assertTrue(app.handlesEvent("launch", SwitchViewScript.class));
        assertEquals(4, app.getNav().getSettings().size());
        assertTrue(app.getNav().getSettings().get(0).handlesEvent("switch"));

        ESView home = app.getViewByViewID("4351");
        assertEquals(0, home.getSegmentByAnchor("top").getBlocks().size());
        Block block = home.getSegmentByAnchor("middle").getBlocks().get(0);
        assertTrue(block instanceof TextBlock);
        assertEquals(block, app.getBlockByBlockID("30001"));
    }
}
