/*
 * Checks start-up and the app resource outside the shipped views: launch reaches the home view, an
 * unreadable definition leaves no app, media broadcasts set the card state, and a segment lists
 * its blocks in order.
 */
package com.veltavo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veltavo.health.models.parsers.AppParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchReachesTheHomeView() throws Exception {
        // StartApp.launch returns the activity that start-up ends on.
        Activity screen = StartApp.launch();

        assertTrue(screen instanceof AppViewControllerActivity);
        assertEquals("4351", screen.getIntent().getStringExtra("view"));
        assertTrue(StartApp.visibleText(screen.getWindow().getDecorView()).contains("Featured"));
        // The home view's feeds arrive now, not in the next test.
        TestApp.settle();
    }

    @Test
    public void aDefinitionThatMakesNoAppIsOnlyLogged() {
        AppResource resource = AppResource.getInstance();
        // resetApp comes first, so an app parsed in an earlier test cannot make the null check
        // pass.
        resource.resetApp();
        // The input is not XML; parsing and loading must return without throwing and leave getApp
        // null.
        AppParser.parseXML(resource, new ByteArrayInputStream("no definition".getBytes(StandardCharsets.UTF_8)));
        resource.loadApp();
        assertNull(resource.getApp());
    }

    @Test
    public void theCardsStateFollowsTheMediaBroadcasts() {
        AppResource resource = AppResource.getInstance();
        // Receivers are enabled before the broadcasts are sent, otherwise neither would be
        // received.
        AppResource.enableBroadcastReceivers();
        resource.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        // idle delivers the broadcast before the state is read.
        TestApp.idle();
        assertTrue(resource.isSDCardMounted());
        resource.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        TestApp.idle();
        assertFalse(resource.isSDCardMounted());
    }

    @Test
    public void aSegmentShowsItsBlocksInOrder() {
        TestApp.load("<app id='1' xv='1'><view id='1'><segment anchor='middle'>"
                + "<block id='2' type='text' text='first'/><block id='3' type='text' text='second'/>"
                + "<block id='4' type='text' text='third'/></segment></view></app>");

        // Blocks appear in definition order, each on its own line of the visible text.
        String text = StartApp.visibleText(TestApp.show("1").getWindow().getDecorView());
        assertTrue(text, text.contains("first\nsecond\nthird"));
    }
}
