/*
 * Runs the messaging scripts from messages.xml and others built directly in the test. Each test
 * taps a block or executes a script built from a name/value map on the shown view, then reads the
 * intent it started from the activity shadow. setUp mounts external storage, which the e-mail
 * attachment needs, and pins the default time zone so event dates parse the same on every machine;
 * tearDown restores the zone. The tests that start an activity for a result also send a result
 * back and check the note the script writes under the closed key.
 */
package com.veltavo.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.scripts.Script;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

/** email, sms, call, share and event_add from their app definition, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Reference instant in epoch milliseconds, 16:00 GMT; every event time checked here is derived
     * from it.
     */
    private static final long MAY_1_2024_16H_GMT = 1714579200000L;
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /**
     * Saved before setUp changes it, so tearDown can put it back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private AppViewControllerActivity mView;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A zone four hours behind GMT at the reference instant, so local times are shifted by
        // four hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        mView = TestApp.show(MediaTest.APPS + "messages.xml", "100");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void emailAttachesTheBlockImageAndNotesTheReturn() throws Exception {
        // Block 101 sends its mail through a chooser started for a result.
        IntentForResult started = tap(101);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(1234, started.requestCode);
        assertEquals("Select email application.", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Tea facts", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] { "ann@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attachment file is named from the block's filename attribute, then a dash, a number
        // and ".png".
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getName(), file.getName().matches("Tea Facts\\.png-\\d+\\.png"));
        // readPng waits for the file, because it is written off the test thread.
        assertNotNull(readPng(file));

        // Returning OK for the chooser makes the script write "email" under closed.
        shadowOf(mView).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("email", DictMgr.getInstance().getDictValueForKey("closed"));
    }

    @Test
    public void smsCallAndShareCarryTheirAttributes() {
        IntentForResult sms = tap(102);
        assertEquals(1235, sms.requestCode);
        assertEquals(Intent.ACTION_VIEW, sms.intent.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.intent.getType());
        assertEquals("See you at 6", sms.intent.getStringExtra("sms_body"));
        assertEquals("5550100", sms.intent.getStringExtra("address"));
        // A cancelled result still writes "sms", so the note does not depend on the result code.
        shadowOf(mView).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
        assertEquals("sms", DictMgr.getInstance().getDictValueForKey("closed"));

        // The call block starts ACTION_CALL directly, not for a result.
        mView.findViewById(103).performClick();
        Intent call = shadowOf(mView).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        mView.findViewById(104).performClick();
        Intent chooser = shadowOf(mView).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share wraps a plain-text send in a chooser that carries the title.
        assertEquals("Share tea", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text/plain", share.getType());
        assertEquals("Tea", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Green tea is good", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eventAddFillsTheCalendarEditor() {
        // event_add starts the calendar editor without a chooser.
        mView.findViewById(105).performClick();
        Intent event = shadowOf(mView).getNextStartedActivity();

        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals(MAY_1_2024_16H_GMT, event.getLongExtra("beginTime", 0));
        // 90 * 60000 ms is 90 minutes, so the end lies one duration past the begin.
        assertEquals(MAY_1_2024_16H_GMT + 90 * 60000L, event.getLongExtra("endTime", 0));
        assertFalse(event.getBooleanExtra("allDay", true));
        assertEquals("Tea time", event.getStringExtra("title"));
        assertEquals("Garden", event.getStringExtra("eventLocation"));
        assertEquals("Bring cups", event.getStringExtra("description"));
    }

    @Test
    public void eventAddReadsDatesAsGmtUnlessLocal() throws Exception {
        Intent local = run("event_add", "start_date", "2024-05-01 16:00", "end_date", "2024-05-01 18:00",
                "duration", "90", "local", "1", "date_format", "yyyy-MM-dd HH:mm");
        // 16:00 in New York is 20:00 GMT; an end date wins over a duration.
        assertEquals(MAY_1_2024_16H_GMT + 4 * HOUR, local.getLongExtra("beginTime", 0));
        // The end date gives 18:00 local, which is 22:00 GMT, the reference plus 6 hours; the
        // 90-minute duration is ignored.
        assertEquals(MAY_1_2024_16H_GMT + 6 * HOUR, local.getLongExtra("endTime", 0));

        // A date with no time makes an all-day event with no end. Local midnight is 04:00 GMT, the
        // reference minus 12 hours.
        Intent allDay = run("event_add", "start_date", "01/05/2024", "local", "1", "date_format", "dd/MM/yyyy");
        assertEquals(MAY_1_2024_16H_GMT - 12 * HOUR, allDay.getLongExtra("beginTime", 0));
        assertTrue(allDay.getBooleanExtra("allDay", false));
        assertFalse(allDay.hasExtra("endTime"));

        // Text that does not match the format leaves out both begin and end, even with a duration
        // given, and the event is not all-day.
        Intent unreadable = run("event_add", "start_date", "May 1st", "duration", "30", "date_format", "yyyy-MM-dd");
        assertFalse(unreadable.hasExtra("beginTime"));
        assertFalse(unreadable.hasExtra("endTime"));
        assertFalse(unreadable.getBooleanExtra("allDay", true));
    }

    @Test
    public void emailBodiesAreHtmlOnlyWhenAsked() throws Exception {
        // With html "1" the body is sent as text/html styled text, so the tags are gone and the
        // image appears as its source name.
        Intent html = sent(run("email", "html", "1", "body", "A <b>green</b> <img src='tea.png'/> cup"));
        assertEquals("text/html", html.getType());
        assertEquals("A green tea.png cup", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());

        // Without html the body passes unchanged as message/rfc822; with no recipients there is no
        // EXTRA_EMAIL extra.
        Intent plain = sent(run("email", "body", "A <b>green</b> cup"));
        assertEquals("message/rfc822", plain.getType());
        assertEquals("A <b>green</b> cup", plain.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(plain.hasExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void attachmentFileIsNamedAfterTheFilenameAndNeedsBlockAndStorage() throws Exception {
        // With no filename attribute the file is named "attachment-" plus a number and lives in
        // the card's temp folder.
        Intent named = sent(run("email", "block", "102"));
        File file = new File(((Uri) named.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getName(), file.getName().matches("attachment-\\d+\\.png"));
        assertEquals(AppResource.getTempDirSDCard(), file.getParent());
        assertNotNull(readPng(file));

        // An unknown block id, or storage that is read-only, gives a mail without an attachment.
        assertFalse(sent(run("email", "block", "999")).hasExtra(Intent.EXTRA_STREAM));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(sent(run("email", "block", "102")).hasExtra(Intent.EXTRA_STREAM));
    }

    private IntentForResult tap(int blockId) {
        mView.findViewById(blockId).performClick();
        // The intent started for a result, with its request code; for the e-mail and SMS blocks
        // this is the intent to check.
        return shadowOf(mView).getNextStartedActivityForResult();
    }

    /** Runs a script of the action with the attributes (name, value, ...) on the shown view. */
    private Intent run(String action, String... attributes) throws Exception {
        // Attributes must come as name/value pairs; action goes in first, so a pair with the same
        // name would replace it.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        for (int i = 0; i < attributes.length; i += 2) {
            map.put(attributes[i], attributes[i + 1]);
        }
        // The script is built from the map and executed against the shown view, as a block tap
        // would run it.
        Script.getScriptWithDict(map).exec(mView);
        return shadowOf(mView).getNextStartedActivity();
    }

    private static Intent sent(Intent chooser) {
        // Unwraps the send intent from a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The PNG the e-mail script writes on its own thread, once written (at most 5 s). */
    private static Bitmap readPng(File file) throws InterruptedException {
        Bitmap bitmap = null;
        // Up to 100 tries 50 ms apart, about 5 s in all; a decode error from a half-written file
        // counts as not written yet.
        for (int i = 0; i < 100 && bitmap == null; i++) {
            Thread.sleep(50);
            try {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            } catch (RuntimeException partlyWritten) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
