/*
 * Drives the app defined by apps/navigation.xml through Robolectric activities and checks how
 * views are pushed, replaced and popped. Each test opens an AppViewControllerActivity on a view id
 * and acts on it by tap, back or direct menu calls. It then reads the outcome from the next
 * started intent, from isFinishing and from the shared history counter in AppResource. Every
 * helper that acts idles TestApp afterwards, so work the app posted has run before anything is
 * asserted. The helpers are static and package-visible because TabsTest reuses started and tap.
 */
package com.veltavo.health.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.Settings;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.datasource.local.LocalQueryState;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.DataSourcePath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Switching views, the Back key, the options menu and the Settings screen (apps/navigation.xml). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void load() throws Exception {
        // Runs before every test, reading the definition as UTF-8 from a path relative to the
        // working directory the tests run in.
        TestApp.load(new String(Files.readAllBytes(Paths.get("src/test/resources/apps/navigation.xml")), "UTF-8"));
    }

    @Test
    public void pushedViewGoesBackAndRestoresTheQueryState() throws Exception {
        // Filter adds one primary filter to the /notes/items query; Open then pushes view 102 as a
        // new activity while home stays alive under it.
        ActivityController<AppViewControllerActivity> home = open("101");
        tap(home.get(), "Filter");
        tap(home.get(), "Open");
        // The pause here pairs with home.resume() below, which is the point where the test expects
        // the query state from before the push to come back.
        home.pause();
        // The activity home started, cast because the push opens another
        // AppViewControllerActivity.
        AppViewControllerActivity second = (AppViewControllerActivity) TestApp.next(home.get());

        assertEquals("102", second.getCurrentViewId());
        assertFalse(home.get().isFinishing());
        // The singleton DictMgr holds "second" under "arrived" once view 102 is up.
        assertEquals("second", DictMgr.getInstance().getDictValueForKey("arrived"));
        tap(second, "Filter");
        // Filter on the second view adds to the same /notes/items query, so the count goes from 1
        // to 2.
        assertEquals(2, filters());

        // Back pops 102: its activity finishes, resuming home brings the filter count back from 2
        // to 1, and no history remains.
        tap(second, "Back");
        assertTrue(second.isFinishing());
        home.resume();
        assertEquals(1, filters());
        assertFalse(AppResource.getInstance().hasHistory());
    }

    @Test
    public void clearEndsTheHistory() throws Exception {
        ActivityController<AppViewControllerActivity> home = open("101");
        // A history entry is added by hand to show that Third, which replaces the view, clears
        // history: 103 starts, home finishes and hasHistory turns false.
        AppResource.getInstance().incrementHistoryStackCounter(home.get());
        tap(home.get(), "Third");

        assertEquals("103", started(home.get()).getStringExtra("view"));
        assertTrue(home.get().isFinishing());
        assertFalse(AppResource.getInstance().hasHistory());
    }

    @Test
    public void backWithoutHistoryGoesToTheFirstNavSetting() {
        AppViewControllerActivity third = open("103").get();
        // View 103 has no history, so Back replaces it with view 101, the first nav setting.
        back(third);
        // Advances the main looper's clock by 200 ms so work that Back posted for later has run
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("101", started(third).getStringExtra("view"));
        assertTrue(third.isFinishing());
    }

    @Test
    public void backOnTheHomeViewAsksToExit() throws Exception {
        Activity home = StartApp.launch();
        // Back on the view StartApp.launch opens shows a dialog rather than finishing the
        // activity.
        back(home);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit App?", shadowOf(dialog).getMessage().toString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void menuListsTheOtherNavSettingsAndSettings() {
        AppViewControllerActivity home = open("101").get();
        // RoboMenu gives a Menu to fill without a window; the home view's own nav setting is left
        // out, leaving two items.
        Menu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));

        assertEquals(2, menu.size());
        assertEquals("Second", menu.getItem(0).getTitle());
        assertEquals("Settings", menu.getItem(1).getTitle());
        // Choosing a nav setting replaces the activity: 102 starts and home finishes.
        home.onOptionsItemSelected(menu.getItem(0));
        assertEquals("102", started(home).getStringExtra("view"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsOpensFromTheMenuAndLeavesThroughMenuAndBack() {
        AppViewControllerActivity home = open("101").get();
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The item with id 9999 opens Settings; Settings' own menu has no such item, and its item
        // 1 goes to view 102.
        home.onOptionsItemSelected(menu.findItem(9999));
        Settings settings = (Settings) TestApp.next(home);

        assertTrue(StartApp.visibleText(settings.getWindow().getDecorView()).contains("About"));
        Menu settingsMenu = new RoboMenu(settings);
        settings.onCreateOptionsMenu(settingsMenu);
        assertNull(settingsMenu.findItem(9999));
        settings.onOptionsItemSelected(settingsMenu.findItem(1));
        assertEquals("102", started(settings).getStringExtra("view"));
        assertTrue(settings.isFinishing());

        // A fresh Settings activity, so Back is checked apart from the one already finishing; Back
        // from Settings goes to 101.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        back(again);
        assertEquals("101", started(again).getStringExtra("view"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aboutOpensItsViewOverSettings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Clicking the aboutclient preference pushes history, unlike the menu routes, which
        // replace the activity.
        settings.getPreferenceScreen().findPreference("aboutclient").performClick(settings.getPreferenceScreen());

        Intent about = started(settings);
        assertEquals(AppViewControllerActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(AppResource.getInstance().hasHistory());
    }

    @Test
    public void aRestoredViewIsBuiltOnceAndNotAgainAtTheNextResume() {
        Bundle saved = new Bundle();
        // The intent below has no extra, so view 103 can only come from this saved state.
        saved.putString("view", "103");
        ActivityController<AppViewControllerActivity> restored = Robolectric.buildActivity(AppViewControllerActivity.class,
                new Intent(AppResource.getInstance(), AppViewControllerActivity.class)).setup(saved);
        TestApp.idle();
        // The first child of the content frame holds the built views; its child count after a
        // pause and resume shows the view was not built a second time.
        ViewGroup container = (ViewGroup) ((ViewGroup) restored.get().findViewById(android.R.id.content)).getChildAt(0);
        int views = container.getChildCount();
        assertTrue(StartApp.visibleText(container).contains("Third view"));

        restored.pause().resume();
        TestApp.idle();
        assertEquals(views, container.getChildCount());
    }

    static ActivityController<AppViewControllerActivity> open(String viewId) {
        // setup() creates, starts and resumes the activity with the view id as the "view" extra;
        // idling afterwards lets posted work finish.
        Intent intent = new Intent(AppResource.getInstance(), AppViewControllerActivity.class).putExtra("view", viewId);
        ActivityController<AppViewControllerActivity> controller =
                Robolectric.buildActivity(AppViewControllerActivity.class, intent).setup();
        TestApp.idle();
        return controller;
    }

    static Intent started(Activity activity) {
        // Idles first, since starts may be posted; getNextStartedActivity removes the intent it
        // returns, so each call reads the next one, or null if none is left.
        TestApp.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void back(Activity activity) {
        // The default Activity handling runs onBackPressed only on an up event that follows a
        // tracked down event, so both are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Clicks the shown view with that text. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Fails naming the text when no visible view shows it, or when the view has no click
        // listener, since performClick then returns false.
        assertTrue("no " + text, view != null && view.performClick());
        TestApp.idle();
    }

    static View find(View view, String text) {
        // Depth-first: an invisible or gone view hides its whole subtree, and the first match in
        // child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence text, which need not be a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int filters() throws Exception {
        LocalQueryMgr mgr = AppResource.getLocalQueryMgrWithDataSourcePath(new DataSourcePath("/notes/items"));
        // mQueryState is private and read by reflection, so renaming that field breaks this helper
        // at run time, not at compile time.
        Field state = LocalQueryMgr.class.getDeclaredField("mQueryState");
        state.setAccessible(true);
        return ((LocalQueryState) state.get(mgr)).getPrimaryQueryFilters().size();
    }
}
