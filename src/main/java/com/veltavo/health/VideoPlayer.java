/*
 * Plays one video in a VideoControls layout and records how the playback ended. mResult starts as
 * cancel and changes to success on completion or to failure on a player error. onPause logs it
 * only while the activity is finishing, so back, completion and error each report a single
 * outcome.
 */
package com.veltavo.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.reporting.ReportingMgr;
import com.veltavo.health.views.VideoControls;

/**
 * Plays the "source" extra full screen with the app's video controls (PlayMediaScript); the hq and
 * lq toggle sets vidquality, which the video blocks play by. When it closes, the playback is
 * logged with the "Reporting Value" extra as success, failure or cancel.
 */
public class VideoPlayer extends Activity {
	private String mSource;
	private String mReportingValue;
	private String mResult = ReportingMgr.VIDEO_CANCEL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSource = getIntent().getStringExtra("source");
		mReportingValue = getIntent().getStringExtra("Reporting Value");

		VideoControls controls = new VideoControls(this, true);
		controls.showQualityToggle(null);
		VideoView videoView = controls.getVideo();
		setContentView(controls.getLayout());
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mResult = ReportingMgr.VIDEO_SUCCESS;
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mResult = ReportingMgr.VIDEO_FAILURE;
				new AlertDialog.Builder(VideoPlayer.this)
						.setTitle(R.string.media_error_title)
						.setMessage(R.string.media_error_msg)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setCancelable(false)
						.show();
				// Returning true marks the error as handled, so the player does not also call the
				// completion listener, which would overwrite failure with success.
				return true;
			}
		});
		// A missing source is parsed as an empty string, so null never reaches Uri.parse.
		videoView.setVideoURI(Uri.parse(mSource == null ? "" : mSource));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause also runs when the user only leaves the screen; only the pause of a finishing
		// activity logs.
		if (isFinishing()) {
			TrackingMgr.getInstance().logVideo(mSource, mReportingValue, mResult);
		}
	}
}
