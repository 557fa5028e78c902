/*
 * Shows view 401 of apps/layers.xml fresh before each test and taps its buttons to show and hide
 * layers, open modal popups, and fire action-sheet and dialog buttons. shown gathers the visible
 * text of the whole window, so a layer counts as shown when its text appears there. Popups and
 * dialogs live in their own windows and are reached through Robolectric's latest popup window and
 * latest dialog. press finds a button by its text inside any root, clicks it, and idles the main
 * looper.
 */
package com.veltavo.health.nav;

import static com.veltavo.health.nav.NavigationTest.back;
import static com.veltavo.health.nav.NavigationTest.find;
import static com.veltavo.health.nav.NavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Layers, popups and action sheets (apps/layers.xml). */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    private AppViewControllerActivity view;

    @Before
    public void show() throws Exception {
        view = TestApp.show("src/test/resources/apps/layers.xml", "401");
    }

    @Test
    public void layersComeAndGo() {
        tap(view, "Layer");
        assertTrue(shown().contains("Layer two"));
        tap(view, "Hide");
        assertFalse(shown().contains("Layer two"));

        tap(view, "Layer");
        tap(view, "Fixed");
        // Fixed adds layer three next to layer two; None then removes both and leaves the base
        // view.
        assertTrue(shown().contains("Layer two") && shown().contains("Layer three"));
        tap(view, "None");
        assertFalse(shown().contains("Layer two") || shown().contains("Layer three"));
        assertTrue(shown().contains("Base view"));
    }

    @Test
    public void backClosesOnlyALayerTheUserCanCancel() {
        tap(view, "Fixed");
        tap(view, "Layer");
        // Layer three is fixed and layer two is not, so back must hide only layer two, and the
        // activity must stay open while a layer remains.
        back(view);
        assertFalse(shown().contains("Layer two"));
        assertTrue(shown().contains("Layer three"));
        assertFalse(view.isFinishing());
    }

    @Test
    public void modalLayersAndBlocksShowInAPopupUntilRemoved() {
        tap(view, "Pop");
        // The popup is looked up through the application shadow because it does not belong to the
        // activity's window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(StartApp.visibleText(popup.getContentView()).contains("Popup layer"));
        // Pressing Close inside the popup must dismiss it.
        press(popup.getContentView(), "Close");
        assertFalse(popup.isShowing());

        tap(view, "Block");
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(StartApp.visibleText(popup.getContentView()).contains("Popup block"));
    }

    @Test
    public void actionSheetAndDialogButtonsFireTheirSettings() {
        tap(view, "Sheet");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet shows a Cancel button beside its actions; pressing Share must store share and
        // close the sheet.
        assertTrue(StartApp.visibleText(sheet.getWindow().getDecorView()).contains("Cancel"));
        press(sheet.getWindow().getDecorView(), "Share");
        assertEquals("share", DictMgr.getInstance().getDictValueForKey("sheet"));
        assertFalse(sheet.isShowing());

        tap(view, "Ask");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleText(dialog.getWindow().getDecorView()).contains("Go on?"));
        // This dialog offers only its own answers, with no Cancel button, and No stores no.
        assertNull(find(dialog.getWindow().getDecorView(), "Cancel"));
        press(dialog.getWindow().getDecorView(), "No");
        assertEquals("no", DictMgr.getInstance().getDictValueForKey("answer"));
    }

    private String shown() {
        return StartApp.visibleText(view.getWindow().getDecorView());
    }

    private static void press(View root, String text) {
        View button = find(root, text);
        // performClick returns false when no click listener runs, so this fails both for a missing
        // button and for one that does nothing.
        assertTrue("no " + text, button != null && button.performClick());
        TestApp.idle();
    }
}
