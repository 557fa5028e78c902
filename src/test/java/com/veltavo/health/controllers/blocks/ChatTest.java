/*
 * Drives view 1 (the comment field) and view 2 (the comment list) of apps/chat.xml. Comments are
 * posted through HttpManager, and each test sets its own event value in the dictionary, which the
 * post URL also carries. The lastComment key is removed before each test because DictMgr keeps
 * values between tests. Tests that show the list call pause at the end to stop its refresh, and
 * await runs the main looper until the list reaches the expected state.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.HttpManager;
import com.veltavo.health.views.ESImageView;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** chatComment and chatDisplay of apps/chat.xml against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String APP = "src/test/resources/apps/chat.xml";

    @Before
    public void forgetTheLastComment() {
        DictMgr.getInstance().removeDictValueForKey("lastComment");
    }

    @Test
    public void aPostedCommentIsListedByTheNextDisplay() throws Exception {
        // A distinct event per test keeps each test's comments apart from the others.
        DictMgr.getInstance().setDictValue("event", "posted");
        AppViewControllerActivity comment = TestApp.show(APP, "1");
        EditText field = TestApp.find(comment.getWindow().getDecorView(), EditText.class);
        // Non-ASCII text and an ampersand check that the comment survives form encoding and
        // display unchanged.
        field.setText("Grüße & welcome");
        // Sending clears the field and keeps the sent text under lastComment.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", field.getText().toString());
        assertEquals("Grüße & welcome", DictMgr.getInstance().getDictValueForKey("lastComment"));

        // Sending also starts the display activity, which next then starts.
        AppViewControllerActivity display = (AppViewControllerActivity) TestApp.next(comment);
        ListView list = TestApp.find(display.getWindow().getDecorView(), ListView.class);
        // One row is expected, since the "posted" event holds only this comment.
        await(() -> list.getChildCount() == 1);
        assertEquals("Ana\nGrüße & welcome", StartApp.visibleText(list));
        ESImageView avatar = TestApp.find(list, ESImageView.class);
        // The avatar loads in the background, so the test waits for its drawable.
        await(() -> avatar.getDrawable() != null);
        pause(display);
    }

    @Test
    public void theDisplayKeepsTheLastMaximumAndFetchesOnlyNewerComments() throws Exception {
        DictMgr.getInstance().setDictValue("event", "busy");
        TestApp.server();
        // Four comments are posted before the list is shown.
        for (String text : new String[] {"one", "two", "three", "four"}) {
            post("busy", text);
        }
        AppViewControllerActivity display = TestApp.show(APP, "2");
        ListView list = TestApp.find(display.getWindow().getDecorView(), ListView.class);
        // The list keeps the newest three, so "one" is dropped and the rows are two, three and
        // four.
        await(() -> list.getChildCount() == 3);
        assertEquals("Bo\ntwo\nBo\nthree\nBo\nfour", StartApp.visibleText(list));
        // A post with an empty avatar value shows no image.
        assertNull(TestApp.find(list, ESImageView.class).getDrawable());

        // A fifth post arrives through the refresh; the list slides to three, four and five and
        // still holds three rows.
        post("busy", "five");
        await(() -> StartApp.visibleText(list).endsWith("five"));
        assertEquals("Bo\nthree\nBo\nfour\nBo\nfive", StartApp.visibleText(list));
        pause(display);
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        DictMgr.getInstance().setDictValue("event", "empty");
        AppViewControllerActivity comment = TestApp.show(APP, "1");
        EditText field = TestApp.find(comment.getWindow().getDecorView(), EditText.class);
        // A newline-only text counts as empty.
        field.setText("\n");
        // The Enter key is still consumed, although nothing is sent, no activity starts and the
        // text stays.
        assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        TestApp.idle();
        assertNull(shadowOf(comment).getNextStartedActivity());
        assertNull(DictMgr.getInstance().getDictValueForKey("lastComment"));
        assertEquals("\n", field.getText().toString());
    }

    /** Posts as a guest "Bo" without an avatar, as chatComment does, and waits for the answer. */
    private static void post(String event, String text) throws Exception {
        // Posts the same form fields as the comment view, to the event's create URL.
        HttpPost post = new HttpPost("https://chat.app.example/comments/create/5/" + event + "/guest.xml");
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("comment", text),
                new BasicNameValuePair("author_name", "Bo"), new BasicNameValuePair("avatar", ""))));
        // Fails the test at once when the server does not answer 200.
        assertEquals(200, HttpManager.execute(post).getStatusLine().getStatusCode());
    }

    /** Stops the display's refresh timer. */
    static void pause(Activity activity) {
        // Drives the activity's onPause through the instrumentation.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" after 15 s. Sleeping before each idle gives background
            // threads time to post.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            TestApp.idle();
        }
    }
}
