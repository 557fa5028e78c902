package com.veltavo.health.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.veltavo.health.R;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.util.ConnectionChangeReceiver;
import com.veltavo.health.util.Util;

/**
 * A video with its controls (VideoPlayer, VideoController): video_controller_layout holds the
 * video, the playback bar of media_controller, which a tap on the video shows or hides, and the
 * hq and lq toggle, which shows and flips the vidquality key.
 */
public class VideoControls implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {

	private static final int SHOW_TIME = 3000;
	private static final int[] TRANSPORT = { R.id.rew, R.id.pause, R.id.ffwd, R.id.time_current,
			R.id.mediacontroller_progress, R.id.time };

	private final ViewGroup mLayout;
	private final VideoView mVideo;
	private final View mBar;
	private final SeekBar mProgress;
	private View.OnClickListener mQualityListener;
	private long mHideAt;

	public VideoControls(Context context, boolean transport) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mLayout = (ViewGroup) inflater.inflate(R.layout.video_controller_layout, null);
		mVideo = new VideoView(context);
		mLayout.addView(mVideo, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mBar = inflater.inflate(R.layout.media_controller, mLayout, false);
		mLayout.addView(mBar, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		for (int id : TRANSPORT) {
			View view = mBar.findViewById(id);
			view.setVisibility(transport ? View.VISIBLE : View.GONE);
			view.setOnClickListener(this);
		}
		mProgress = (SeekBar) mBar.findViewById(R.id.mediacontroller_progress);
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(this);
		mVideo.setOnClickListener(this);
		mLayout.findViewById(R.id.video_toggle_hq).setOnClickListener(this);
		mLayout.findViewById(R.id.video_toggle_lq).setOnClickListener(this);
		show();
	}

	public View getLayout() {
		return mLayout;
	}

	public VideoView getVideo() {
		return mVideo;
	}

	/** Shows the toggle; a tap flips vidquality and then calls the listener (may be null). */
	public void showQualityToggle(View.OnClickListener listener) {
		mQualityListener = listener;
		showQuality(isHighQuality());
	}

	/** The vidquality key, or without it the connection speed, as VideoBlock reads them. */
	public static boolean isHighQuality() {
		String value = DictMgr.getInstance().getDictValueForKey(DictMgr.VIDEO_QUALITY_KEY);
		return value != null ? Util.getBool(value) : ConnectionChangeReceiver.isHighSpeedConnection();
	}

	private void showQuality(boolean high) {
		mLayout.findViewById(R.id.video_toggle_hq).setVisibility(high ? View.VISIBLE : View.GONE);
		mLayout.findViewById(R.id.video_toggle_lq).setVisibility(high ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == mVideo) {
			if (mBar.getVisibility() == View.VISIBLE) {
				mBar.setVisibility(View.GONE);
				mBar.removeCallbacks(this);
			} else {
				show();
			}
			return;
		}
		if (id == R.id.video_toggle_hq || id == R.id.video_toggle_lq) {
			boolean high = id == R.id.video_toggle_lq;
			DictMgr.getInstance().setDictValue(DictMgr.VIDEO_QUALITY_KEY, high ? "1" : "0");
			showQuality(high);
			if (mQualityListener != null) {
				mQualityListener.onClick(v);
			}
			return;
		}
		if (id == R.id.pause) {
			if (mVideo.isPlaying()) {
				mVideo.pause();
			} else {
				mVideo.start();
			}
		} else if (id == R.id.rew) {
			mVideo.seekTo(Math.max(0, mVideo.getCurrentPosition() - 5000));
		} else if (id == R.id.ffwd) {
			mVideo.seekTo(mVideo.getCurrentPosition() + 15000);
		}
		show();
	}

	/** Shows the bar for SHOW_TIME ms from now and keeps its times and progress current. */
	private void show() {
		mHideAt = System.currentTimeMillis() + SHOW_TIME;
		mBar.setVisibility(View.VISIBLE);
		mBar.removeCallbacks(this);
		run();
	}

	@Override
	public void run() {
		int duration = Math.max(mVideo.getDuration(), 0);
		int position = Math.max(mVideo.getCurrentPosition(), 0);
		((TextView) mBar.findViewById(R.id.time)).setText(formatTime(duration));
		((TextView) mBar.findViewById(R.id.time_current)).setText(formatTime(position));
		mProgress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
		((ImageButton) mBar.findViewById(R.id.pause)).setImageResource(mVideo.isPlaying()
				? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		if (mVideo.isPlaying() && System.currentTimeMillis() >= mHideAt) {
			mBar.setVisibility(View.GONE);
		} else {
			mBar.postDelayed(this, 1000);
		}
	}

	/** For example 75000 gives 1:15, 3675000 gives 1:01:15. */
	private static String formatTime(int ms) {
		int seconds = ms / 1000;
		return seconds >= 3600
				? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			mVideo.seekTo((int) ((long) Math.max(mVideo.getDuration(), 0) * progress / 1000));
			show();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
