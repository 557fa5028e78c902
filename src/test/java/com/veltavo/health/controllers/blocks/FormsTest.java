package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalDataTest;
import com.veltavo.health.managers.DictMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The form and input jobs of apps/forms.xml, over the places table of LocalDataTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    private static final String DEFINITION = "src/test/resources/apps/forms.xml";

    private AppViewControllerActivity mActivity;
    private View mRoot;

    @Before
    public void installPlaces() throws Exception {
        LocalDataTest.places(new File(AppResource.getDocumentsAppPathForFile("5501.db")), new String[0], LocalDataTest.PLACES);
        TestApp.load(new String(Files.readAllBytes(Paths.get(DEFINITION)), StandardCharsets.UTF_8));
        AppResource.getLocalDataSources().get(0).openDatabase();
    }

    @After
    public void closePlaces() {
        AppResource.getLocalDataSources().get(0).closeDatabase();
        new File(AppResource.getDocumentsAppPathForFile("5501.db")).delete();
    }

    private void show(String viewId) {
        mActivity = TestApp.show(viewId);
        mRoot = mActivity.getWindow().getDecorView();
    }

    /** The view of that type and text (or hint), in layout order. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((android.widget.TextView) view).getText()))
                || text.equals(String.valueOf(((android.widget.TextView) view).getHint())))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private EditText field(String tag) {
        return (EditText) mRoot.findViewWithTag(tag);
    }

    private void tap(View view) {
        view.performClick();
        TestApp.idle();
    }

    @Test
    public void formStoresEachFieldUnderItsKeyAndSubmits() {
        show("1");
        field("111").setText("Ann");
        field("112").setText("pw");
        field("113").setText("Hi\nthere");
        Spinner places = (Spinner) mRoot.findViewWithTag("114");
        places.setSelection(1);
        TestApp.idle();
        View stars = mRoot.findViewWithTag("115");
        tap(stars.findViewById(R.id.rating_unfilled4));
        tap(stars.findViewById(R.id.rating_filled2));
        tap(find(mRoot, Button.class, "Submit"));

        AppViewControllerActivity sent = (AppViewControllerActivity) TestApp.next(mActivity);
        assertEquals("Ann/pw/Hi\nthere/2/2\nHealth", StartApp.visibleText(sent.getWindow().getDecorView()));
    }
}
