package com.veltavo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchReachesTheHomeView() throws Exception {
        Activity screen = StartApp.launch();

        assertTrue(screen instanceof AppViewControllerActivity);
        assertEquals("4351", screen.getIntent().getStringExtra("view"));
        assertTrue(StartApp.visibleText(screen.getWindow().getDecorView()).contains("Featured"));
    }

    @Test
    public void aSegmentShowsItsBlocksInOrder() {
        TestApp.load("<app id='1' xv='1'><view id='1'><segment anchor='middle'>"
                + "<block id='2' type='text' text='first'/><block id='3' type='text' text='second'/>"
                + "<block id='4' type='text' text='third'/></segment></view></app>");

        String text = StartApp.visibleText(TestApp.show("1").getWindow().getDecorView());
        assertTrue(text, text.contains("first\nsecond\nthird"));
    }
}
