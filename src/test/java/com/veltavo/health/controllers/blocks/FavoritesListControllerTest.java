/*
 * Before each test, writes the recipes table into 60.db, deletes every saved Favorite of feed
 * /60/recipes, loads apps/favorites.xml and opens every local source. Each test therefore starts
 * with three recipes and no favorites. Tests show views 1, 3 and 5, read the ListView's text,
 * delete rows through the long-click alert and open rows with an item click followed by
 * TestApp.next.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.veltavo.health.AppResource;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalDataObject;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.Favorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/** Favorites of the local feed recipes (apps/favorites.xml), whose file the test writes. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesListControllerTest {

    private static final DataSourcePath FEED = new DataSourcePath("/60/recipes");

    @Before
    public void installTheFeedAndLoadTheApp() throws Exception {
        String path = AppResource.getDocumentsAppPathForFile("60.db");
        new File(path).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Dropping and recreating the table leaves exactly the three rows on every run;
        // __meta_data is only created if missing.
        db.execSQL("DROP TABLE IF EXISTS recipes");
        db.execSQL("CREATE TABLE IF NOT EXISTS __meta_data (key, value)");
        db.execSQL("CREATE TABLE recipes (id INTEGER, title TEXT)");
        db.execSQL("INSERT INTO recipes VALUES (1, 'Pancakes'), (2, 'Soup'), (3, 'Salad')");
        db.close();
        // A Favorite with null id and row matches every favorite of the feed, so this deletes all
        // of them.
        for (LocalDataObject favorite : new Favorite(FEED, null, null).queryByExample()) {
            ((Favorite) favorite).delete();
        }
        TestApp.load(new String(Files.readAllBytes(Paths.get("src/test/resources/apps/favorites.xml")),
                StandardCharsets.UTF_8));
        // As the launch does for every local data source whose file is there.
        for (LocalDataSource dataSource : AppResource.getLocalDataSources()) {
            dataSource.openDatabase();
        }
    }

    /** fave_add saves the current row once; favoritesList2 lists, deletes and opens favorites. */
    @Test
    public void favoritesAreAddedOnceListedDeletedAndOpened() {
        // The first show saves the current row, index 0 (Pancakes); after the cursor moves to 1,
        // the second show saves Soup.
        Activity screen = TestApp.show("1");
        AppResource.getQueryMgrWithDataSourcePath(FEED).getCurrentQueryResults().setCursorIndex(1);
        TestApp.show("1");
        // The same row again is a duplicate, and is refused.
        screen = TestApp.show("1");
        // The list therefore holds Pancakes and Soup, once each.
        ListView list = ToDoListControllerTest.find(screen.getWindow().getDecorView(), ListView.class);
        assertEquals("Pancakes\nSoup", StartApp.visibleText(list));

        // Deleting position 0 removes Pancakes and leaves Soup.
        deleteAfterTheAlert(list, 0);
        assertEquals("Soup", StartApp.visibleText(list));

        // Clicking the remaining row opens the view that shows the favorite's title.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity opened = TestApp.next(screen);
        assertEquals("Favorite: Soup", StartApp.visibleText(opened.findViewById(android.R.id.content)));
    }

    /** favoritesList shows only the feed's rows saved as favorites; deletes one and opens one. */
    @Test
    public void theOldListShowsTheFavoriteRowsOfTheFeed() {
        // Saved by id only, with no row data; the list reads the titles of rows 1 and 3 from the
        // feed.
        new Favorite(FEED, "1", null).save();
        new Favorite(FEED, "3", null).save();

        Activity screen = TestApp.show("3");
        ListView list = ToDoListControllerTest.find(screen.getWindow().getDecorView(), ListView.class);
        assertEquals("Pancakes\nSalad", StartApp.visibleText(list));

        deleteAfterTheAlert(list, 0);
        assertEquals("Salad", StartApp.visibleText(list));
        // Only the Salad favorite remains stored after the delete.
        assertEquals(1, new Favorite(FEED, null, null).queryByExample().size());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity opened = TestApp.next(screen);
        assertEquals("Row: Salad", StartApp.visibleText(opened.findViewById(android.R.id.content)));
    }

    /** Below a top item row, each row still opens and deletes its own favorite, the last one too. */
    @Test
    public void aTopItemRowShiftsTheFavoritesByOne() {
        // Each favorite is saved with its title in the row map, under ids 1 to 3.
        String[] titles = {"Pancakes", "Soup", "Salad"};
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("title", titles[i]);
            new Favorite(FEED, String.valueOf(i + 1), row).save();
        }

        Activity screen = TestApp.show("5");
        ListView list = ToDoListControllerTest.find(screen.getWindow().getDecorView(), ListView.class);
        // The top item "Saved recipes" sits at position 0, so favorite n is at position n + 1.
        assertEquals("Saved recipes\nPancakes\nSoup\nSalad", StartApp.visibleText(list));

        // Position 1 is Pancakes, the first favorite.
        deleteAfterTheAlert(list, 1);
        assertEquals("Saved recipes\nSoup\nSalad", StartApp.visibleText(list));
        // After the delete, position 2 is Salad, the last favorite, and the click opens it.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("Favorite: Salad", StartApp.visibleText(TestApp.next(screen).findViewById(android.R.id.content)));
    }

    /**
     * A long click raises the confirmation alert, its positive button deletes, and idle lets the
     * list refresh.
     */
    private static void deleteAfterTheAlert(ListView list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }
}
