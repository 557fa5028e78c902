/*
 * Shows view 201 of apps/tabs.xml before every test and checks its tab blocks, its tab bar and its
 * button row by clicking their views directly. Blocks are found by numeric view id, and tabs()
 * digs the first TabHost out of a block. started and tap come from NavigationTest, so their idling
 * after each action applies here too.
 */
package com.veltavo.health.nav;

import static com.veltavo.health.nav.NavigationTest.started;
import static com.veltavo.health.nav.NavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.views.ESHorizontalScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Tab bars, toolbar and button row (apps/tabs.xml). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private AppViewControllerActivity view;

    @Before
    public void show() throws Exception {
        // Empties _tabsSelectedIndex in the singleton DictMgr so a selection made by an earlier
        // test does not carry over into this one.
        DictMgr.getInstance().setDictValue("_tabsSelectedIndex", "");
        view = TestApp.show("src/test/resources/apps/tabs.xml", "201");
    }

    @Test
    public void tappingATabSwitchesToItsViewAndClearsHistory() {
        // With a history entry added first, switching to tab 1 opens view 202 in place of this
        // activity and leaves no history.
        AppResource.getInstance().incrementHistoryStackCounter(view);
        tabs(2011).getTabWidget().getChildTabViewAt(1).performClick();

        assertEquals("202", started(view).getStringExtra("view"));
        assertTrue(view.isFinishing());
        assertTrue(!AppResource.getInstance().hasHistory());
    }

    @Test
    public void tabSelectPicksTheTabItNames() {
        // Pick three sets the selection that a freshly shown 201 then opens on: index 2, the third
        // tab.
        tap(view, "Pick three");
        AppViewControllerActivity again = TestApp.show("201");

        assertEquals(2, tabs(again, 2011).getCurrentTab());
    }

    @Test
    public void tabBarFiresSelectAndShowsTheEdgeWhereItScrolls() {
        // Clicking the tab at index 3 writes "4" under tabBar.
        tabs(2014).getTabWidget().getChildTabViewAt(3).performClick();
        assertEquals("4", DictMgr.getInstance().getDictValueForKey("tabBar"));

        // The bar sits in an ESHorizontalScrollView; with the left edge image hidden and the right
        // one shown, only the right side is marked as having more to scroll to.
        assertTrue(view.findViewById(R.id.tabbar_scrollview) instanceof ESHorizontalScrollView);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tabbar_left_image).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tabbar_right_image).getVisibility());
    }

    @Test
    public void buttonRowTapsTheButtonsSetting() {
        ViewGroup row = (ViewGroup) view.findViewById(2013);
        // Child 1 of the row is an ImageButton; clicking it writes "share" under button.
        assertTrue(row.getChildAt(1) instanceof ImageButton);
        row.getChildAt(1).performClick();

        assertEquals("share", DictMgr.getInstance().getDictValueForKey("button"));
    }

    private TabHost tabs(int blockId) {
        return tabs(view, blockId);
    }

    /**
     * This overload lets the tabSelect test check an activity shown later than the one from
     * show().
     */
    private static TabHost tabs(AppViewControllerActivity activity, int blockId) {
        return find(activity.findViewById(blockId));
    }

    /**
     * Depth-first, returning the first TabHost in child order, or null when the block holds none.
     */
    private static TabHost find(View view) {
        if (view instanceof TabHost) {
            return (TabHost) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabHost found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
