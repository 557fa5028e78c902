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
}
