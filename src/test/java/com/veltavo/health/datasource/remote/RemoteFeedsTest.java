/*
 * Drives whole screens built from app definitions whose data comes from remote feeds. Each test
 * shows a screen, then polls with TestApp.await until the fetched rows appear. It then reads the
 * visible text, taps rows or buttons, and checks the value the definition stores in DictMgr,
 * usually under "picked". The helpers share one pattern: find walks the view tree depth-first for
 * the first view of a type that passes a predicate, text flattens the visible text, and tap clicks
 * a captioned button and then drains pending work so the next check sees the outcome.
 */
package com.veltavo.health.datasource.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.views.ESImageView;
import com.veltavo.health.views.ESListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.function.Predicate;

/** The remote data jobs, each run from its app definition against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFeedsTest {

    /**
     * The path is relative to the directory the tests run from.
     */
    private static final String APPS = "src/test/resources/apps/";

    @Test
    public void listShowsFeedRowsWithImagesTapsAndPages() throws Exception {
        Activity screen = TestApp.show(APPS + "remote_lists.xml", "1");
        // The predicate accepts any list, so the first list in tree order is used.
        ListView list = find(screen, ListView.class, v -> true);
        // 5 rows of 12 and the pagination row
        assertTrue(TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
        assertTrue(text(screen).startsWith("Walking for a Healthy Heart\nHeart: Thirty minutes"));
        // Row views are ListCell instances, and their left image loads asynchronously, so its
        // arrival is awaited.
        ESImageView image = ((ESListAdapter.ListCell) list.getChildAt(0)).getLeftImage();
        assertTrue(TestApp.await(image::hasImage));

        // The definition answers a row tap by storing that row's title under "picked".
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("Eating More Fiber", DictMgr.getInstance().getDictValueForKey("picked"));

        // The adapter is held so the later waits watch the same object as its count grows with
        // each appended page.
        ListAdapter adapter = list.getAdapter();
        // Row 5 is the pagination row. Clicking it appends the next 5 feed rows, giving 10 rows
        // plus a new pagination row, which is 11 in all.
        adapter.getView(5, null, list).performClick();
        assertTrue(TestApp.await(() -> adapter.getCount() == 11));
        assertEquals("Walking for a Healthy Heart", title(adapter, 0));
        assertEquals("Naps: How Long Is Too Long", title(adapter, 5));
        // Row 10 is the pagination row of the second page.
        adapter.getView(10, null, list).performClick();
        // the last 2 rows; no more pages, so no pagination row
        assertTrue(TestApp.await(() -> adapter.getCount() == 12));
        assertEquals("Swimming for Sore Joints", title(adapter, 11));
    }

    @Test
    public void headlineTextThumbnailAndFormattedListsShowTheirRows() throws Exception {
        Activity headlines = TestApp.show(APPS + "remote_lists.xml", "2");
        // The wait's result is not asserted, so if the rows never arrive the count check below
        // fails instead.
        TestApp.await(() -> text(headlines).contains("Sam Odell, 2011-03-09"));
        ListView list = find(headlines, ListView.class, v -> true);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Sleep and Your Immune System", DictMgr.getInstance().getDictValueForKey("picked"));

        // With no definition path, the screen comes from the definition the previous show loaded.
        Activity menu = TestApp.show("3");
        assertEquals("Heart\nSleep\nAbout\nHealth", text(menu));
        ListView items = find(menu, ListView.class, v -> true);
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertEquals("Sleep", DictMgr.getInstance().getDictValueForKey("picked"));

        // JSON feed, paged by set: page 1 of 6
        Activity thumbnails = TestApp.show("4");
        // The grid exists only after the JSON feed has been read, so its lookup is polled until it
        // is non-null.
        assertTrue(TestApp.await(() -> find(thumbnails, GridView.class, v -> true) != null));
        GridView grid = find(thumbnails, GridView.class, v -> true);
        assertEquals(6, grid.getAdapter().getCount());
        // Pending main-thread work is run first, so the grid has laid out the child that is
        // clicked.
        TestApp.idle();
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals("Cutting Back on Salt", DictMgr.getInstance().getDictValueForKey("picked"));

        Activity formatted = TestApp.show("5");
        ListView rows = find(formatted, ListView.class, v -> true);
        assertTrue(TestApp.await(() -> rows.getAdapter().getCount() == 5 && rows.getChildCount() > 0));
        // Each formatted row renders its template in a WebView. The shadow keeps the last HTML
        // passed to loadDataWithBaseURL.
        WebView first = find(rows.getChildAt(0), WebView.class, v -> true);
        assertEquals("<b>Walking for a Healthy Heart</b> 2011-03-02", Shadows.shadowOf(first).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void scriptsMoveThroughFilterAndRefreshARemoteFeedAndItsSecondaryRows() throws Exception {
        Activity screen = TestApp.show(APPS + "remote_navigation.xml", "1");
        // The navigation screen prefixes the current row with its position and count, followed by
        // its title and tags.
        assertTrue(TestApp.await(() -> text(screen).startsWith("1 of 4: Walking for a Healthy Heart\n#walking\n#cardio\n")));
        tap(screen, "Next");
        assertTrue(text(screen).startsWith("2 of 4: Sleep and Your Immune System\n#sleep\n#immunity\n"));
        tap(screen, "Last");
        assertTrue(text(screen).startsWith("4 of 4: Stretching Before a Run\n#running\n#stretching\n"));
        // Next on the last row wraps to the first, and Prev on the first wraps to the last.
        tap(screen, "Next");
        assertTrue(text(screen).startsWith("1 of 4: Walking"));
        tap(screen, "Prev");
        assertTrue(text(screen).startsWith("4 of 4: Stretching"));
        tap(screen, "First");
        assertTrue(text(screen).startsWith("1 of 4: Walking"));
        tap(screen, "Any");
        // Any moves to a random row, so only the shape of the text is checked.
        assertTrue(text(screen).matches("(?s)[1-4] of 4: .*"));

        tap(screen, "Sleep");
        // The Sleep filter refetches the feed, leaving 3 rows, and moves back to the first of
        // them.
        assertTrue(TestApp.await(() -> text(screen).startsWith("1 of 3: Sleep and Your Immune System")));
        tap(screen, "Last");
        assertTrue(text(screen).startsWith("3 of 3: Screens Before Bedtime\n#sleep\n#screens\n"));
        // Find reads its search terms from this dictionary value, and 2 rows match them.
        DictMgr.getInstance().setDictValue("terms", "blood pressure");
        tap(screen, "Find");
        assertTrue(TestApp.await(() -> text(screen).startsWith("1 of 2: Walking for a Healthy Heart")));
        tap(screen, "All");
        assertTrue(TestApp.await(() -> text(screen).startsWith("1 of 4: Walking")));
        tap(screen, "Next");
        tap(screen, "Reload");
        // Reload refetches the feed, and the position returns to the first row even though Next
        // was tapped just before.
        assertTrue(TestApp.await(() -> text(screen).startsWith("1 of 4: Walking")));
    }

    @Test
    public void unauthorizedFeedRaisesTheAppsAuthFailureEvent() throws Exception {
        // Without a token the feed request is refused. The app's auth failure event then sets
        // "signin" to "required".
        DictMgr.getInstance().removeDictValueForKey("token");
        Activity screen = TestApp.show(APPS + "remote_navigation.xml", "2");
        assertTrue(TestApp.await(() -> "required".equals(DictMgr.getInstance().getDictValueForKey("signin"))));
        // Pending work is run so the screen has redrawn with the sign-in text before it is read.
        TestApp.idle();
        assertEquals("Sign in to read\nHealth", text(screen));

        DictMgr.getInstance().removeDictValueForKey("signin");
        // With the member token the same screen loads the feed rows, and the failure event never
        // sets "signin".
        DictMgr.getInstance().setDictValue("token", server.ContentServer.MEMBER_TOKEN);
        Activity signedIn = TestApp.show(APPS + "remote_navigation.xml", "2");
        assertTrue(TestApp.await(() -> text(signedIn).startsWith("Walking for a Healthy Heart\nSleep and")));
        assertEquals(null, DictMgr.getInstance().getDictValueForKey("signin"));
    }

    @Test
    public void templatesReadTheCurrentRowInTextAndAttributes() throws Exception {
        Activity screen = TestApp.show(APPS + "remote_templates.xml", "1");
        assertTrue(TestApp.await(() -> text(screen).startsWith("Sleep and Your Immune System by Tom Baker (1/3)\n"
                + "Adults who sleep seven hours fight colds better.")));
        ESImageView image = find(screen, ESImageView.class, v -> true);
        assertTrue(TestApp.await(image::hasImage));
        // The path must match this pattern, in which each dot matches any character.
        assertTrue(image.getImagePath().matches("http://feeds.veltavo.example/images/2.png"));
    }

    private static String text(Activity activity) {
        // StartApp.visibleText joins the text of the visible views with newlines, which is the
        // layout the expected strings assume.
        return StartApp.visibleText(activity.getWindow().getDecorView());
    }

    private static String title(ListAdapter adapter, int row) {
        // Adapter items are the feed rows themselves, read by field name.
        return ((RemoteDataObject) adapter.getItem(row)).getObjectForKey("title");
    }

    private static void tap(Activity screen, String caption) {
        // The first button whose caption equals the text is clicked. It must exist, or the call
        // throws a NullPointerException.
        find(screen, Button.class, b -> caption.contentEquals(b.getText())).performClick();
        TestApp.idle();
    }

    private static <T extends View> T find(Activity activity, Class<T> type, Predicate<T> which) {
        return find(activity.getWindow().getDecorView(), type, which);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> which) {
        // The starting view itself is tested first, so a matching root is returned without
        // searching below it.
        if (type.isInstance(view) && which.test((T) view)) {
            return (T) view;
        }
        // Children are searched in index order, depth-first, and the first match wins. When the
        // type asked for is exactly AbsListView, a list the predicate rejected is not searched for
        // lists nested inside it.
        if (view instanceof ViewGroup && !(view instanceof AbsListView && type == AbsListView.class)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match yet, which the await conditions treat as not ready.
        return null;
    }
}
