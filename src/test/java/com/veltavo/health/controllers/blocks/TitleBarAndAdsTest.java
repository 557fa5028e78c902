/*
 * Tests the title bar and the ad-related blocks by showing screens from separate app definitions
 * and reading their visible text. Buttons are found with a depth-first text search and clicked,
 * and results are read from DictMgr keys set by the definitions' events. The gallery test fills
 * the photos table itself before showing the screen, then swipes the ViewFlipper to reach the
 * interstitial.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.Database.Database;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.managers.DictMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TitleBarAndAdsTest {
    private static final String APPS = "src/test/resources/apps/";

    @Test
    public void titleBarShowsItsTitleAndItsButtonsFireTheirEvents() throws Exception {
        // Clicking "Open" on view 2 starts the screen under test, which TestApp.next returns.
        AppViewControllerActivity start = TestApp.show(APPS + "titlebar.xml", "2");
        withText(start.getWindow().getDecorView(), "Open").performClick();
        AppViewControllerActivity screen = (AppViewControllerActivity) TestApp.next(start);
        View root = screen.getWindow().getDecorView();
        DictMgr dict = DictMgr.getInstance();

        // Checks the visible order: title, subtitle, then the left and right button captions.
        assertTrue(StartApp.visibleText(root).contains("Articles\nToday\nBack\nShare"));
        withText(root, "Share").performClick();
        assertEquals("right", dict.getDictValueForKey("pressed"));
        withText(root, "Back").performClick();
        assertEquals("left", dict.getDictValueForKey("pressed"));
        // The left button's "Back" style makes the back key tap it.
        dict.setDictValue("pressed", "");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("left", dict.getDictValueForKey("pressed"));
    }

    @Test
    public void rhythmBannerShowsAndAnUnfilledInterstitialCloses() throws Exception {
        // Reset before showing the screen, so a "closed" value can only come from the interstitial
        // closing.
        DictMgr.getInstance().setDictValue("ad", "");
        AppViewControllerActivity screen = TestApp.show(APPS + "rhythmad.xml", "1");

        assertEquals("closed", DictMgr.getInstance().getDictValueForKey("ad"));
        assertTrue(lines(screen).contains("Ad"));
    }

    @Test
    public void jumptapAdBlockShowsWhereTheAdWouldBe() throws Exception {
        assertTrue(lines(TestApp.show(APPS + "jumptapad.xml", "1")).contains("Ad"));
    }

    @Test
    public void galleryShowsAnInterstitialEveryAdFrequencyPages() throws Exception {
        // The definition is loaded without showing a screen so the data source can be filled
        // before the gallery reads it.
        TestApp.load(new String(Files.readAllBytes(Paths.get(APPS + "gallery_ads.xml")), StandardCharsets.UTF_8));
        LocalDataSource photos = (LocalDataSource) AppResource.getDataSourceByID("1431");
        photos.openDatabase();
        Database db = photos.getDatabase();
        // Dropped first because the database file may survive from an earlier run. Four rows are
        // inserted with their ids and a blank url.
        db.executeSQL("DROP TABLE IF EXISTS photos");
        db.executeSQL("CREATE TABLE photos (id, url)");
        for (int i = 1; i <= 4; i++) {
            db.executeSQL("INSERT INTO photos VALUES (?, ?)", i, "");
        }
        AppViewControllerActivity screen = TestApp.show("1");
        ViewFlipper flipper = TestApp.find(screen.getWindow().getDecorView(), ViewFlipper.class);

        // After one page there is no ad line. After the second swipe an "Ad" line appears and the
        // flipper shows child 2.
        swipeLeft(flipper);
        assertFalse(lines(screen).contains("Ad"));
        swipeLeft(flipper);
        assertTrue(lines(screen).contains("Ad"));
        assertEquals(2, flipper.getDisplayedChild());
    }

    @Test
    public void mediaPlayRhythmPlaysTheVideo() throws Exception {
        AppViewControllerActivity screen = TestApp.show(APPS + "rhythm_video.xml", "1");

        withText(screen.getWindow().getDecorView(), "Play").performClick();
        TestApp.idle();
        AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(player.isShowing());
        assertEquals("Morning stretch", shadowOf(player).getTitle().toString());
    }

    /**
     * Splitting into lines makes contains("Ad") match a whole line, not just any text containing
     * it.
     */
    private static java.util.List<String> lines(AppViewControllerActivity screen) {
        return Arrays.asList(StartApp.visibleText(screen.getWindow().getDecorView()).split("\n"));
    }

    private static void swipeLeft(View view) {
        // Sends four events 10 ms apart at y = 100, from x 300 down to 60, so the finger moves 240
        // px to the left. The sequence is a down, two moves and an up.
        long t = SystemClock.uptimeMillis();
        float[] xs = { 300, 220, 140, 60 };
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The arguments are the down time, the event time, the action, x, y and metaState.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0));
        }
        TestApp.idle();
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first TextView whose text matches; Buttons count
        // because they extend TextView. contentEquals compares the characters of any CharSequence,
        // including styled text. Returns null when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
