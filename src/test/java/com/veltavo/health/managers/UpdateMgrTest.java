/*
 * Runs app launches that install, download or update the places database, and checks which work
 * the update managers queue. Ship packs an app definition and zipped databases into an asset
 * archive that the app then reads as its own assets. A loopback HttpServer serves whatever bytes a
 * test puts in mServed, by request path. The metadata written into a database (createdAt,
 * refuseAfter, updatedAt, updateAfter, updateUrl, checkAfter) decides whether a download, a
 * required update or an SQL update is due. The installed file is deleted before and after each
 * test, and every data source is closed first.
 */
package com.veltavo.health.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import com.sun.net.httpserver.HttpServer;
import com.veltavo.health.AppResource;
import com.veltavo.health.R;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.datasource.local.LocalDataTest;
import com.veltavo.health.util.Constants;

import org.apache.http.impl.cookie.DateUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The launch's installs and updates of the places database (data source 5501 of
 * apps/localdata.xml). Downloads come from a loopback server of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateMgrTest {

    /**
     * OLD lies far enough in the past that every age window in these tests has run out. NOW is
     * formatted with the first metadata format so it reads back as the current time.
     */
    private static final String OLD = "2000-01-01 00:00:00 +0000";
    private static final String NOW = DateUtils.formatDate(new Date(), Constants.METADATA_DATE_FORMATS[0]);

    private final File mInstalled = new File(AppResource.getDocumentsAppPathForFile("5501.db"));
    /**
     * Keyed by request path. Any path with no entry gets a 404 with no body.
     */
    private final Map<String, byte[]> mServed = new HashMap<String, byte[]>();
    private HttpServer mServer;
    private String mUrl;

    @Before
    public void serve() throws Exception {
        mInstalled.delete();
        // Port 0 lets the system pick a free port, and the server listens on loopback only.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = mServed.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mServer.start();
        // The URL is built from the port actually bound and ends in a slash, so file names can be
        // appended directly.
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        mServer.stop(0);
        // Databases are closed before the file is deleted, because an open data source would still
        // hold it.
        for (LocalDataSource dataSource : AppResource.getLocalDataSources()) {
            dataSource.closeDatabase();
        }
        mInstalled.delete();
    }

    @Test
    public void firstLaunchInstallsTheShippedDatabaseAndANewVersionReplacesIt() throws Exception {
        // Removing the whole documents tree makes this a first launch, so the shipped one-row
        // database is installed.
        deleteTree(new File(AppResource.getDocumentsPathForVersion("")));
        ship(LocalDataTest.definition(), LocalDataTest.places(temp("5501.db"), new String[0], "1|Alpha|park|1|1|a.png"));
        Activity screen = StartApp.launch();
        assertEquals("Alpha", LocalDataTest.listText(screen.getWindow().getDecorView()));
        // A saved preference comes back at the next launch.
        AppResource.getInstance().getApp().getBlockByBlockID("18").handleEvent(screen, "tap", null);
        // The value is removed from memory only, so seeing it again after the next launch proves
        // it was reloaded from the saved preference.
        DictMgr.getInstance().removeDictValueForKey("lastPlace");

        AppResource.getLocalDataSources().get(0).closeDatabase();
        deleteTree(new File(AppResource.getDocumentsPathForVersion("")));
        // An older version directory makes this launch an upgrade, so the newly shipped three-row
        // database replaces the installed one.
        new File(AppResource.getDocumentsPathForVersion("0.9")).mkdirs();
        ship(LocalDataTest.definition(), LocalDataTest.places(temp("5501.db"), new String[0], LocalDataTest.PLACES));
        screen = StartApp.launch();
        assertEquals("Alpha Beta Gamma", LocalDataTest.listText(screen.getWindow().getDecorView()));
        assertEquals("Alpha", DictMgr.getInstance().getDictValueForKey("lastPlace"));
        // The saved value is blanked so it does not carry into later launches.
        DictMgr.getInstance().setDictValue("lastPlace", "");
        DictMgr.getInstance().savePreferenceForKey("lastPlace");
    }

    @Test
    public void aFailedRequiredDownloadIsRetried() throws Exception {
        // Nothing is served at places.db yet, so the required download gets a 404 and the launch
        // stops at a failure alert.
        ship(LocalDataTest.definition().replace("type=\"local\"", "type=\"local\" metaUrl=\"" + mUrl + "places.db\""));
        Activity splash = StartApp.launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppResource.getInstance().getString(R.string.required_download_failed_message),
                shadowOf(alert).getMessage().toString());

        mServed.put("/places.db", Files.readAllBytes(LocalDataTest.places(temp("places.db"), new String[0], LocalDataTest.PLACES).toPath()));
        // The positive button retries the download, which now succeeds, and follow moves on from
        // the splash screen to the next one.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity screen = StartApp.follow(splash);
        assertEquals("Alpha Beta Gamma", LocalDataTest.listText(screen.getWindow().getDecorView()));
    }

    @Test
    public void anExpiredDatabaseIsDownloadedAgainThenItsSqlUpdateRuns() throws Exception {
        // The installed database is expired by its createdAt and refuseAfter, so a download is
        // required.
        LocalDataTest.places(mInstalled, new String[] {"createdAt", OLD, "refuseAfter", "24"}, "1|Alpha|park|1|1|a.png");
        // The downloaded copy is fresh, but its updatedAt is past its updateAfter window, so its
        // SQL update also runs, adding Delta.
        mServed.put("/places.db", Files.readAllBytes(LocalDataTest.places(temp("places.db"), new String[] {"createdAt", NOW,
                "refuseAfter", "24", "updatedAt", OLD, "updateAfter", "1", "updateUrl", mUrl + "update.sql"},
                LocalDataTest.PLACES).toPath()));
        mServed.put("/update.sql", "INSERT INTO places VALUES (4, 'Delta', 'zoo', 1, 1, 'd.png')\n".getBytes(StandardCharsets.UTF_8));
        ship(LocalDataTest.definition().replace("type=\"local\"", "type=\"local\" metaUrl=\"" + mUrl + "places.db\""));

        Activity screen = StartApp.launch();
        assertEquals("Alpha Beta Gamma Delta", LocalDataTest.listText(screen.getWindow().getDecorView()));
        // After the SQL update the next update date lies in the future, so it will not run again
        // at once.
        assertTrue(AppResource.getLocalDataSources().get(0).getUpdateAfterDate().after(new Date()));
    }

    @Test
    public void aFailedSqlUpdateWarnsThenLaunches() throws Exception {
        // The update URL gets a 404, so the SQL update fails. The launch warns and then goes on
        // with the installed rows.
        LocalDataTest.places(mInstalled, new String[] {"updatedAt", OLD, "updateAfter", "1", "updateUrl", mUrl + "missing.sql"},
                LocalDataTest.PLACES);
        ship(LocalDataTest.definition());
        Activity splash = StartApp.launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppResource.getInstance().getString(R.string.sql_update_failed_message),
                shadowOf(alert).getMessage().toString());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Alpha Beta Gamma", LocalDataTest.listText(StartApp.follow(splash).getWindow().getDecorView()));
    }

    @Test
    public void updatesAreDueByTheMetadataDates() throws Exception {
        // Adding metaUrl gives the data source a place to download from.
        String withUrl = LocalDataTest.definition().replace("type=\"local\"", "type=\"local\" metaUrl=\"" + mUrl + "places.db\"");
        // metadata, with metaUrl?, required download?, required update?, SQL update?
        Object[][] cases = {
            {null, true, true, false, false},
            {null, false, false, false, false},
            {new String[] {"createdAt", OLD, "refuseAfter", "24"}, true, false, true, false},
            {new String[] {"createdAt", OLD, "refuseAfter", "24"}, false, false, false, false},
            {new String[] {"createdAt", NOW, "refuseAfter", "24", "checkAfter", "0"}, true, false, false, false},
            {new String[] {"updatedAt", OLD, "updateAfter", "1", "updateUrl", mUrl}, false, false, false, true},
            {new String[] {"updatedAt", NOW, "updateAfter", "1", "updateUrl", mUrl}, false, false, false, false},
            {new String[] {"updatedAt", OLD, "updateAfter", "1"}, false, false, false, false},
        };
        // For example, the first case has no database but does have metaUrl, so only a required
        // download is queued. The third case has an expired database and metaUrl, which queues a
        // required update instead, because a database exists.
        for (Object[] c : cases) {
            // Each case starts with no installed file, and a database is written only when the
            // case has metadata.
            mInstalled.delete();
            TestApp.load((Boolean) c[1] ? withUrl : LocalDataTest.definition());
            if (c[0] != null) {
                // The database holds metadata but no place rows, which the queue checks do not
                // need.
                LocalDataTest.places(mInstalled, (String[]) c[0]);
                AppResource.getLocalDataSources().get(0).openDatabase();
            }
            // All three queue results are compared in one string, so a failing case shows all of
            // them at once.
            String expected = c[2] + " " + c[3] + " " + c[4];
            assertEquals(expected, UpdateMgr.getInstance().queueRequiredDownloads() + " "
                    + UpdateMgr.getInstance().queueRequiredUpdates() + " " + SqlUpdateMgr.getInstance().queueUpdates());
            // Closing the database lets the next case delete the file.
            AppResource.getLocalDataSources().get(0).closeDatabase();
        }
    }

    private static File temp(String name) throws Exception {
        // Each call gets its own temporary directory, so a name can repeat without clashes. The
        // name matters because ship uses it as the zip entry name.
        return new File(Files.createTempDirectory("places").toFile(), name);
    }

    /**
     * Children are deleted first because File.delete cannot remove a directory that still has
     * entries.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Makes the app ship this definition and these databases (in dbsCompressed.zip) as assets. */
    public static void ship(String definition, File... databases) throws Exception {
        // The database zip is built in memory first, and then nested whole as one asset.
        ByteArrayOutputStream dbs = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(dbs)) {
            for (File database : databases) {
                zip.putNextEntry(new ZipEntry(database.getName()));
                zip.write(Files.readAllBytes(database.toPath()));
            }
        }
        File assets = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            add(zip, "assets/app.xml", definition.getBytes(StandardCharsets.UTF_8));
            // With no databases, no zip asset is written, so the app ships only its definition.
            if (databases.length > 0) {
                add(zip, "assets/" + Constants.DB_COMPRESSED_FILE_NAME, dbs.toByteArray());
            }
        }
        // AssetManager.addAssetPath is reached by reflection. It registers the archive, so its
        // assets/ entries become readable through the app's assets.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(AppResource.getInstance().getAssets(), assets.getPath());
    }

    private static void add(ZipOutputStream zip, String name, byte[] data) throws Exception {
        // The entry is left open; the next putNextEntry or the stream's close ends it.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
    }
}
