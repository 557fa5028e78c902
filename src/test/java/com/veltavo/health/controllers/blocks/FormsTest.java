package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.TimeZone;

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

    /** The date that many days from today, on the device's clock. */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private String dict(String key) {
        return DictMgr.getInstance().getDictValueForKey(key);
    }

    @Test
    public void textInputKeepsItsKeyboardAndLengthAndStoresTheTextWhenDone() {
        show("2");
        EditText zip = find(mRoot, EditText.class, "Zip");
        assertEquals(InputType.TYPE_CLASS_NUMBER, zip.getInputType());
        zip.setText("1234567");
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle();
        assertEquals("zip 12345", dict("done"));
    }

    @Test
    public void searchBarFiltersItsFeedByTheText() {
        show("2");
        EditText search = find(mRoot, EditText.class, "Search");
        search.setText("mm");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle();
        assertEquals("mm", dict("search"));
        assertEquals("Gamma", LocalDataTest.listText(mRoot));
    }

    @Test
    public void dateBarMovesTheDayKeptUnderItsKey() {
        show("2");
        View bar = mRoot.findViewById(24);
        tap(find(bar, ImageButton.class, null));
        assertEquals("Yesterday", StartApp.visibleText(bar));
        assertEquals(day(-1), dict("day"));
        assertEquals(day(-1), dict("picked"));
        assertEquals(View.class, mRoot.findViewById(25).getClass());
    }

    @Test
    public void dateBarStopsAtItsLimitsAndCountsDaysOnTheDevicesClock() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // At any hour one of these two is on another day than Greenwich.
            for (String id : new String[] {"Pacific/Kiritimati", "Etc/GMT+12"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                show("2");
                View bar = mRoot.findViewById(24);
                ImageButton previous = (ImageButton) ((ViewGroup) bar).getChildAt(0);
                ImageButton next = (ImageButton) ((ViewGroup) bar).getChildAt(2);
                tap(previous);
                tap(previous);
                assertEquals(day(-1), dict("day"));
                assertEquals(0, previous.getImageAlpha());
                for (int i = 0; i < 4; i++) {
                    tap(next);
                }
                assertEquals(day(2), dict("day"));
                assertEquals(LocalDate.now().plusDays(2).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                        StartApp.visibleText(bar));
                assertEquals(0, next.getImageAlpha());
                assertEquals(255, previous.getImageAlpha());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pickerDrillsDownTheFieldsThenSelectsAndResets() {
        show("3");
        assertEquals("museum park", LocalDataTest.listText(mRoot));
        ListView list = LocalDataTest.find(mRoot, ListView.class);
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.idle();
        assertEquals("Alpha Gamma", LocalDataTest.listText(mRoot));
        assertEquals("Place", find(mRoot, TextView.class, "Place").getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.idle();
        assertEquals("park", dict("chosen"));
        tap(find(mRoot, Button.class, "Reset"));
        assertEquals("museum park", LocalDataTest.listText(mRoot));
        assertEquals("Kind", find(mRoot, TextView.class, "Kind").getText().toString());
    }
}
