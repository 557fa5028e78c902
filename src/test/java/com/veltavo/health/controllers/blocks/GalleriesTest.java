/*
 * Checks three gallery blocks of gallery.xml, all fed by the same three-row table 802/pics that
 * the setup fills before each test. The carousel test checks the centred cell's layout, then runs
 * the main looper until the autoscroll moves the selection. It then opens a row's view by clicking
 * it. The image-gallery test starts the feed cursor at row 1 and swipes the ViewFlipper both ways,
 * checking that pages are kept in row order. It also checks that the flipper's pages match the
 * cursor position. The helpers send raw MotionEvent sequences and then idle the looper, so that
 * the gestures' animations and posted work finish before the asserts.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veltavo.health.AppResource;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.views.ESImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleriesTest {

    /**
     * Current query results of 802/pics, read in setup; the image-gallery test moves its cursor
     * before showing the view and reads it again after swiping.
     */
    private QueryResults mRows;

    @Before
    public void pictures() throws Exception {
        // ImagesTest.load reads src/test/resources/apps/gallery.xml, relative to the working
        // directory, and returns the loaded App that Rows.build needs.
        App app = ImagesTest.load("gallery.xml");
        // Three rows of id, image and caption; the tests expect them in this order, and the other
        // image names appear in the cover-flow and image-gallery asserts.
        Rows.build(app, "802", "pics", "id, image, caption", new String[] {"1", "icon.png", "One"},
                new String[] {"2", "textcropes.png", "Two"}, new String[] {"3", "es_transparent.png", "Three"});
        mRows = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("802/pics")).getCurrentQueryResults();
    }

    @Test
    public void aCarouselShowsARowACellWithItsCaptionBelowAndScrollsByItself() throws Exception {
        Activity activity = TestApp.show("1");
        // Block 11's container holds the Gallery as its first child.
        Gallery gallery = (Gallery) ((ViewGroup) activity.findViewById(11)).getChildAt(0);
        ViewGroup cell = (ViewGroup) gallery.getChildAt(0); // row 0, centred
        ESImageView image = (ESImageView) cell.getChildAt(0);
        TextView caption = (TextView) cell.getChildAt(1);

        assertEquals(3, gallery.getCount());
        assertEquals("icon.png", image.getImagePath());
        // The cell's horizontal midpoint must be at x = 160, so row 0 sits centred before any
        // scrolling.
        assertEquals(160, (cell.getLeft() + cell.getRight()) / 2);
        // The image is centred vertically in its cell, and the caption below it ends flush with
        // the cell's bottom edge.
        assertEquals(cell.getHeight() / 2, (image.getTop() + image.getBottom()) / 2);
        assertEquals("One", caption.getText().toString());
        assertEquals(cell.getHeight(), caption.getBottom());

        // The autoscroll timer flings after 1 s, then every 3.2 s, turning at either end.
        for (int i = 0; i < 80 && gallery.getSelectedItemPosition() == 0; i++) {
            // Each pass waits 100 ms of real time and advances the main looper's clock by 500 ms,
            // so both real and looper time move on; the loop ends as soon as the selection leaves
            // 0, or after 80 passes, and then the assert fails.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        }
        assertTrue(gallery.getSelectedItemPosition() > 0);
        ChatTest.pause(activity); // stops the autoscroll timer

        // The position argument, 2, picks the row that is opened, whatever view is passed, so the
        // next activity shows row 2's caption "Three".
        gallery.performItemClick(gallery.getSelectedView(), 2, 2);
        // TestApp.next returns the activity started by the click.
        assertEquals("Three", StartApp.visibleText(TestApp.next(activity).findViewById(android.R.id.content)));
    }

    @Test
    public void aCoverFlowShowsReflectedImagesWithCaptionsAbove() {
        Activity activity = TestApp.show("2");
        Gallery coverFlow = (Gallery) activity.findViewById(21);
        ViewGroup cell = (ViewGroup) coverFlow.getSelectedView();
        ESImageView image = (ESImageView) cell.findViewById(com.veltavo.health.R.id.img);
        TextView caption = (TextView) cell.findViewById(com.veltavo.health.R.id.textview);

        // The reflection is part of the drawable, so its intrinsic height counts both the image
        // and the mirrored strip.
        assertEquals(48 + 16, image.getDrawable().getIntrinsicHeight()); // icon.png and a third of it
        assertEquals("One", caption.getText().toString());
        // The caption sits 5 px from the top of its cell, above the image.
        assertEquals(5, caption.getTop());
        // Position 1 opens row 1, whose caption is "Two".
        coverFlow.performItemClick(cell, 1, 1);
        assertEquals("Two", StartApp.visibleText(TestApp.next(activity).findViewById(android.R.id.content)));

        // A feed that no data source holds leaves the cover flow empty.
        assertEquals(0, ((Gallery) TestApp.show("6").findViewById(61)).getCount());
    }

    @Test
    public void imageGallerySwipesMapRowsToPagesInOrder() {
        // The cursor is set before the view is shown, so the flipper's first page is row 1's.
        mRows.setCursorIndex(1);
        Activity activity = TestApp.show("3");
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(31);

        swipe(flipper, 50, 300); // to row 0, a page put before row 1's
        // Moving to row 0 has already set the dictionary key "shown" to that row's caption.
        assertEquals("One", DictMgr.getInstance().getDictValueForKey("shown"));
        swipe(flipper, 300, 50); // back to row 1, its page again
        swipe(flipper, 300, 50); // row 2, a new last page
        swipe(flipper, 300, 50); // no row 3: nothing

        assertEquals(3, flipper.getChildCount());
        for (int page = 0; page < 3; page++) {
            // Each page's tag is its row index, and the tags run 0, 1, 2 by child position, so
            // pages are kept in row order whichever end they were added at.
            assertEquals(page, flipper.getChildAt(page).getTag());
        }
        assertEquals(2, flipper.getDisplayedChild());
        // The cursor follows the displayed page: the last swipe found no row 3 and left it at 2.
        assertEquals(2, mRows.getCursorIndex());
        WebView shown = (WebView) flipper.getCurrentView();
        // Robolectric's shadow records the markup last loaded into the WebView; row 2's image path
        // must appear in it as a src attribute.
        assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("src=\"es_transparent.png\""));
        TextView caption = (TextView) shown.findViewById(com.veltavo.health.R.id.image_gallery_textview_bottom);
        assertEquals("Three", caption.getText().toString());
        assertEquals(View.VISIBLE, caption.getVisibility());

        tap(flipper);
        assertTrue(StartApp.visibleText(activity.getWindow().getDecorView()).contains("Layer over the gallery"));
    }

    /**
     * Down, a move to the midpoint and up over 100 ms at a fixed y = 100; a start left of the end
     * swipes to the earlier row, and the reverse to the later one.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        // One second of looper time lets the page change finish before the caller checks the
        // flipper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Down and up at the same point, with no move, so the flipper reads it as a tap rather than a
     * swipe.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
