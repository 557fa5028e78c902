/*
 * Drives the packaged app definition end to end under Robolectric. Each test shows a view by id or
 * launches the app, waits for its feeds with TestApp.await, then taps list rows, menu items, tabs
 * or web-view links. It then checks the view id that opened, the values the scripts left in
 * DictMgr, the visible text and the loaded markup. The private helpers form one path: tapRow finds
 * a row with row, clicks it through its AdapterView and returns the started activity from
 * TestApp.next, while find, markup and click locate and act on visible views of a type. Helpers
 * that read the screen call TestApp.idle first, so posted work has run before they look.
 */
package com.veltavo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.VideoView;

import com.veltavo.health.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.IOException;

/**
 * The shipped app (src/main/assets/app.xml) run through its own event scripts (ESEventScripts)
 * over the stand-in content server's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthAppTest {

    /**
     * Path of the app definition that every show call loads.
     */
    private static final String APP = "src/main/assets/app.xml";
    /**
     * SECTIONS and CAPTIONS are parallel arrays: entry i is the view id a section opens and the
     * caption of its menu item and tab, in the same order as the tab widget's children.
     */
    private static final String[] SECTIONS = {"4351", "4349", "4352", "4616"};
    private static final String[] CAPTIONS = {"Featured", "Topics", "Video", "More"};

    /**
     * Empties the stored tab index before each test, so no test starts with a tab selection left
     * in the dictionary by another.
     */
    @Before
    public void clearDict() {
        DictMgr.getInstance().setDictValue("_tabsSelectedIndex", "");
    }

    @Test
    public void startShowsTheFeaturedArticles() throws Exception {
        // Started before the launch, ahead of any feed request the home view makes.
        TestApp.server();
        AppViewControllerActivity home = (AppViewControllerActivity) StartApp.launch();
        assertEquals("4351", home.getCurrentViewId());
        assertEquals("Home Page", dict("contentType"));
        // Awaited because the feed arrives after the view opens; once the first title is there,
        // the rest of the list is checked directly.
        assertTrue(TestApp.await(() -> text(home).contains("Screens Before Bedtime")));
        assertTrue(text(home).contains("Cutting Back on Salt"));
        AppViewControllerActivity feature = tapRow(home, "Screens Before Bedtime");
        assertEquals("4617", feature.getCurrentViewId());
        // Index 0 is the first visible web view; its last loadDataWithBaseURL data holds the
        // article body.
        assertTrue(TestApp.await(() -> markup(feature, 0).contains("Phone and tablet light")));
    }

    @Test
    public void surgeryArticlesOpenWithoutAds() throws Exception {
        // Chains the Topics section, a topic and a subtopic list; tapRow fails the test if a row
        // never appears.
        AppViewControllerActivity list = tapRow(tapRow(show("4349"), "Heart Health"), "Surgeries & Procedures");
        assertEquals("5120", list.getCurrentViewId());
        AppViewControllerActivity article = tapRow(list, "Bypass Surgery: What to Expect");
        assertEquals("5123", article.getCurrentViewId());
        assertTrue(TestApp.await(() -> markup(article, 0).contains("Stop smoking")));
        // The second web view carries the option layer, whose links include share.
        assertTrue(markup(article, 1).contains("script:sharearticle"));
        assertTrue(article.findViewById(30013) == null);
    }

    @Test
    public void eachSectionOpensByNavAndByTab() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Section 0 is opened from view 4349 and the others from 4351, so the starting view is
            // never the section being opened.
            String from = i == 0 ? "4349" : "4351";
            AppViewControllerActivity view = show(from);
            // Fills a RoboMenu through the activity's own onCreateOptionsMenu, then selects every
            // item whose title equals the caption.
            Menu menu = new RoboMenu(view);
            view.onCreateOptionsMenu(menu);
            for (int m = 0; m < menu.size(); m++) {
                if (CAPTIONS[i].equals(menu.getItem(m).getTitle())) {
                    view.onOptionsItemSelected(menu.getItem(m));
                }
            }
            // started() consumes the next started intent, so each route is checked against its own
            // intent only.
            assertEquals(SECTIONS[i], started(view).getStringExtra("view"));
            assertEquals(CAPTIONS[i], dict("sectionName"));

            // A fresh view for the tab route, so the intent left by the menu route is not read
            // here.
            view = show(from);
            find(view, TabWidget.class).getChildTabViewAt(i).performClick();
            assertEquals(SECTIONS[i], started(view).getStringExtra("view"));
            assertEquals(CAPTIONS[i], dict("titleStr"));
            // Showing the section itself must put its tab host on tab i, the index that was
            // clicked.
            assertEquals(i, find(show(SECTIONS[i]), TabHost.class).getCurrentTab());
        }
    }

    @Test
    public void topicSubtopicAndArticleWithItsPagesContentsAndShare() throws Exception {
        AppViewControllerActivity topics = show("4349");
        AppViewControllerActivity subtopics = tapRow(topics, "Heart Health");
        assertEquals("4350", subtopics.getCurrentViewId());
        AppViewControllerActivity articles = tapRow(subtopics, "High Blood Pressure");
        assertEquals("4334", articles.getCurrentViewId());
        assertEquals("High Blood Pressure", dict("titleStr"));
        AppViewControllerActivity article = tapRow(articles, "Cutting Back on Salt");
        assertEquals("4335", article.getCurrentViewId());
        assertTrue(TestApp.await(() -> markup(article, 0).contains("Why salt matters")));
        // The pager text under the first page counts three pages.
        assertTrue(text(article).contains("Page 1 of 3"));
        // The article option layer came with the switch.
        assertTrue(markup(article, 1).contains("script:articlenextpage"));

        // click hands the URL straight to the web view client as a tapped link would; after each
        // step both the page 0 markup and the pager text are checked.
        click(article, "script:articleNextPage");
        assertTrue(markup(article, 0).contains("Where salt hides") && text(article).contains("Page 2 of 3"));
        click(article, "script:articlePreviousPage");
        assertTrue(markup(article, 0).contains("Why salt matters") && text(article).contains("Page 1 of 3"));

        // The contents list appears as rows, so tapRow can pick an entry; picking it hides the
        // list, loads that page and stores its number in pageAnchorID.
        click(article, "script:tableOfContent");
        assertTrue(text(article).contains("3. Reading labels"));
        tapRow(article, "3. Reading labels");
        assertFalse(text(article).contains("3. Reading labels"));
        assertTrue(markup(article, 0).contains("Pick foods"));
        assertEquals("3", dict("pageAnchorID"));

        // Share starts a chooser; the wrapped intent in EXTRA_INTENT carries the page title as
        // subject and the article URL as text.
        click(article, "script:shareArticle");
        Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Reading labels", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://articles.example/heart/blood-pressure/salt", share.getStringExtra(Intent.EXTRA_TEXT));

        // A link inside the article shows the view again for it, with its option layer.
        click(article, "hook:Health|articleRedirect|http://articles.example/heart/blood-pressure/salt");
        // The hook link starts a new activity instead of reloading this one.
        AppViewControllerActivity again = (AppViewControllerActivity) TestApp.next(article);
        assertTrue(markup(again, 1).contains("script:articlenextpage"));
    }

    @Test
    public void skinCareShowsItsAdForFourSecondsThenItsSubtopics() throws Exception {
        // Skin Care opens view 4843 first, and that view starts the subtopic view by itself later,
        // so the test polls for a started activity instead of tapping.
        AppViewControllerActivity ad = tapRow(show("4349"), "Skin Care");
        assertEquals("4843", ad.getCurrentViewId());
        assertEquals("Skin Care", dict("topicFromStr"));
        assertTrue(TestApp.await(() -> shadowOf(ad).peekNextStartedActivity() != null));
        AppViewControllerActivity subtopics = (AppViewControllerActivity) TestApp.next(ad);
        assertEquals("4350", subtopics.getCurrentViewId());
        // The subtopic view's feed address is left under the url key.
        assertEquals("http://articles.example/skin", dict("url"));
        assertTrue(TestApp.await(() -> text(subtopics).contains("Acne")));
    }

    @Test
    public void searchFindsTheArticlesHoldingTheWords() throws Exception {
        AppViewControllerActivity home = show("4351");
        // The search key opens an EditText on the home view; idle lets it attach before find looks
        // for it.
        home.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        TestApp.idle();
        EditText box = find(home, EditText.class);
        box.setText("blue light");
        // Submitting with IME_ACTION_SEARCH starts the results view, 4451.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppViewControllerActivity results = (AppViewControllerActivity) TestApp.next(home);
        assertEquals("4451", results.getCurrentViewId());
        assertTrue(TestApp.await(() -> text(results).contains("Screens Before Bedtime")));
        // Only articles holding the words are listed, so the salt article is absent.
        assertFalse(text(results).contains("Cutting Back on Salt"));
        AppViewControllerActivity article = tapRow(results, "Screens Before Bedtime");
        assertTrue(TestApp.await(() -> markup(article, 0).contains("Blue light")));
    }

    @Test
    public void videoPlaysAndItsButtonsAndEndWork() throws Exception {
        AppViewControllerActivity player = tapRow(show("4352"), "Taking Your Blood Pressure");
        assertEquals("4415", player.getCurrentViewId());
        VideoView video = find(player, VideoView.class);
        assertEquals("http://media.northwind.example/video/pressure.mp4", dict("url"));

        // The left button shows the clip's description and the right button shows a carousel of
        // three clips.
        player.findViewById(R.id.leftimage).performClick();
        TestApp.idle();
        assertTrue(TestApp.await(() -> text(player).contains("How to use a home blood pressure cuff.")));
        player.findViewById(R.id.rightimage).performClick();
        TestApp.idle();
        AdapterView<?> carousel = find(player, AdapterView.class);
        assertTrue(TestApp.await(() -> carousel.getCount() == 3));
        // Picks the second carousel entry (position 1, id 1); the player then switches url and
        // videoName to that clip.
        carousel.performItemClick(carousel, 1, 1);
        TestApp.idle();
        assertEquals("http://media.northwind.example/video/stretch.mp4", dict("url"));
        assertEquals("A Five Minute Stretch", dict("videoName"));

        // Completion is simulated through the listener the player set on its VideoView; it clears
        // videoName and finishes the player.
        shadowOf(find(player, VideoView.class)).getOnCompletionListener().onCompletion(null);
        TestApp.idle();
        assertEquals("", dict("videoName"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void moreOpensItsPagesAndApps() throws Exception {
        // Each More entry is opened from a fresh view 4616, because tapRow moves on to the view
        // that the tap opened.
        AppViewControllerActivity about = tapRow(show("4616"), "About Northwind Care");
        assertEquals("4423", about.getCurrentViewId());
        assertTrue(TestApp.await(() -> text(about).contains("Pill Reminder")));

        AppViewControllerActivity apps = tapRow(show("4616"), "More Apps");
        assertEquals("4348", apps.getCurrentViewId());
        assertTrue(TestApp.await(() -> text(apps).contains("Heart Rate Log")));
        // This row starts an intent with no component, so tapRow returns null and leaves the
        // intent queued for started() to read.
        tapRow(apps, "Heart Rate Log");
        assertEquals("http://apps.northwind.example/mobile/app/heartlog.html", started(apps).getDataString());

        AppViewControllerActivity appforge = tapRow(show("4616"), "About Appforge");
        assertEquals("4620", appforge.getCurrentViewId());
        // The button starts an e-mail chooser; the subject is read from the wrapped intent.
        appforge.findViewById(27252).performClick();
        Intent email = started(appforge).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi from NorthwindCare", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static AppViewControllerActivity show(String viewId) throws IOException {
        return TestApp.show(APP, viewId);
    }

    /**
     * Returns "" for a missing key, so assertions compare against plain strings and never see
     * null.
     */
    private static String dict(String key) {
        String value = DictMgr.getInstance().getDictValueForKey(key);
        return value == null ? "" : value;
    }

    /**
     * Visible text of the whole window, read after pending work has run.
     */
    private static String text(Activity activity) {
        TestApp.idle();
        return StartApp.visibleText(activity.getWindow().getDecorView());
    }

    /**
     * Takes the next started intent (get, not peek), or null if there is none.
     */
    private static Intent started(Activity activity) {
        TestApp.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the row showing the text, taps it and returns the app view that the tap opened, if any. */
    private static AppViewControllerActivity tapRow(AppViewControllerActivity activity, String text) {
        View[] row = new View[1];
        // The one-element array lets the polling lambda hand back the row it found; await repeats
        // the search until a row appears.
        assertTrue("no row " + text, TestApp.await(() -> (row[0] = row(activity.getWindow().getDecorView(), text)) != null));
        // row only matches direct children of an AdapterView, so this cast holds.
        AdapterView<?> list = (AdapterView<?>) row[0].getParent();
        int position = list.getPositionForView(row[0]);
        // Clicks through the AdapterView with the row's position and item id, so the list's
        // item-click listener runs as it would for a user tap.
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        TestApp.idle();
        // Peek, not get: an intent with no component, such as a chooser or an implicit view, stays
        // queued for started(); otherwise TestApp.next opens the started app view.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : (AppViewControllerActivity) TestApp.next(activity);
    }

    /**
     * Depth-first search for the first visible list row whose visible text contains the text; an
     * invisible view and its whole subtree are skipped.
     */
    private static View row(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only direct children of an AdapterView count as rows, and a row is reached before its
        // children, so a match deeper down still returns the row.
        if (view.getParent() instanceof AdapterView && StartApp.visibleText(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Activity activity, Class<T> type) {
        // Fails the test when no visible view of the type exists; otherwise returns the first one
        // in pre-order.
        T found = find(activity.getWindow().getDecorView(), type, new int[] {0}, 0);
        assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type, int[] seen, int index) {
        // seen is one counter shared by every call, and because && stops early it is only bumped
        // for visible matches. With index 1, the first visible WebView raises seen to 1 and is
        // passed over, and the second matches. Children of invisible views are still searched.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE && seen[0]++ == index) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, seen, index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The markup last loaded into the activity's index-th web view. */
    private static String markup(Activity activity, int index) {
        TestApp.idle();
        // Uses the counting search directly, so a missing web view gives "" instead of failing the
        // test.
        WebView page = find(activity.getWindow().getDecorView(), WebView.class, new int[] {0}, index);
        return page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** A link in the article's web views, as the page hands it to its block. */
    private static void click(Activity activity, String url) {
        WebView page = find(activity.getWindow().getDecorView(), WebView.class, new int[] {0}, 0);
        // Calls shouldOverrideUrlLoading on the first web view's client, the path a tapped link
        // takes, then idles so the script's effects land.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        TestApp.idle();
    }
}
