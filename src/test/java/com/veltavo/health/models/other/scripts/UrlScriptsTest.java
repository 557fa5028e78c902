/*
 * Checks the two URL scripts of view 1 in apps/url.xml. Open must start a VIEW intent for the link
 * stored under the dictionary key link, and Fetch must send a real HTTP GET for that link. A
 * one-shot loopback server on a free port puts the first request line it receives into a queue and
 * answers with a two-byte 200 response; the test waits on that queue. The link is stored before
 * the view is shown.
 */
package com.veltavo.health.models.other.scripts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** url_open and url_get on the toolbar buttons of apps/url.xml. */
@RunWith(RobolectricTestRunner.class)
public class UrlScriptsTest {

    @Test
    public void urlOpenShowsTheLinkAndUrlGetFetchesIt() throws Exception {
        // Port 0 asks the system for a free port; the backlog of 1 fits the single connection
        // expected, and loopback keeps the server local.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Capacity 1 holds either the single request line or the error text.
        final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(1);
        new Thread() {
            @Override
            public void run() {
                // accept blocks until the script connects, and try-with-resources closes the
                // socket after the reply.
                try (Socket socket = server.accept()) {
                    requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                    OutputStream out = socket.getOutputStream();
                    // Content-Length 2 matches the body ok, so the client knows where the response
                    // ends.
                    out.write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    // Any failure goes into the queue, so the assertion shows the exception text
                    // instead of waiting out the timeout.
                    requests.add(e.toString());
                }
            }
        }.start();
        String link = "http://localhost:" + server.getLocalPort() + "/tips?id=1";
        DictMgr.getInstance().setDictValue("link", link);
        AppViewControllerActivity activity = TestApp.show("src/test/resources/apps/url.xml", "1");

        button(activity, "Open").performClick();
        // getNext removes the started intent so its action and data can be checked.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());

        button(activity, "Fetch").performClick();
        // poll waits up to 10 seconds and returns null if nothing arrives; the expected line shows
        // the path and query kept and HTTP/1.1 used.
        assertEquals("GET /tips?id=1 HTTP/1.1", requests.poll(10, TimeUnit.SECONDS));
        server.close();
    }

    private static Button button(AppViewControllerActivity activity, String caption) {
        return find(activity.getWindow().getDecorView(), caption);
    }

    /**
     * Same depth-first search by caption as in SocialScriptsTest: first match in child order, or
     * null.
     */
    private static Button find(View view, String caption) {
        if (view instanceof Button && caption.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), caption);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
