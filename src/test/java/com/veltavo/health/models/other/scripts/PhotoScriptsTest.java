/*
 * Drives the photo scripts of view 1 in apps/photo.xml end to end. Button 12 starts a pick, the
 * test answers with a result, and worker-thread code decodes the image and writes its outcome into
 * the dictionary. The zoom view then shows the picture under the mask view 11, and button 13 saves
 * it to the media store. Because the work runs off the main thread, each check polls with await,
 * idling the main looper between sleeps, and the keys picked and saved are cleared first so a
 * value left by an earlier test cannot satisfy a wait.
 */
package com.veltavo.health.models.other.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.zoom.ImageZoomView;
import com.veltavo.health.R;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * NATIVE graphics mode makes Robolectric create, compress, decode and draw bitmaps with real
 * pixels, which the pixel assertions need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScriptsTest {

    /**
     * A fresh activity showing view 1, built by show before each test.
     */
    private Activity mActivity;

    @Before
    public void show() throws Exception {
        // The dictionary outlives a test.
        DictMgr.getInstance().removeDictValueForKey("picked");
        DictMgr.getInstance().removeDictValueForKey("saved");
        mActivity = TestApp.show("src/test/resources/apps/photo.xml", "1");
    }

    /** Waits for the worker thread's outcome under key. */
    private static String await(String key) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, and returns null if the key never
        // appears; the last idle runs main-thread work posted after the value was set.
        for (int i = 0; i < 200 && DictMgr.getInstance().getDictValueForKey(key) == null; i++) {
            Thread.sleep(25);
            TestApp.idle();
        }
        TestApp.idle();
        return DictMgr.getInstance().getDictValueForKey(key);
    }

    @Test
    public void aPhotoFromTheGalleryIsStoredShownUnderTheMaskPannedAndSaved() throws Exception {
        // With no camera feature the button starts the gallery intent directly; the second test
        // shows a chooser dialog once a camera is present.
        mActivity.findViewById(12).performClick();
        // peek reads the started intent so its action can be checked and that same intent
        // answered.
        Intent pick = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real PNG file is written so the decoder sees a 100x80 image of a single colour.
        File photo = File.createTempFile("photo", ".png");
        Bitmap blue = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF0000C0);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering with a file Uri hands the photo to the script as if the gallery had returned
        // it.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals("done", await("picked"));
        // The script stores where the picture is under photo, as a file Uri.
        assertTrue(DictMgr.getInstance().getDictValueForKey("photo").startsWith("file:///"));
        ImageZoomView zoom = (ImageZoomView) mActivity.findViewById(R.id.zoomview);
        // The bitmap reaches the zoom view on a later main-thread pass, so this polls up to 100
        // more times.
        for (int i = 0; i < 100 && zoom.getImage() == null; i++) {
            Thread.sleep(25);
            TestApp.idle();
        }
        assertEquals(50, zoom.getImage().getWidth()); // sampled down by 2 for maxDimension 40
        // Zoom 1 fits the 50x40 photo's height into the 320x200 view, x 35 to 285, under the mask.
        assertEquals(0xFFE0E0E0, draw(mActivity.findViewById(11)).getPixel(160, 100));
        // Worked: a 40-pixel-high photo in a 200-pixel-high view gives a scale of 5, so it is
        // drawn 250 wide and centred at (320 - 250) / 2 = 35; x 36 shows the photo and x 33 stays
        // transparent.
        Bitmap shown = draw(zoom);
        assertEquals(0xFF0000C0, shown.getPixel(36, 100));
        assertEquals(0, shown.getPixel(33, 100));
        // A 100-pixel drag moves the left edge from 35 to 135, so x 136 is inside the photo and x
        // 133 is not.
        drag(zoom, 100, 0);
        shown = draw(zoom);
        assertEquals(0xFF0000C0, shown.getPixel(136, 100));
        assertEquals(0, shown.getPixel(133, 100));

        // A save needs mounted external storage; the second test mounts it too but registers no
        // stream, and expects "no".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The stand-in store numbers its rows in turn: the save's row is the one after this.
        Uri before = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // registerOutputStream captures the bytes written to that row's Uri, so the saved image
        // can be decoded below.
        shadowOf(mActivity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(before) + 1), saved);
        mActivity.findViewById(13).performClick();
        assertEquals("yes", await("saved"));
        // The saved image is 320 wide, the width of the zoom view rather than that of the 50-pixel
        // photo.
        assertEquals(320, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getWidth());
    }

    @Test
    public void aFileThatIsNoImageOrACameraThatTookNoPictureCancelsAndASaveWithNoStoreFails() throws Exception {
        mActivity.findViewById(12).performClick();
        // getNext removes the intent from the queue, so the camera intent fetched later is the
        // next one started.
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A file named .png that holds text decodes to no image, and the script reports cancel.
        File text = File.createTempFile("notes", ".png");
        Files.write(text.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("cancel", await("picked"));
        // Cleared so the next await sees only the camera outcome.
        DictMgr.getInstance().removeDictValueForKey("picked");

        // With the camera feature present, the pick button opens a dialog that offers the camera.
        shadowOf(mActivity.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        mActivity.findViewById(12).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonCamera).performClick();
        Intent capture = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Deleting the file the capture intent names leaves no picture behind, so together with
        // the cancelled result the script reports cancel.
        new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", await("picked"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mActivity.findViewById(13).performClick();
        assertEquals("no", await("saved"));
    }

    /**
     * Renders the view into a bitmap of its laid-out size, so the view must already be laid out; a
     * zero width or height makes createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sends down, move and up at (100, 100) shifted by dx and dy, 50 ms apart, then idles the main
     * looper for any work the gesture posted.
     */
    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        TestApp.idle();
    }
}
