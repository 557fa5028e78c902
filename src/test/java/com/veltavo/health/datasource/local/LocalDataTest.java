/*
 * Tests the list, category, detail and script jobs over a local places table by writing the
 * source's SQLite file before the app loads. The app is then opened on it, and the file is closed
 * and deleted after each test. Lists are measured and laid out at a fixed size so their rows exist
 * before the visible text is compared. The static helpers and constants are public so other test
 * classes can build the same table.
 */
package com.veltavo.health.datasource.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.util.TemplateExpander;
import com.veltavo.health.views.ESImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The jobs over the local places table of apps/localdata.xml: lists, categories, the image, the
 * query scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    public static final String DEFINITION = "src/test/resources/apps/localdata.xml";
    /**
     * Beta lies at 0,0, Gamma at 5,5 and Alpha at 10,10. The location sort depends on these
     * positions.
     */
    public static final String[] PLACES = {"1|Alpha|park|10|10|a.png", "2|Beta|museum|0|0|b.png",
            "3|Gamma|park|5|5|c.png"};

    /** Writes a places database with its __meta_data (key, value pairs) and rows "id|name|kind|lat|long|image". */
    public static File places(File file, String[] metadata, String... rows) {
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE __meta_data (key, value)");
        // Metadata is read as alternating key and value, so an odd-length array throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < metadata.length; i += 2) {
            db.execSQL("INSERT INTO __meta_data VALUES (?, ?)", new Object[] {metadata[i], metadata[i + 1]});
        }
        db.execSQL("CREATE TABLE places (id INTEGER, name, kind, latitude, longitude, image)");
        for (String row : rows) {
            // The pipe is escaped because split takes a regex. Values are bound as strings, and
            // the INTEGER affinity of id turns "1" into a number.
            db.execSQL("INSERT INTO places VALUES (?, ?, ?, ?, ?, ?)", (Object[]) row.split("\\|"));
        }
        db.close();
        return file;
    }

    public static String definition() throws IOException {
        return new String(Files.readAllBytes(Paths.get(DEFINITION)), StandardCharsets.UTF_8);
    }

    /** The text of the first list under the view, its rows laid out. */
    public static String listText(View root) {
        ListView list = TestApp.find(root, ListView.class);
        // The exact 480x800 measure and layout make the ListView create its row views, since
        // unlaid-out lists have no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return StartApp.visibleText(list).replace('\n', ' ');
    }

    private AppViewControllerActivity mActivity;

    @Before
    public void installPlaces() throws IOException {
        // The file must exist before loading, with no metadata rows.
        places(new File(AppResource.getDocumentsAppPathForFile("5501.db")), new String[0], PLACES);
        TestApp.load(definition());
        // As the launch does for each local source whose file exists.
        AppResource.getLocalDataSources().get(0).openDatabase();
    }

    @After
    public void closePlaces() {
        // The database is closed before the file is deleted so nothing holds the old file.
        AppResource.getLocalDataSources().get(0).closeDatabase();
        new File(AppResource.getDocumentsAppPathForFile("5501.db")).delete();
    }

    private View show(String viewId) {
        mActivity = TestApp.show(viewId);
        return mActivity.getWindow().getDecorView();
    }

    private void tap(String blockId) {
        AppResource.getInstance().getApp().getBlockByBlockID(blockId).handleEvent(mActivity, "tap", null);
        TestApp.idle();
    }

    @Test
    public void listsTheTableAndShowsTheTappedRow() {
        assertEquals("Alpha Beta Gamma", listText(show("1")));
        ListView list = TestApp.find(mActivity.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(1), 1, 1);

        mActivity = (AppViewControllerActivity) TestApp.next(mActivity);
        View place = mActivity.getWindow().getDecorView();
        // Beta was tapped at position 1, and the detail shows it as row 2 of 3 with its image
        // path.
        assertTrue(StartApp.visibleText(place).contains("Beta 2/3"));
        assertEquals("b.png", TestApp.find(place, ESImageView.class).getImagePath());
        tap("23");
        // Starting from Beta, two taps of block 23 are expected to leave Alpha as the source's
        // current name.
        tap("23");
        assertEquals("Alpha", TemplateExpander.ds("5501/places/name"));

        assertEquals("Alpha park Beta museum Gamma park", listText(show("4")));
    }

    @Test
    public void categoryListShowsDistinctValuesAndATapFilters() {
        assertEquals("museum park", listText(show("3")));
        ListView list = TestApp.find(mActivity.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(1), 1, 1);

        mActivity = (AppViewControllerActivity) TestApp.next(mActivity);
        assertEquals("Alpha Gamma", listText(mActivity.getWindow().getDecorView()));
    }

    @Test
    public void scriptsFilterSortSaveAndRestoreTheList() {
        View view = show("1");
        tap("12");
        // Block 12 leaves only the parks.
        assertEquals("Alpha Gamma", listText(view));
        tap("16");
        tap("13");
        tap("14");
        assertEquals("Gamma Beta Alpha", listText(view));
        DictMgr.getInstance().setDictValue("_deviceLatitude", "0.5");
        DictMgr.getInstance().setDictValue("_deviceLongitude", "0.5");
        tap("15");
        // From 0.5,0.5 the distances are about 0.71 to Beta, 6.4 to Gamma and 13.4 to Alpha, which
        // gives this order.
        assertEquals("Beta Gamma Alpha", listText(view));
        tap("17");
        assertEquals("Alpha Gamma", listText(view));
    }
}
