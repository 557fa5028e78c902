/*
 * Shows views 301 and 302 of apps/containers.xml and checks the blocks that hold other blocks.
 * Each container must show its children's text, tabs must switch content, and panels must pick up
 * settings added after the view was built once they are refreshed. A swap script must change what
 * a container shows, and a sizer handle must resize the blocks around it under touch. Views are
 * found by numeric IDs equal to their block IDs, and StartApp.visibleText joins shown text with
 * newlines.
 */
package com.veltavo.health.nav;

import static com.veltavo.health.nav.NavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.settings.HorizontalPanelSetting;
import com.veltavo.health.models.other.settings.MultiPanelSetting;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.models.other.settings.VerticalPanelSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Blocks that hold or arrange other blocks (apps/containers.xml). */
@RunWith(RobolectricTestRunner.class)
public class ContainersTest {

    private static final String APP = "src/test/resources/apps/containers.xml";

    @Test
    public void eachContainerShowsItsBlocks() throws Exception {
        AppViewControllerActivity view = TestApp.show(APP, "301");
        String text = StartApp.visibleText(view.getWindow().getDecorView());

        // contains checks presence only, not order; each expected string doubles as the failure
        // message.
        for (String shown : new String[] {"First content", "Stacked A", "Stacked B", "Left", "Right", "Panel view", "First", "Second", "Tab one"}) {
            assertTrue(shown, text.contains(shown));
        }
        TabHost tabs = (TabHost) view.findViewById(android.R.id.tabhost);
        // Clicking the second tab must replace the content with exactly Tab two.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("Tab two", StartApp.visibleText(tabs.getTabContentView()));
    }

    @Test
    public void panelsShowASettingAddedSinceTheirLastRefresh() throws Exception {
        AppViewControllerActivity view = TestApp.show(APP, "301");
        // Each new setting points at another block or panel, and after the refresh each panel's
        // text ends with the added item.
        add(view, "3012", new VerticalPanelSetting(attributes("block", "3108")));
        add(view, "3014", new HorizontalPanelSetting(attributes("block", "3102")));
        add(view, "3015", new MultiPanelSetting(attributes("panel", "304")));

        assertEquals("Stacked A\nStacked B\nTab two", StartApp.visibleText(view.findViewById(3012)));
        assertEquals("Left\nRight\nSecond content", StartApp.visibleText(view.findViewById(3014)));
        assertEquals("Panel view\nSecond panel", StartApp.visibleText(view.findViewById(3015)));
    }

    private static HashMap<String, String> attributes(String name, String value) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put(name, value);
        return attributes;
    }

    /**
     * Changes the block's model, then refreshes its controller and idles the main looper so the
     * panel shows the new setting.
     */
    private static void add(AppViewControllerActivity view, String blockId, Setting setting) {
        BlockViewController controller = view.getControllerForBlock(blockId);
        controller.getBlock().addSetting(setting);
        controller.refresh();
        TestApp.idle();
    }

    @Test
    public void containerSetBlockSwapsWhatTheContainerShows() throws Exception {
        AppViewControllerActivity view = TestApp.show(APP, "301");
        // tap, from NavigationTest, presses a button by caption.
        tap(view, "Swap");
        assertEquals("Second content", StartApp.visibleText(view.findViewById(3011)));

        tap(view, "Swap back");
        assertEquals("First content", StartApp.visibleText(view.findViewById(3011)));
    }

    @Test
    public void draggingTheSizerResizesTheBlocksAroundIt() throws Exception {
        AppViewControllerActivity view = TestApp.show(APP, "302");
        View above = view.findViewById(3201);
        // Child 1 of the sized block is taken as its drag handle.
        View handle = ((ViewGroup) view.findViewById(3202)).getChildAt(1);
        int height = above.getHeight();

        // Worked: down at 200, move to 230 and up at 230 is a 30-pixel drag, so the block above
        // must be set 30 pixels taller through its layout params.
        touch(handle, MotionEvent.ACTION_DOWN, 200);
        touch(handle, MotionEvent.ACTION_MOVE, 230);
        touch(handle, MotionEvent.ACTION_UP, 230);
        assertEquals(height + 30, above.getLayoutParams().height);
        // A drag is not a tap, so the sizer's tap script must not run; the one-pixel down and up
        // that follows does count as a tap.
        assertFalse("tapped".equals(DictMgr.getInstance().getDictValueForKey("sizer")));

        touch(handle, MotionEvent.ACTION_DOWN, 230);
        touch(handle, MotionEvent.ACTION_UP, 231);
        assertEquals("tapped", DictMgr.getInstance().getDictValueForKey("sizer"));
    }

    @Test
    public void aDragDownMovesTheSizedBlockAndTheBlockBelowGivesUpWhatTheBlockAboveTakes() throws Exception {
        AppViewControllerActivity view = TestApp.show(APP, "302");
        View above = view.findViewById(3201);
        View sized = view.findViewById(3202);
        View below = view.findViewById(3203);
        View handle = ((ViewGroup) sized).getChildAt(1);
        int sizedHeight = sized.getHeight();
        int sizedTop = sized.getTop();

        // Worked: a 60-pixel drag down; the sized block keeps its height and its top moves 60,
        // while the block above ends at 160 and the block below at 40.
        touch(handle, MotionEvent.ACTION_DOWN, 200);
        touch(handle, MotionEvent.ACTION_MOVE, 260);
        // Idling lets a layout pass apply the new params before the heights are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(160, above.getHeight());
        assertEquals(40, below.getHeight());
        assertEquals(sizedHeight, sized.getHeight());
        assertEquals(sizedTop + 60, sized.getTop());
    }

    /**
     * x is fixed at 5 and the down time equals the event time; the event is recycled after
     * dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
