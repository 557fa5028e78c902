/*
 * Exercises the media scripts and blocks, each loaded from its own definition under APPS. A test
 * shows a view and taps a block. It then checks the started player or service, the VideoView
 * shadow's URI and state, control visibility, the dictionary values that events write, and video
 * reports. setUp clears the quality and video keys and registers a reporting manager that records
 * every logVideo call, so a test can compare the exact sequence of reports.
 */
package com.veltavo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.reporting.ReportingMgr;
import com.veltavo.health.services.AudioPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** media_play, the video and video2 blocks and sound_play, each from its app definition. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Folder of the test app definitions; MessagesTest loads its definition from here too.
     */
    static final String APPS = "src/test/resources/apps/";
    /**
     * One entry per logVideo call, formatted "url reportingValue result"; each test instance has
     * its own list.
     */
    private final List<String> mLoggedVideos = new ArrayList<String>();

    @Before
    public void setUp() {
        // With no stored quality the player chooses one itself, which the first test's toggle
        // check relies on.
        DictMgr.getInstance().removeDictValueForKey(DictMgr.VIDEO_QUALITY_KEY);
        DictMgr.getInstance().removeDictValueForKey("video");
        // A manager is added per test; only logVideo is overridden to record anything.
        TrackingMgr.getInstance().addReportingMgr(new ReportingMgr() {
            @Override
            public String getType() {
                return "test";
            }

            @Override
            public void logVideo(String url, String reportingValue, String result) {
                mLoggedVideos.add(url + " " + reportingValue + " " + result);
            }
        });
    }

    @Test
    public void mediaPlayPlaysTheSourceWithItsControls() throws Exception {
        AppViewControllerActivity view = TestApp.show(APPS + "media_play.xml", "100");
        // Block 101 runs media_play, which starts the VideoPlayer activity with the reporting
        // value as an extra.
        view.findViewById(101).performClick();
        Activity player = TestApp.next(view);

        assertTrue(player instanceof VideoPlayer);
        assertEquals("Clip", player.getIntent().getStringExtra("Reporting Value"));
        ShadowVideoView video = shadowOf(TestApp.find(player.getWindow().getDecorView(), VideoView.class));
        assertEquals("http://media.example/clip.mp4", video.getVideoURIString());
        // START shows that playback was requested as soon as the player came up.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // No vidquality key and no wifi: low quality; the toggle switches to high.
        player.findViewById(R.id.video_toggle_lq).performClick();
        // The toggle stores "1" under the quality key and swaps which toggle is visible.
        assertEquals("1", DictMgr.getInstance().getDictValueForKey(DictMgr.VIDEO_QUALITY_KEY));
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_toggle_hq).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.video_toggle_lq).getVisibility());

        // An error sent through the VideoView's listener (what 1, extra 0) raises the media error
        // dialog; its positive button finishes the player.
        video.getOnErrorListener().onError(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.media_error_title), shadowOf(dialog).getTitle().toString());
        assertEquals(player.getString(R.string.media_error_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoBlockPlaysWithItsControlsButtonsAndEvents() throws Exception {
        AppViewControllerActivity list = TestApp.show(APPS + "video.xml", "100");
        // Block 101 opens the video view, which starts on the low URL.
        list.findViewById(101).performClick();
        Activity view = TestApp.next(list);
        ShadowVideoView video = shadowOf(TestApp.find(view.getWindow().getDecorView(), VideoView.class));

        assertEquals("http://media.example/low.mp4", video.getVideoURIString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.pause).getVisibility());
        // The left and right images write "left" and "right" to the video key through the
        // definition's events.
        view.findViewById(R.id.leftimage).performClick();
        assertEquals("left", DictMgr.getInstance().getDictValueForKey("video"));
        view.findViewById(R.id.rightimage).performClick();
        assertEquals("right", DictMgr.getInstance().getDictValueForKey("video"));
        // The toggle reloads the clip from the high URL.
        view.findViewById(R.id.video_toggle_lq).performClick();
        assertEquals("http://media.example/high.mp4", video.getVideoURIString());

        // Completion writes "done" and logs success. The key is then cleared, so the back key is
        // seen writing it again and logging cancel.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("done", DictMgr.getInstance().getDictValueForKey("video"));
        DictMgr.getInstance().removeDictValueForKey("video");
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("done", DictMgr.getInstance().getDictValueForKey("video"));
        // Both reports carry the high URL, the clip that was playing when each ended.
        assertEquals("[http://media.example/high.mp4 Clip success, http://media.example/high.mp4 Clip cancel]",
                mLoggedVideos.toString());
    }

    @Test
    public void video2BlockWithoutControlsShowsOnlyTheVideo() throws Exception {
        // View 300 holds the video2 block with controls off; its VideoView sits in the shown view
        // itself.
        AppViewControllerActivity view = TestApp.show(APPS + "video.xml", "300");
        ShadowVideoView video = shadowOf(TestApp.find(view.getWindow().getDecorView(), VideoView.class));

        assertEquals("http://media.example/high.mp4", video.getVideoURIString());
        // The pause button, the left image and both toggles are GONE, not just hidden.
        assertEquals(View.GONE, view.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.leftimage).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.video_toggle_lq).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.video_toggle_hq).getVisibility());
    }

    @Test
    public void soundPlayStartsTheAudioServiceUnlessSoundsAreOff() throws Exception {
        AppViewControllerActivity view = TestApp.show(APPS + "sound_play.xml", "100");
        view.findViewById(101).performClick();
        // The tap starts the service through the application, so the started service is read from
        // the application's shadow.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        assertEquals("com.veltavo.health.services.AUDIO_PLAY_SERVICE", service.getAction());
        assertEquals("http://media.example/chime.mp3", service.getStringExtra("track"));
        // The platform finds the declared service for the intent; it plays the track.
        ResolveInfo resolved = view.getPackageManager().resolveService(service, 0);
        assertEquals(AudioPlayService.class.getName(), resolved.serviceInfo.name);
        // The create listener captures each MediaPlayer the service makes. The registered media
        // info (2000 ms long, no preparation delay) lets the shadow prepare the track.
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(view, Uri.parse("http://media.example/chime.mp3")),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Creates the service from the captured intent and delivers one start command (flags 0,
        // start id 1).
        Robolectric.buildService(AudioPlayService.class, service).create().startCommand(0, 1);
        TestApp.idle();
        // The first player created has reached STARTED, so the service prepared and played the
        // track.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        // commit writes play_sounds=false before the second tap, which then starts no service.
        PreferenceManager.getDefaultSharedPreferences(view).edit().putBoolean("play_sounds", false).commit();
        view.findViewById(101).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
