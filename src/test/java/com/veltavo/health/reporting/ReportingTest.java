/*
 * Checks the three kinds of reporting that apps/analytics.xml turns on. The first is the lines
 * written to tracking.txt in the documents folder, including its upload at launch. The others are
 * the calls recorded by the Flurry and Omniture classes. freshLog runs both before and after each
 * test, so no log or pending upload outlasts a test. Log contents are matched with regular
 * expressions built on HEADER, because time stamps and elapsed times change from run to run.
 */
package com.veltavo.health.reporting;

import static com.veltavo.health.models.other.scripts.SocialScriptsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.omniture.android.AppMeasurement;
import com.veltavo.health.AppResource;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.managers.UpdateMgrTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import server.Uploads;

/** The reporting that apps/analytics.xml configures: the Eachscape tracking log, Flurry and Omniture. */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private static final String APP = "src/test/resources/apps/analytics.xml";
    /**
     * The first line is matched literally with its dot escaped; the second is a date-time with a
     * +hhmm or -hhmm offset, tagged _timeStamp_.
     */
    private static final String HEADER = "app 7 1\\.0 3\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [+-]\\d{4}\t_timeStamp_\n";
    private static final File LOG = new File(AppResource.getDocumentsPathForFile("tracking.txt"));
    /**
     * tracking.up exists while a log is out for upload; the upload test waits for it to go away.
     */
    private static final File UP = new File(AppResource.getDocumentsPathForFile("tracking.up"));

    @Before
    @After
    public void freshLog() {
        // mkdirs lets later writes to LOG work before the documents folder exists; delete just
        // returns false when the file is absent.
        LOG.getParentFile().mkdirs();
        LOG.delete();
        UP.delete();
    }

    @Test
    public void viewsUserEventsAndAMemoryWarningLandInTheTrackingLog() throws Exception {
        Activity home = TestApp.show(APP, "1");
        // Each entry is a number, a type, then two fields: _view_ with v and the view id, _user_
        // with b and the item, and _memory_ with both fields empty.
        find(home.getWindow().getDecorView(), "Like").performClick();
        find(home.getWindow().getDecorView(), "Tips").performClick();
        TestApp.next(home);
        AppResource.getInstance().onLowMemory();

        String log = read();
        // Items are cut to 20 characters.
        assertTrue(log, log.matches(HEADER + "\\d+\t_view_\tv\t1\n\\d+\t_user_\tb\tlike-this-tip-very-m\n"
                + "\\d+\t_view_\tv\t2\n\\d+\t_memory_\t\t\n"));
    }

    @Test
    public void theLaunchUploadsTheLogAsAForm() throws Exception {
        // The test server starts and its record of received forms is cleared before the definition
        // is shipped and the app launched.
        TestApp.server();
        Uploads.received().clear();
        UpdateMgrTest.ship(definition());
        StartApp.launch();
        // Polls every 20 ms for up to 10 s until a form has arrived and tracking.up is gone; on
        // timeout, get(0) below fails.
        long end = System.currentTimeMillis() + 10000;
        while ((Uploads.received().isEmpty() || UP.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        Map<String, String> form = Uploads.received().get(0);
        // Fields come in the order file, udid, app, data; data is the log, and the first view
        // entry is optional because it may or may not have been written before the upload read the
        // log.
        assertEquals("[file, udid, app, data]", form.keySet().toString());
        assertEquals(AppResource.DEVICE_ID + " 7 tracking.txt", form.get("udid") + " " + form.get("app") + " " + form.get("file"));
        assertTrue(form.get("data"), form.get("data").matches(HEADER + "\\d+\t_launch_\t\t\n(\\d+\t_view_\tv\t1\n)?"));
        // The sent log is gone; a new one has begun.
        assertTrue(!UP.exists() && read().startsWith("app 7 1.0 3\n"));
    }

    @Test
    public void aLogOverItsLimitIsStartedAfreshWhenOpened() throws Exception {
        // 500 x 1024 = 512000 bytes plus a newline is 512001, one over the limit, so loading
        // replaces the log with a header and an _overflow_ entry; the 512000-byte file below is
        // kept.
        char[] full = new char[500 * 1024];
        Arrays.fill(full, 'x');
        Files.write(LOG.toPath(), (new String(full) + "\n").getBytes(StandardCharsets.UTF_8));
        TestApp.load(definition());
        String log = read();
        assertTrue(log, log.matches(HEADER + "\\d+\t_overflow_\t\t\n"));

        // At the limit the log is kept, and the next entry follows its own time stamp.
        Files.write(LOG.toPath(), new String(full).getBytes(StandardCharsets.UTF_8));
        TestApp.load(definition());
        AppResource.getInstance().onLowMemory();
        log = read();
        // After the kept 512000 characters, the next text must begin with the time-stamp line,
        // which is HEADER cut after its first newline, and not with the first header line.
        assertTrue(log.substring(full.length), log.startsWith(new String(full))
                && log.substring(full.length).matches(HEADER.substring(HEADER.indexOf('\n') + 1) + "\\d+\t_memory_\t\t\n"));
    }

    @Test
    public void flurryRecordsTheSessionViewsSharesAndEventFlurry() throws Exception {
        // The Flurry calls go to a shared list, cleared first so only this test's calls are
        // compared.
        FlurryAgent.getCalls().clear();
        View home = TestApp.show(APP, "1").getWindow().getDecorView();
        find(home, "Share").performClick();
        find(home, "Rate").performClick();

        // Order matters: the version name comes before the session starts, then the view event and
        // a page view, the share, and the rated event with its parameters.
        assertEquals(Arrays.asList("setVersionName 1.0", "onStartSession flurry-key", "onEvent view {id=1, name=Home}",
                "onPageView", "onEvent share {result=unknown, type=share, value=tips}", "onEvent rated {stars=5}"),
                FlurryAgent.getCalls());
    }

    @Test
    public void omnitureSendsEachEventsVariables() throws Exception {
        // The AppMeasurement instance is fetched for the application, so calls from the loads
        // below land in the list cleared here.
        AppMeasurement s = AppMeasurement.getInstance(AppResource.getInstance());
        s.getCalls().clear();
        // Parsed twice, as at a restart: reported once.
        TestApp.load(definition());
        Activity home = TestApp.show(APP, "1");
        find(home.getWindow().getDecorView(), "Share").performClick();
        find(home.getWindow().getDecorView(), "Tips").performClick();
        TestApp.next(home);

        // Variables without an event go with every call; a static one keeps its first value.
        assertEquals(Arrays.asList("track {channel=Home, pageName=Home}", "trackLink tips o share {channel=Home, events=event5}",
                "track {channel=Home, pageName=Tips}"), s.getCalls());
        // account and trackingServer are set from the definition.
        assertEquals("suite metrics.example.com", s.account + " " + s.trackingServer);

        // without videoEnd configured, only a video that failed is sent
        s.getCalls().clear();
        TrackingMgr.getInstance().logVideo("v.mp4", "7", ReportingMgr.VIDEO_SUCCESS);
        // Of a success and a failure, only the failure is sent: one trackLink call starting with
        // the file, o and the id.
        TrackingMgr.getInstance().logVideo("v.mp4", "7", ReportingMgr.VIDEO_FAILURE);
        assertEquals(1, s.getCalls().size());
        assertTrue(s.getCalls().get(0), s.getCalls().get(0).startsWith("trackLink v.mp4 o 7 "));
    }

    private static String definition() throws Exception {
        return new String(Files.readAllBytes(Paths.get(APP)), StandardCharsets.UTF_8);
    }

    private static String read() throws Exception {
        // Reads the whole log as UTF-8; a missing log throws and fails the test.
        return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
    }
}
