/*
 * Tests views 1 (a form), 2 (text input, search and date bars), 3 (a picker) and 4 (dictionary
 * scripts) of apps/forms.xml. They run against a places table that LocalDataTest.places writes
 * into 5901.db before each test; the table is closed and deleted after each test. Some tests edit
 * the definition text with replace and reload it. Helpers find views by tag or by type and text,
 * and tap a view and then drain the main looper.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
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
        LocalDataTest.places(new File(AppResource.getDocumentsAppPathForFile("5901.db")), new String[0], LocalDataTest.PLACES);
        TestApp.load(definition());
        // The dictionary outlives a test.
        for (String key : new String[] {"name", "secret", "comment", "place", "stars", "done", "search", "day", "picked", "chosen"}) {
            DictMgr.getInstance().removeDictValueForKey(key);
        }
    }

    private static String definition() throws Exception {
        return new String(Files.readAllBytes(Paths.get(DEFINITION)), StandardCharsets.UTF_8);
    }

    private static void reload(String definition) {
        // load opens the file again, so the current source's handle is closed first.
        AppResource.getLocalDataSources().get(0).closeDatabase();
        TestApp.load(definition);
    }

    @After
    public void closePlaces() {
        AppResource.getLocalDataSources().get(0).closeDatabase();
        // The file is deleted so that the next test writes a fresh table.
        new File(AppResource.getDocumentsAppPathForFile("5901.db")).delete();
    }

    private void show(String viewId) {
        mActivity = TestApp.show(viewId);
        mRoot = mActivity.getWindow().getDecorView();
    }

    /** The view of that type and text (or hint), in layout order. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches the first view of the type without a cast. A non-null text compares
        // against both text and hint and casts to TextView, so it only works for TextView types.
        if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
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
        // Form fields are tagged with their ids as strings.
        return (EditText) mRoot.findViewWithTag(tag);
    }

    private void tap(View view) {
        view.performClick();
        TestApp.idle();
    }

    @Test
    public void formStoresEachFieldUnderItsKeyAndSubmits() {
        show("1");
        // Fields without a font keep the platform's visible colours.
        assertTrue(Color.alpha(field("111").getCurrentHintTextColor()) > 0);
        assertTrue(Color.alpha(field("111").getCurrentTextColor()) > 0);
        field("111").setText("Ann");
        field("112").setText("pw");
        field("113").setText("Hi\nthere");
        // The multi-line comment field still has the text input class.
        assertEquals(InputType.TYPE_CLASS_TEXT, field("113").getInputType() & InputType.TYPE_MASK_CLASS);
        Spinner places = (Spinner) mRoot.findViewWithTag("114");
        // Selecting index 1 and running the looper lets the selection callbacks finish before the
        // shown view is read.
        places.setSelection(1);
        TestApp.idle();
        // The list shows the descriptor's display value and submits its item value.
        assertEquals("Beta", ((TextView) places.getSelectedView()).getText().toString());
        View stars = mRoot.findViewWithTag("115");
        // Tapping unfilled star 4 and then filled star 2 leaves a rating of 2.
        tap(stars.findViewById(R.id.rating_unfilled4));
        tap(stars.findViewById(R.id.rating_filled2));
        tap(find(mRoot, Button.class, "Submit"));

        AppViewControllerActivity sent = (AppViewControllerActivity) TestApp.next(mActivity);
        // The name, secret and comment come through as typed, then the place's item value 2 and
        // the rating 2.
        assertEquals("Ann/pw/Hi\nthere/2/2\nHealth", StartApp.visibleText(sent.getWindow().getDecorView()));
    }

    /** The date that many days from today, on the device's clock. */
    private static String day(int offset) {
        // LocalDate.now uses the default time zone, which one test changes.
        return LocalDate.now().plusDays(offset).toString();
    }

    @Test
    public void aMissingRequiredFieldStopsTheSubmit() {
        show("1");
        field("113").setText("Hi");
        tap(find(mRoot, Button.class, "Submit"));
        // With the name field empty, the submit stops at the alert: no activity starts and comment
        // is not stored.
        assertEquals("Missing a required field.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertNull(dict("comment"));
    }

    @Test
    public void theRatingIsTheHighestFilledStarOfAtMostTen() throws Exception {
        // Changes the stars descriptor's first line from 5 to 12; only ten stars are shown.
        reload(definition().replace("descriptor=\"5&#10;", "descriptor=\"12&#10;"));
        show("1");
        field("111").setText("Ann");
        ViewGroup stars = (ViewGroup) mRoot.findViewWithTag("115");
        int shown = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            shown += stars.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(10, shown);
        tap(find(mRoot, Button.class, "Submit"));
        // With no star tapped, the submitted rating is 0.
        assertEquals("0", dict("stars"));
        tap(stars.findViewById(R.id.rating_unfilled10));
        tap(find(mRoot, Button.class, "Submit"));
        assertEquals("10", dict("stars"));
        tap(stars.findViewById(R.id.rating_filled1));
        tap(find(mRoot, Button.class, "Submit"));
        assertEquals("1", dict("stars"));
    }

    private String dict(String key) {
        return DictMgr.getInstance().getDictValueForKey(key);
    }

    @Test
    public void textInputKeepsItsKeyboardAndLengthAndStoresTheTextWhenDone() {
        show("2");
        EditText zip = find(mRoot, EditText.class, "Zip");
        assertEquals(InputType.TYPE_CLASS_NUMBER, zip.getInputType());
        // Done with an empty field raises the alert and stores nothing.
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle();
        assertEquals("Please input some text.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(dict("done"));
        // The field keeps at most five characters, so 1234567 becomes 12345 and done is "zip
        // 12345".
        zip.setText("1234567");
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle();
        assertEquals("zip 12345", dict("done"));
    }

    @Test
    public void aListWithoutADisplayLineShowsItsItemValues() throws Exception {
        // Removes the display line from the list descriptor, so the spinner shows the item value 2
        // instead of the name.
        reload(definition().replace("&#10;[[ds:5901/places/name]]\"", "\""));
        show("1");
        Spinner places = (Spinner) mRoot.findViewWithTag("114");
        places.setSelection(1);
        TestApp.idle();
        assertEquals("2", ((TextView) places.getSelectedView()).getText().toString());
    }

    @Test
    public void enterOnAKeyboardSubmitsOnce() throws Exception {
        DictMgr.getInstance().removeDictValueForKey("taps");
        // Replaces the search refresh with a script that appends "s" to taps, and the zip done
        // script with one that appends "z". One submit per Enter therefore gives "sz", and a
        // repeat would add letters.
        reload(definition().replace("<script action=\"db_refresh\" feed=\"5901/places\"/>",
                "<script action=\"dict_add\" key=\"taps\" value=\"[[dict:taps]]s\"/>")
                .replace("key=\"done\" value=\"zip [[dict:zip]]\"", "key=\"taps\" value=\"[[dict:taps]]z\""));
        show("2");
        EditText search = find(mRoot, EditText.class, "Search");
        search.setText("mm");
        enter(search);
        EditText zip = find(mRoot, EditText.class, "Zip");
        zip.setText("12");
        enter(zip);
        assertEquals("sz", dict("taps"));
    }

    private static void enter(View field) {
        // Both the down and the up event are sent, as a hardware key does; the assertion shows
        // only one of them submits.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestApp.idle();
    }

    @Test
    public void searchBarFiltersItsFeedByTheText() {
        show("2");
        EditText search = find(mRoot, EditText.class, "Search");
        search.setText("mm");
        // Searching "mm" stores it and filters the list to Gamma.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle();
        assertEquals("mm", dict("search"));
        assertEquals("Gamma", LocalDataTest.listText(mRoot));
    }

    @Test
    public void searchBarTakesEmptyTextOnlyWhenAllowed() throws Exception {
        show("2");
        EditText search = find(mRoot, EditText.class, "Search");
        // By default an empty search is not stored.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(dict("search"));

        // With emptyInputAllowed, an empty search is stored as "" and the filter is cleared, so
        // all three rows show.
        reload(definition().replace("resultKey=\"search\"", "resultKey=\"search\" emptyInputAllowed=\"true\""));
        show("2");
        search = find(mRoot, EditText.class, "Search");
        search.setText("mm");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle();
        assertEquals("", dict("search"));
        assertEquals("Alpha Beta Gamma", LocalDataTest.listText(mRoot));
    }

    @Test
    public void dateBarMovesTheDayKeptUnderItsKey() {
        show("2");
        // The date bar has id 24; its first ImageButton steps back one day.
        View bar = mRoot.findViewById(24);
        tap(find(bar, ImageButton.class, null));
        assertEquals("Yesterday", StartApp.visibleText(bar));
        assertEquals(day(-1), dict("day"));
        assertEquals(day(-1), dict("picked"));
        // View 25 is a plain View and no subclass.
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
                // The second tap back is refused, since the bar reaches only one day back; the
                // refused button's image alpha drops to 0.
                tap(previous);
                tap(previous);
                assertEquals(day(-1), dict("day"));
                assertEquals(0, previous.getImageAlpha());
                // From day -1 the taps reach 0, 1 and 2, and the fourth is refused at the +2
                // limit. The label then shows the weekday name, and previous is opaque again.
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
            // The default zone is restored so that later tests see the host's clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pickerDrillsDownTheFieldsThenSelectsAndResets() {
        show("3");
        // The first level lists the kinds. Clicking row 1 drills into its places and the header
        // becomes "Place".
        assertEquals("museum park", LocalDataTest.listText(mRoot));
        ListView list = TestApp.find(mRoot, ListView.class);
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.idle();
        assertEquals("Alpha Gamma", LocalDataTest.listText(mRoot));
        assertEquals("Place", find(mRoot, TextView.class, "Place").getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        TestApp.idle();
        // The second selection stores "park" under chosen, and Reset brings back the kinds and the
        // "Kind" header.
        assertEquals("park", dict("chosen"));
        tap(find(mRoot, Button.class, "Reset"));
        assertEquals("museum park", LocalDataTest.listText(mRoot));
        assertEquals("Kind", find(mRoot, TextView.class, "Kind").getText().toString());
    }

    @Test
    public void dictionaryScriptsAddClearAndSaveAPreference() {
        show("4");
        DictMgr.getInstance().setDictValue("shade", "dark");
        // Block 41 writes color from shade and also saves it as a preference, so loadPreferences
        // restores it after the key is removed.
        tapBlock("41");
        assertEquals("blue dark", dict("color"));
        // As the next launch does.
        DictMgr.getInstance().removeDictValueForKey("color");
        DictMgr.getInstance().loadPreferences();
        assertEquals("blue dark", dict("color"));

        // Block 42 removes color from both the dictionary and the saved preferences.
        tapBlock("42");
        assertNull(dict("color"));
        DictMgr.getInstance().loadPreferences();
        assertNull(dict("color"));
    }

    private void tapBlock(String blockId) {
        // Fires the block's "tap" event directly, with no view involved, then drains the looper.
        AppResource.getInstance().getApp().getBlockByBlockID(blockId).handleEvent(mActivity, "tap", null);
        TestApp.idle();
    }
}
