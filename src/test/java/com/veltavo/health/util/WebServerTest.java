/*
 * Writes a file into the documents folder, starts the WebServer singleton and fetches the file
 * over HTTP from localhost at WebServer.PORT. It then stops the server and expects the next fetch
 * to fail. get reads the whole body, and status reads only the response code.
 */
package com.veltavo.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The ad hoc build's server, as AppResource starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    @Test
    public void servesTheDocumentsOnLoopbackUntilStopped() throws Exception {
        File file = new File(Constants.DOCUMENTS_PATH, "webserver-test.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("tracking log\n".getBytes("UTF-8"));
        }
        WebServer.getInstance().start();
        try {
            assertEquals("tracking log\n", get("/webserver-test.txt"));
            // A path whose .. segments climb out of the served folder must get 404.
            assertEquals(404, status("/../webserver-test.txt/../../etc/hostname"));
        } finally {
            WebServer.getInstance().stop();
            file.delete();
        }
        try {
            get("/webserver-test.txt");
            fail("still serving after stop");
        } catch (IOException expected) {
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://localhost:" + WebServer.PORT + path).openConnection();
    }

    private static String get(String path) throws IOException {
        try (Scanner in = new Scanner(open(path).getInputStream(), "UTF-8")) {
            // With \A as the delimiter, next() returns the whole stream as one token; an empty
            // body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    private static int status(String path) throws IOException {
        // getResponseCode returns 404 without throwing, whereas getInputStream throws for error
        // codes.
        return open(path).getResponseCode();
    }
}
