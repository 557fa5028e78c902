/*
 * Keeps at most one MediaPlayer. Each start command releases the current player before building
 * the next, and playback starts only once asynchronous preparation finishes. Completion, error and
 * destruction each release the player and stop the service. Every path returns START_NOT_STICKY,
 * so the system does not restart the service after killing it.
 */
package com.veltavo.health.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.veltavo.health.AppResource;
import com.veltavo.health.managers.LogMgr;

/**
 * The AUDIO_PLAY_SERVICE that AppResource.playAudio starts: plays the "track" extra, a url
 * (http, file, content) or else an asset of the app. A new track replaces the one playing; the
 * service stops when its track ends or fails.
 */
public class AudioPlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String CLASS_TAG = AudioPlayService.class.getSimpleName();

	private MediaPlayer mPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Releasing first stops any track still playing, even when the new intent carries no
		// track.
		release();
		String track = intent != null ? intent.getStringExtra(AppResource.SOUND_TRACK) : null;
		if (TextUtils.isEmpty(track)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mPlayer = new MediaPlayer();
		try {
			// Any text containing a scheme separator goes to the uri data source. A plain path
			// such as sounds/beep.mp3 is opened from the app's assets instead.
			if (track.contains("://")) {
				mPlayer.setDataSource(this, Uri.parse(track));
			} else {
				AssetFileDescriptor fd = getAssets().openFd(track);
				mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			// prepareAsync returns at once, so the start command does not block while a remote url
			// buffers; onPrepared starts playback later.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			LogMgr.warn(CLASS_TAG, e);
			release();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		stopSelf();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogMgr.warn(CLASS_TAG, "Cannot play the track: " + what + "/" + extra);
		release();
		stopSelf();
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
