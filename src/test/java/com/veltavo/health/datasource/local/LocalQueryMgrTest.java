/*
 * Checks the query the local manager builds for the places path of a freshly written database.
 * Before each test, four places rows and a visits table keyed by the same ids are written. The app
 * definition is then loaded, the data source is opened and the manager is looked up. One test
 * combines filters, match text, sort and group fields and reads back the resulting rows; the other
 * checks that pushed and saved states return with their filters and cursor. After each test the
 * database is closed and its file deleted, so every test starts from the same four rows.
 */
package com.veltavo.health.datasource.local;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.veltavo.health.AppResource;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.other.DataSourcePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The query that LocalQueryMgr builds from its state, and how that state is stacked and kept. */
@RunWith(RobolectricTestRunner.class)
public class LocalQueryMgrTest {

    private static final DataSourcePath KIND = new DataSourcePath("5501/places/kind");
    private static final DataSourcePath NAME = new DataSourcePath("5501/places/name");

    private LocalQueryMgr mMgr;

    @Before
    public void open() throws Exception {
        // Each string is one pipe-separated places row whose name and kind columns the tests read
        // back. The empty array writes no metadata.
        File file = LocalDataTest.places(new File(AppResource.getDocumentsAppPathForFile("5501.db")), new String[0],
                "1|Alpha|park|10|10|a.png", "2|Beta|museum|0|0|b.png", "3|Gamma|park|5|5|c.png", "4|Delta|zoo|1|1|d.png");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Visits join to places by id: 1 is 2009, 3 is 2012 and 4 is 2015, and Beta (2) has no
        // visit. A year filter of > 2010 therefore keeps only Gamma and Delta.
        db.execSQL("CREATE TABLE visits (id, year)");
        db.execSQL("INSERT INTO visits VALUES (1, 2009), (3, 2012), (4, 2015)");
        // The file is closed here because the data source opens it again itself once the app is
        // loaded.
        db.close();
        TestApp.load(LocalDataTest.definition());
        AppResource.getLocalDataSources().get(0).openDatabase();
        // The manager is the one the app keeps for this path, so the filters a test sets stay on
        // it until reset.
        mMgr = AppResource.getLocalQueryMgrWithDataSourcePath(new DataSourcePath("5501/places"));
    }

    @After
    public void close() {
        AppResource.getLocalDataSources().get(0).closeDatabase();
        new File(AppResource.getDocumentsAppPathForFile("5501.db")).delete();
    }

    private String names() {
        return values("name");
    }

    private String values(String column) {
        QueryResults results = mMgr.getCurrentQueryResults();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < results.getCount(); i++) {
            names.append(i > 0 ? " " : "").append(results.getRowAtIndex(i).getObjectForKey(column));
        }
        return names.toString();
    }

    @Test
    public void filtersSortAndGroupMakeTheQuery() {
        mMgr.addQueryFilterWithPath(KIND, "<> 'museum'");
        mMgr.addQueryFilterWithPath(new DataSourcePath("5501/visits/year"), "> 2010");
        mMgr.setSortField(NAME, true);
        // The kind filter drops Beta and the visits filter keeps ids 3 and 4. A sort flag of true
        // gives descending names, so Gamma comes before Delta.
        assertEquals("Gamma Delta", names());
        // Match text looks in the tag fields only (name), not in kind.
        mMgr.clearQueryFiltersForPath(KIND);
        mMgr.addMatchFilter("ar");
        // The year filter is still in place here, so only Gamma and Delta could match, and "ar"
        // appears in neither name.
        assertEquals("", names());
        mMgr.clearQueryFilters();
        mMgr.addMatchFilter("elt");
        assertEquals("Delta", names());

        mMgr.clearQueryFilters();
        mMgr.setSortField(KIND, false);
        mMgr.setGroupField(KIND);
        // Grouping by kind collapses the rows to one per kind, and a flag of false sorts them
        // ascending.
        assertEquals("museum park zoo", values("kind"));
        assertEquals("[museum, park, zoo]", mMgr.getCategoriesWithPath(KIND).toString());
        // A random sort keeps the three grouped rows but not their order, so only the count is
        // checked.
        mMgr.setSortField(new DataSourcePath("5501/places/_random"), false);
        assertEquals(3, mMgr.getCurrentQueryResults().getCount());

        // Reset drops filters, sort and group together, and the rows come back in id order.
        mMgr.reset();
        assertEquals("Alpha Beta Gamma Delta", names());
    }

    @Test
    public void statesArePushedPoppedSavedAndRestored() {
        assertEquals("Alpha Beta Gamma Delta", names());
        // The cursor is set before the push, so the pushed state records index 2 rather than the 0
        // set afterwards.
        mMgr.getCurrentQueryResults().setCursorIndex(2);
        mMgr.pushQueryState();
        mMgr.getCurrentQueryResults().setCursorIndex(0);
        mMgr.addQueryFilterWithPath(KIND, "= 'park'");
        assertEquals("Alpha Gamma", names());
        mMgr.popQueryState();
        assertEquals("Alpha Beta Gamma Delta", names());
        assertEquals(2, mMgr.getCurrentQueryResults().getCursorIndex());
        // A second pop, with nothing left on the stack, leaves the rows as they were.
        mMgr.popQueryState();
        assertEquals("Alpha Beta Gamma Delta", names());

        mMgr.addQueryFilterWithPath(KIND, "= 'park'");
        // Saving keeps a single state apart from the push stack. Restore brings back the park
        // filter and drops the descending name sort set after it.
        mMgr.saveQueryState();
        mMgr.clearQueryFilters();
        mMgr.setSortField(NAME, true);
        assertEquals("Gamma Delta Beta Alpha", names());
        mMgr.restoreQueryState();
        assertEquals("Alpha Gamma", names());
    }
}
