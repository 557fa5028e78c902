/*
 * Tests the remote query blocks of a loaded app definition by tapping blocks and then polling the
 * main looper until the reply reaches the shared dictionary or a new screen starts. The tests
 * cover GET and POST results, uploading another block's image, a refused query, an unreachable
 * server, a failed earlier request followed by a newer one, an upload with no image, and the
 * multipart body layout. Several tests rewrite the definition's query base URL to a loopback port.
 * A local ServerSocket then accepts the requests, or nothing listens and the connection is
 * refused.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.datasource.local.LocalDataTest;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.other.multipart.ByteArrayPartSource;
import com.veltavo.health.other.multipart.FilePart;
import com.veltavo.health.other.multipart.MultipartEntity;
import com.veltavo.health.other.multipart.Part;
import com.veltavo.health.other.multipart.StringPart;
import com.veltavo.health.views.ESImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The remote query job of apps/remotequery.xml, answered by the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteQueryTest {

    /**
     * Relative to the working directory. It is read again for each load, so each replace() variant
     * starts from the unchanged text.
     */
    private static final String DEFINITION = "src/test/resources/apps/remotequery.xml";

    private AppViewControllerActivity mActivity;

    @Before
    public void load() throws Exception {
        // DictMgr is a singleton, so these keys are cleared for each test. await only works if the
        // key it watches starts out unset.
        TestApp.load(definition());
        // The dictionary outlives a test.
        for (String key : new String[] {"weight", "height", "bmi", "category", "status", "reason", "failed", "photo", "name", "who"}) {
            DictMgr.getInstance().removeDictValueForKey(key);
        }
    }

    private static String definition() throws Exception {
        return new String(Files.readAllBytes(Paths.get(DEFINITION)), StandardCharsets.UTF_8);
    }

    private static void put(String key, String value) {
        DictMgr.getInstance().setDictValue(key, value);
    }

    private static String dict(String key) {
        return DictMgr.getInstance().getDictValueForKey(key);
    }

    private void tap(String blockId) {
        // Looks the block up in the currently loaded app and sends it a tap with no arguments.
        // Idling afterwards runs whatever the tap posted to the main looper.
        AppResource.getInstance().getApp().getBlockByBlockID(blockId).handleEvent(mActivity, "tap", null);
        TestApp.idle();
    }

    /** Runs the main looper until the key is set or an activity is started (10 s at most). */
    private Intent await(String key) throws InterruptedException {
        // Polls every 20 ms. The started intent is returned even when the key ended the wait, so a
        // non-null result means the query moved to another screen. A null result means either that
        // the key was stored without navigation or that the wait timed out, and callers assert the
        // dictionary afterwards.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            TestApp.idle();
            Intent started = shadowOf(mActivity).peekNextStartedActivity();
            // Success and failure end the wait in different ways: a success starts the next
            // activity, and a failure sets the watched key.
            if (started != null || dict(key) != null) {
                return started;
            }
        }
        return null;
    }

    private String layers() {
        return StartApp.visibleText(mActivity.getWindow().getDecorView());
    }

    @Test
    public void getAndPostSendTheInputsAndReadTheReplyIntoTheDictionary() throws Exception {
        // BMI is weight divided by height squared: 70 / 1.75² = 22.857, which is shown as 22.9.
        // Only the first visible line of the result screen is compared.
        mActivity = TestApp.show("1");
        put("weight", "70");
        put("height", "175");
        tap("13");
        assertNotNull(await("failed"));
        Activity result = TestApp.next(mActivity);
        assertEquals("BMI 22.9: Normal (200 OK)", StartApp.visibleText(result.getWindow().getDecorView()).split("\n")[0]);

        // Height 175 is still in the dictionary from the first query, so 95 / 3.0625 = 31.02,
        // which reads 31.0.
        put("weight", "95");
        // The non-ASCII name must come back unchanged in "who", which checks the encoding in both
        // directions.
        put("name", "Zoë Łukasz 李");
        tap("14");
        assertNotNull(await("failed"));
        assertEquals("31.0 Obese", dict("bmi") + " " + dict("category"));
        assertEquals("Zoë Łukasz 李", dict("who"));
    }

    @Test
    public void uploadsTheImageOfAnotherBlock() throws Exception {
        mActivity = TestApp.show("3");
        tap("32");
        // The upload is expected to store "photo" without starting a screen. The expected summary
        // uses the rendered image view's own width and height.
        assertNull(await("photo"));
        View image = TestApp.find(mActivity.findViewById(31), ESImageView.class);
        assertEquals("Lunch & tea photo meal.png image/png " + image.getWidth() + "x" + image.getHeight(), dict("photo"));
        assertEquals("200", dict("status"));
    }

    @Test
    public void aRefusedQueryFailsAndNoReplyRemovesItsLayer() throws Exception {
        mActivity = TestApp.show("1");
        put("weight", "70");
        // Height is left unset for this query, and the server's refusal is expected as the
        // "failed" text. The layer with view ID 5 must be hidden again afterwards.
        tap("13");
        assertNull(await("failed"));
        assertEquals("400 Bad Request", dict("failed"));
        assertEquals(View.GONE, mActivity.findViewById(5).getVisibility());

        int closed;
        // Binding port 0 gets a free port. Closing the socket when the try block exits leaves that
        // port with no listener, so the next query's connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        TestApp.load(definition().replace("http://query.veltavo.example/", "http://localhost:" + closed + "/"));
        mActivity = TestApp.show("1");
        // Cleared because the first half left "failed" set, and await would otherwise return at
        // once.
        DictMgr.getInstance().removeDictValueForKey("failed");
        tap("13");
        assertNull(await("failed"));
        assertEquals("no response", dict("failed"));
        assertEquals(View.GONE, mActivity.findViewById(5).getVisibility());
    }

    @Test
    public void aFailedEarlierRequestLeavesTheLatestToAnswer() throws Exception {
        // A backlog of two lets both requests queue. The ten-second accept timeout makes accept
        // throw instead of hanging if a request never comes.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            TestApp.load(definition().replace("http://query.veltavo.example/", "http://localhost:" + server.getLocalPort() + "/"));
            mActivity = TestApp.show("1");
            put("weight", "70");
            put("height", "175");
            tap("13");
            Socket first = server.accept();
            // Refreshing block 51 sends a second request while the first is still unanswered.
            mActivity.getControllerForBlock("51").refresh();
            Socket second = server.accept();
            // The first gets no valid reply (a network error), while the second waits.
            reply(first, "HTTP/1.1 abc Broken\r\n\r\n");
            // The pause and idle let the first request's failure be handled before the second
            // reply arrives. The test then expects "failed" to stay unset, because the newer
            // request's answer decides the result.
            Thread.sleep(200);
            TestApp.idle();
            String bmi = "<bmi><value>22.9</value><category>Normal</category></bmi>";
            // Content-Length uses the string's length, which equals its byte count because the
            // body is ASCII.
            reply(second, "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + bmi.length() + "\r\n\r\n" + bmi);

            assertNotNull(await("failed"));
            assertNull(dict("failed"));
            assertEquals("22.9 Normal", dict("bmi") + " " + dict("category"));
        }
    }

    private static void reply(Socket connection, String response) throws Exception {
        // The Java 9 try form closes the accepted socket after writing, which ends the response
        // for the client.
        try (connection) {
            connection.getOutputStream().write(response.getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void anUploadWithoutAnImageFailsUnsent() throws Exception {
        // Points the upload's image attribute at block 39 instead of 31. The test expects "failed"
        // to be set and "status" to stay unset, meaning no reply was handled.
        TestApp.load(definition().replace("image=\"31\"", "image=\"39\""));
        mActivity = TestApp.show("3");
        tap("32");
        assertEquals("", dict("failed"));
        assertNull(dict("status"));
    }

    @Test
    public void theMultipartBodyHoldsEachPartInOrder() throws Exception {
        // The bytes 0 to 255 cover every byte value. Reading the body as ISO-8859-1 maps each byte
        // to exactly one char, so string comparisons check the raw bytes.
        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        MultipartEntity entity = new MultipartEntity(new Part[] {new StringPart("caption", "Tee à deux"),
                new FilePart("photo", new ByteArrayPartSource("meal.png", image), "image/png", "")}, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        String type = entity.getContentType().getValue();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // The delimiter is "--" followed by the boundary parameter. Splitting on it gives an empty
        // preamble, the caption part, the photo part and the closing "--\r\n", which makes four
        // pieces.
        String boundary = "--" + type.substring(type.indexOf('=') + 1);
        String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        assertEquals(out.size(), entity.getContentLength());
        String[] parts = body.split(boundary);
        assertEquals(4, parts.length);
        assertEquals("--\r\n", parts[3]);
        assertTrue(parts[1], parts[1].contains("Content-Disposition: form-data; name=\"caption\"\r\n"));
        assertTrue(parts[1], parts[1].contains("Content-Type: text/plain; charset=UTF-8"));
        // The caption's UTF-8 bytes are re-read as ISO-8859-1 so they match how the raw body was
        // decoded.
        assertTrue(parts[1], parts[1].endsWith("\r\n\r\n" + new String("Tee à deux".getBytes(StandardCharsets.UTF_8),
                StandardCharsets.ISO_8859_1) + "\r\n"));
        assertTrue(parts[2], parts[2].contains("Content-Disposition: form-data; name=\"photo\"; filename=\"meal.png\"\r\n"));
        assertTrue(parts[2], parts[2].contains("Content-Type: image/png\r\n"));
        assertTrue(parts[2].endsWith("\r\n\r\n" + new String(image, StandardCharsets.ISO_8859_1) + "\r\n"));
    }
}
