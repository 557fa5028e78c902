/*
 * Builds SQLite test data for a local data source: a fresh table written into the file the source
 * uses, plus a base64 PNG of a given size. build closes the source, replaces its file, fills the
 * table and reopens the source, so the app sees only the new rows.
 */
package com.veltavo.health.controllers.blocks;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import com.veltavo.health.models.other.App;
import com.veltavo.health.datasource.local.LocalDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Test data: a local data source's SQLite file, built and opened as the app's launch would. */
final class Rows {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private Rows() {
    }

    /** Creates table (columns) in the data source's file, one row per value array, and opens it. */
    static void build(App app, String dataSourceId, String table, String columns, String[]... rows) {
        LocalDataSource source = (LocalDataSource) app.getDataSourceByDataSourceID(dataSourceId);
        // The source is closed before its file is deleted and rebuilt. It is reopened only after
        // db.close(), so it reads the finished table.
        source.closeDatabase();
        File file = new File(source.getDatabasePath());
        file.delete();
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE " + table + " (" + columns + ")");
        // Each run of non-comma characters becomes one placeholder. For example, "id, name TEXT"
        // becomes "?,?", which gives one bound value per column as long as no column definition
        // contains a comma.
        String marks = columns.replaceAll("[^,]+", "?");
        for (String[] row : rows) {
            db.execSQL("INSERT INTO " + table + " VALUES (" + marks + ")", row);
        }
        db.close();
        source.openDatabase();
    }

    /** A PNG of w x h pixels of the colour, as base64 text; noise in the low bits keeps it long. */
    static String base64Png(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeded by the pixel count, so the same size always yields the same image bytes.
        java.util.Random random = new java.util.Random(w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Shift binds tighter than XOR, so this flips the low two bits of blue and,
                // through the shifted value, the low two bits of green. The noise stops PNG
                // compressing a flat colour down to a few bytes.
                bitmap.setPixel(x, y, color ^ random.nextInt(4) ^ random.nextInt(4) << 8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line, with no newline every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
