/*
 * Taps each sharing button on the toolbars of view 1 in apps/social.xml and checks that every one
 * shows an alert asking for the key its service needs. The alert record is reset for each case, so
 * the poll waits for this button's alert and not the one before. find is a depth-first search for
 * a button by its caption.
 */
package com.veltavo.health.models.other.scripts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veltavo.health.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Facebook and Twitter scripts on the toolbars of apps/social.xml. */
@RunWith(RobolectricTestRunner.class)
public class SocialScriptsTest {

    @Test
    public void eachScriptMeetsItsKeyCheckAndWarns() throws Exception {
        View root = TestApp.show("src/test/resources/apps/social.xml", "1").getWindow().getDecorView();
        String facebook = "A Facebook Applicaton ID must be specified";
        String twitter = "A Twitter Consumer Key must be specified";
        // Each case is a caption and the expected message; Post and Upload share the first
        // message, and Tweet shares the second.
        String[][] cases = {{"Facebook", facebook}, {"Post", facebook}, {"Upload", facebook}, {"Twitter", twitter},
            {"Tweet", twitter}};
        for (String[] c : cases) {
            ShadowAlertDialog.reset();
            find(root, c[0]).performClick();
            // facebook_upload takes its image on a thread of its own first.
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 seconds, idling the main looper every 20 ms, so that an alert posted
            // from another thread is seen.
            while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                TestApp.idle();
            }
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // The caption is the failure message, so a failing case names its button.
            assertEquals(c[0], c[1], shadowOf(alert).getMessage().toString());
        }
    }

    /**
     * Returns the first matching button in child order; contentEquals compares the CharSequence
     * text directly, and a missing caption returns null, which makes the performClick above throw.
     */
    public static Button find(View view, String caption) {
        if (view instanceof Button && caption.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), caption);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
