/*
 * Checks the html block of html.xml with a real SQLite table behind its feed. Each scenario starts
 * in showTips, which reloads the app and rewrites data source 701 with two rows. It also sets a
 * dictionary value and a favorite, places the feed cursor, and shows view 1. The markup is read
 * back from Robolectric's record of the last loadDataWithBaseURL call. Links are tested by passing
 * URLs straight to the WebViewClient the block installed, whose return value says whether the
 * block handled them. Two tests skip the view and call Template.expand and
 * Script.getScriptWithDict directly.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.Favorite;
import com.veltavo.health.models.other.scripts.Script;
import com.veltavo.health.util.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** The html block of apps/html.xml: its templates, swipes through the feed and links. */
@RunWith(RobolectricTestRunner.class)
public class HtmlControllerTest {

    /**
     * Relative to the working directory; showTips reads it anew on every call.
     */
    private static final String APP = "src/test/resources/apps/html.xml";

    @Test
    public void showsItsMarkupWithEachKindOfTemplateExpanded() throws Exception {
        // The first WebView in view-tree order is the page for the current row.
        WebView page = webViews(showTips()).get(0);

        ShadowMarkup loaded = new ShadowMarkup(page);
        assertEquals("file:///android_asset/", loaded.baseUrl);
        // The markup is the failure message. The row's title "Walk" is upper-cased and its
        // position shown as 1 of 2. The dictionary's "ann lee" appears as "Ann Lee", and the
        // favorite saved in showTips gives "saved".
        assertTrue(loaded.data, loaded.data.startsWith("<h1>WALK (1 of 2)</h1> <p>Ann Lee on android, tips.example/a saved</p>"));
        // scaleToFit: a wide viewport and a zoom control, hidden until the user zooms
        assertTrue(page.getSettings().getUseWideViewPort());
        // The WebView sits in a RelativeLayout whose second child is the zoom control.
        RelativeLayout zoomLayout = (RelativeLayout) page.getParent();
        assertEquals(View.GONE, zoomLayout.getChildAt(1).getVisibility());
    }

    @Test
    public void aSwipeShowsTheNextRowOfTheNavigationFeed() throws Exception {
        AppViewControllerActivity activity = showTips();
        // A fast leftward fling, from x = 400 to x = 50, moves to the next row, whose page becomes
        // a second WebView.
        fling(webViews(activity).get(0), 400, 50);

        assertEquals(2, webViews(activity).size());
        assertTrue(new ShadowMarkup(webViews(activity).get(1)).data.startsWith("<h1>STRETCH (2 of 2)</h1>"));
    }

    @Test
    public void aZoomedPageIsRefreshedInPlaceAndASwipeBackShowsTheEarlierRow() throws Exception {
        AppViewControllerActivity activity = showTips(1);
        // A refresh reloads markup into the same WebView, so index 0 still shows row 2 instead of
        // gaining a new page.
        activity.getControllerForBlock("11").refresh();
        assertTrue(new ShadowMarkup(webViews(activity).get(0)).data.startsWith("<h1>STRETCH (2 of 2)</h1>"));

        // A rightward fling moves to row 0, whose page is put before the current one, so it
        // becomes child 0.
        fling(webViews(activity).get(0), 50, 400);
        ViewFlipper flipper = TestApp.find(activity.getWindow().getDecorView(), ViewFlipper.class);
        assertEquals(0, flipper.getDisplayedChild());
        WebView shown = TestApp.find(flipper.getCurrentView(), WebView.class);
        assertTrue(new ShadowMarkup(shown).data.startsWith("<h1>WALK (1 of 2)</h1>"));
    }

    @Test
    public void linksFireEventsRunCustomScriptsHooksAndThePlayer() throws Exception {
        AppViewControllerActivity activity = showTips();
        WebView page = webViews(activity).get(0);
        DictMgr dict = DictMgr.getInstance();
        // Set first so that the script's removal of the key can be seen.
        dict.setDictValue("topicFromStr", "Sleep");

        assertTrue(click(page, "event:more"));
        // The click returns true, and the app's handling of the "more" event stores "more" under
        // "pressed".
        assertEquals("more", dict.getDictValueForKey("pressed"));
        // script:removeTopicFromKey runs ESEventScripts.customRemovetopicfromkey
        assertTrue(click(page, "script:removeTopicFromKey"));
        assertNull(dict.getDictValueForKey("topicFromStr"));
        // the third part of a hook link is its method's String argument (Health decodes it)
        assertTrue(click(page, "hook:Health|addPhotoCreditLayer|%3Cb%3EPhoto%3C%2Fb%3E"));
        // The layer is added through posted work, so the looper must run before the view tree is
        // searched.
        TestApp.idle();
        assertEquals("<b>Photo</b>", dict.getDictValueForKey("photocreditHTMLStr"));
        assertTrue(StartApp.visibleText(activity.getWindow().getDecorView()).contains("<b>Photo</b>"));
        // Health's article links: the url is stored and the view shown again for it
        assertTrue(click(page, "hook:Health|articleRedirect|http://articles.example/gallery/1"));
        assertEquals("http://articles.example/gallery/1", dict.getDictValueForKey("url"));
        assertEquals("Gallery", dict.getDictValueForKey("contentType"));
        // The view is started again with "1" as its "view" extra.
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("view"));
        // player: off Wi-Fi takes the first url, stores it under playerUrlKey, fires invokePlayer
        assertTrue(click(page, "player:http://tips.example/low.m3u8|http://tips.example/high.m3u8"));
        // The first of the two pipe-separated urls is the one stored.
        assertEquals("http://tips.example/low.m3u8", dict.getDictValueForKey("played"));

        // The external: prefix is dropped and the rest is opened as an ACTION_VIEW intent.
        assertTrue(click(page, "external:http://tips.example/more"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://tips.example/more", view.getDataString());
        // A plain http link is not taken, so the WebView loads it itself.
        assertFalse(click(page, "http://tips.example/page"));
    }

    @Test
    public void formattersTakeBadInputAndStillFormatTheNext() throws Exception {
        // "many" is not a number, so the text is returned unchanged instead of failing, and the
        // next formatter still works.
        assertEquals("the quick brown fox", Template.expand("[[text:the quick brown fox:truncate many]]"));
        // The result fits in 12 characters: "the quick brown" would run past the limit, so the cut
        // falls at the word break and "..." is added, 9 + 3 = 12.
        assertEquals("the quick...", Template.expand("[[text:the quick brown fox:truncate 12]]"));

        // an article page whose row has no type is built as a page of articles
        TestApp.load("<app id='1' xv='1'><dataSource type='local' id='1368' name='DH Page'><table name='articles' puk='page'>"
                + "<field name='title'/><field name='body'/><field name='page'/><field name='type'/></table></dataSource></app>");
        install(AppResource.getLocalDataSourceByID("1368"), "articles (title TEXT, body TEXT, page TEXT, type TEXT)",
                "articles VALUES ('Sleep', 'Eight hours a night.', '1', NULL)");
        // The ds path names the data source by its name, "DH Page", rather than its id.
        String page = Template.expand("[[ds:/DH Page/articles/title:parseArticleHtml]]");
        assertTrue(page, page.contains("Eight hours a night."));
    }

    @Test
    public void preAndPostHookActionsBuildTheirOwnScripts() throws Exception {
        // Only the action attribute is given, and the script's type must equal it for both hook
        // actions.
        for (String action : new String[] {"pre_hook", "post_hook"}) {
            HashMap<String, String> attrs = new HashMap<String, String>();
            attrs.put("action", action);
            assertEquals(action, Script.getScriptWithDict(attrs).getType());
        }
    }

    /** Shows view 1 over a feed of two rows, with a reader's name in the dictionary and a favorite. */
    private static AppViewControllerActivity showTips() throws Exception {
        return showTips(0);
    }

    /** The same, at that row of the feed. */
    private static AppViewControllerActivity showTips(int row) throws Exception {
        // Reloading the app on every call means no view or data source is carried over from an
        // earlier test.
        TestApp.load(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(APP)), "UTF-8"));
        // Two rows, whose titles the markup asserts expect upper-cased.
        install(AppResource.getLocalDataSourceByID("701"), "tips (id TEXT, title TEXT)", "tips VALUES ('1', 'Walk'), ('2', 'Stretch')");
        DictMgr.getInstance().setDictValue("reader", "ann lee");
        HashMap<String, String> saved = new HashMap<String, String>();
        saved.put("title", "Walk");
        // A favorite on row id "1" of /701/tips, which the template shows as "saved" for that row.
        Favorite.addCurrentFavorite(new Favorite(new DataSourcePath("/701/tips"), "1", saved));
        // The cursor is placed before the view is shown, so the block opens at that row.
        AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("/701/tips")).getCurrentQueryResults().setCursorIndex(row);
        return TestApp.show("1");
    }

    /** Writes the data source's file anew with one table ("NAME (COLUMNS)") and its rows, and opens it. */
    private static void install(LocalDataSource source, String table, String rows) {
        // The database path comes from the data source, so the block reads the file written here.
        File file = new File(source.getDatabasePath());
        file.getParentFile().mkdirs();
        // Deleting first means CREATE TABLE never meets a table left by an earlier test.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The file also gets an empty __meta_data table beside the data table.
        db.execSQL("CREATE TABLE __meta_data (key TEXT, value TEXT)");
        db.execSQL("CREATE TABLE " + table);
        // The rows string follows INSERT INTO directly, so it must start with the table name and
        // VALUES.
        db.execSQL("INSERT INTO " + rows);
        db.close();
        // Opened only after the file is closed, so the data source sees the finished tables.
        source.openDatabase();
    }

    /**
     * Collects every WebView under the window's decor view, in depth-first view-tree order.
     */
    static ArrayList<WebView> webViews(AppViewControllerActivity activity) {
        ArrayList<WebView> found = new ArrayList<WebView>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, ArrayList<WebView> found) {
        // A WebView is added without searching its own children.
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The link as the WebView hands it to the block: true when the block takes it. */
    static boolean click(WebView page, String url) {
        // Calls the WebViewClient the block set on this WebView, just as the WebView would for a
        // link.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /**
     * Down, a midpoint move and up within 40 ms, a faster motion than the gallery test's swipe;
     * the direction of fromX to toX picks the row.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        TestApp.idle();
    }

    /** The last markup loaded into a WebView. */
    static final class ShadowMarkup {
        final String baseUrl;
        final String data;

        ShadowMarkup(WebView page) {
            // Both fields come from the last loadDataWithBaseURL call, so an earlier load's markup
            // is never seen.
            baseUrl = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
            data = shadowOf(page).getLastLoadDataWithBaseURL().data;
        }
    }
}
