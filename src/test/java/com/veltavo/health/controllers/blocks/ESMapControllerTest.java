/*
 * Tests the map block and the location and sort scripts of apps/map.xml against a places table
 * rebuilt in local data source 900. Before each test, loadPlaces closes that source, replaces its
 * database file with three rows and reopens it, so every test starts from the same rows. Tests
 * then show views through TestApp, feed a location through the LocationManager shadow, or run a
 * db_sort script and read the query manager's current results.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.scripts.Script;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ESMapControllerTest {

    @Before
    public void loadPlaces() throws Exception {
        // load may already have opened source 900, so it is closed before its file is deleted.
        App app = TestApp.load(new String(Files.readAllBytes(Paths.get("src/test/resources/apps/map.xml")),
                StandardCharsets.UTF_8));
        LocalDataSource places = (LocalDataSource) app.getDataSourceByDataSourceID("900");
        places.closeDatabase();
        File file = new File(places.getDatabasePath());
        // Deleting drops any rows left by an earlier test; mkdirs covers the first run.
        file.delete();
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Coordinates are kept as TEXT columns, and the rows are inserted as Far, Park, Bridge.
        db.execSQL("CREATE TABLE places (name TEXT, latitude TEXT, longitude TEXT)");
        db.execSQL("INSERT INTO places VALUES ('Far', '41.5', '-74.5'), ('Park', '40.7829', '-73.9654'),"
                + " ('Bridge', '40.7061', '-73.9969')");
        db.close();
        places.openDatabase();
    }

    @Test
    public void showsTheMarkerAndPointsAndOpensTheTappedOne() {
        AppViewControllerActivity activity = TestApp.show("1");
        MapView map = TestApp.find(activity.getWindow().getDecorView(), MapView.class);
        // The first overlay holds the points.
        ItemizedOverlay<?> points = (ItemizedOverlay<?>) map.getOverlays().get(0);

        // E6 values are degrees times a million: the centre is at 40.75 and the span is 0.1
        // degree.
        assertEquals(40750000, map.getMapCenter().getLatitudeE6());
        assertEquals(100000, map.getLatitudeSpan());
        // Three items, with Office first; item 2 carries Park's latitude, 40.7829.
        assertEquals(3, points.size());
        assertEquals("Office", points.getItem(0).getTitle());
        assertEquals(40.7829, points.getItem(2).getPoint().getLatitudeE6() / 1e6, 1e-5);

        // Tapping item 2 opens the Park row, whose view shows "Park" followed by "Nearby".
        points.onTap(2);
        TestApp.idle();
        String text = StartApp.visibleText(activity.getWindow().getDecorView());
        assertTrue(text, text.contains("Park\nNearby"));
    }

    @Test
    public void theDeviceLocationReachesTheDictionaryAndTheView() throws Exception {
        LocationManager manager = (LocationManager) AppResource.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so that view 3's location request has a provider to use.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestApp.show("3");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the location to the listeners registered on the manager.
        shadowOf(manager).simulateLocation(fix);

        // Polls for up to 100 × 20 ms = 2 s until the view's script writes "located".
        for (int i = 0; i < 100 && DictMgr.getInstance().getDictValueForKey("located") == null; i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        assertEquals("40.7", DictMgr.getInstance().getDictValueForKey(DictMgr.DEVICE_LATITUDE_DICT_KEY));
        assertEquals("40.7", DictMgr.getInstance().getDictValueForKey("located"));
    }

    @Test
    public void noProviderOnFailsTheLocationOfAMap() {
        LocationManager manager = (LocationManager) AppResource.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, view 5 writes failed=yes while it is shown, without the looper
        // running.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TestApp.show("5");

        assertEquals("yes", DictMgr.getInstance().getDictValueForKey("failed"));
    }

    @Test
    public void aDistanceSortPutsTheNearestRowFirst() throws Exception {
        // Sets the device position directly; the sort computes _distance from it. From 40.70,
        // -74.00, Bridge is 0.0061° and 0.0031° away, Park is 0.0829° north, and Far is about 0.8°
        // away, which gives Bridge, Park, Far.
        DictMgr.getInstance().setDictValue(DictMgr.DEVICE_LATITUDE_DICT_KEY, "40.70");
        DictMgr.getInstance().setDictValue(DictMgr.DEVICE_LONGITUDE_DICT_KEY, "-74.00");
        HashMap<String, String> sort = new HashMap<String, String>();
        sort.put("action", "db_sort");
        sort.put("feed", "/900/places");
        sort.put("field", "/900/places/_distance");
        // The script is built from a plain map and run outside any view, with null arguments.
        Script.getScriptWithDict(sort).exec(null, null);

        QueryMgr places = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("/900/places"));
        QueryResults results = places.getCurrentQueryResults();
        assertEquals("Bridge", results.getRowAtIndex(0).getObjectForKey("name"));
        assertEquals("Park", results.getRowAtIndex(1).getObjectForKey("name"));
        assertEquals("Far", results.getRowAtIndex(2).getObjectForKey("name"));
        // The geo point of row 0 is Bridge's, so its longitude is -73.9969.
        GeoPoint point = (GeoPoint) places.getGeoPoint(results, 0);
        assertEquals(-73.9969, point.getLongitudeE6() / 1e6, 1e-5);
    }
}
