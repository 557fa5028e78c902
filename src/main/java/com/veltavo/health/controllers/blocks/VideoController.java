/*
 * Puts the block's video in place with its controls. getViewLayout builds the VideoControls, wires
 * the image buttons, the quality toggle and the completion and error listeners, and makes the
 * block the back block. refreshView then starts playback from the beginning. Both refreshView and
 * the toggle go through play, which reads the video url from the block each time. play uses
 * mControls, so getViewLayout must run before any refresh.
 */
package com.veltavo.health.controllers.blocks;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.VideoBlock;
import com.veltavo.health.reporting.ReportingMgr;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.views.VideoControls;

/**
 * Plays a video or video2 block in its place with the block's controls, its left and right
 * buttons ("tapLeft", "tapRight") and, when it has both urls, the hq and lq toggle. The end of the
 * video fires "done". The block is the view's back block: the back key cancels the video.
 */
public class VideoController extends BlockViewController {

	/**
	 * Set once in getViewLayout; play reads its VideoView from here.
	 */
	private VideoControls mControls;

	public VideoController(Block block) {
		super(block);
	}

	@Override
	protected View getViewLayout(final AppViewControllerActivity context) {
		final VideoBlock block = (VideoBlock) this.block;
		mControls = new VideoControls(context, block.showControlsAll());
		final View layout = mControls.getLayout();
		// A button whose image does not load stays as the layout defines it and gets no click
		// handler.
		setButton(layout, R.id.leftimage, block.getLeftButtonImage(), "tapLeft");
		setButton(layout, R.id.rightimage, block.getRightButtonImage(), "tapRight");
		final VideoView video = mControls.getVideo();
		if (block.shouldDisplayToggleVideoQualityButton()) {
			mControls.showQualityToggle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restarts the block's url at the current position, so after the toggle a
					// video at 42000 ms resumes near 42000 ms rather than at the start.
					play(video.getCurrentPosition());
				}
			});
		}
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The success is logged before "done" fires, so it is recorded even if the event
				// leads to another view.
				TrackingMgr.getInstance().logVideo(block.getVideoUrl(), block.getReportingValue(), ReportingMgr.VIDEO_SUCCESS);
				block.handleEvent(context, "done", video);
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				TrackingMgr.getInstance().logVideo(block.getVideoUrl(), block.getReportingValue(), ReportingMgr.VIDEO_FAILURE);
				new AlertDialog.Builder(context).setTitle(R.string.media_error_title)
						.setMessage(R.string.media_error_msg).setPositiveButton(android.R.string.ok, null).show();
				// Returning true marks the error as handled. VideoView then shows no dialog of its
				// own, and the completion listener does not run, so no success is logged and
				// "done" is not fired after a failure.
				return true;
			}
		});
		context.setBackBlock(block);
		return layout;
	}

	private void setButton(View layout, int id, String image, final String event) {
		// A null image path skips the lookup.
		Bitmap bitmap = image != null ? AppImage.getImageWithPath(image) : null;
		if (bitmap != null) {
			ImageButton button = (ImageButton) layout.findViewById(id);
			button.setImageBitmap(bitmap);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					block.handleEvent(mContext, event, v);
				}
			});
		}
	}

	/** Plays the block's url for the current quality from the position (ms). */
	private void play(int position) {
		VideoView video = mControls.getVideo();
		video.setVideoURI(Uri.parse(((VideoBlock) block).getVideoUrl()));
		// A position of 0 skips the seek, so playback starts from the beginning.
		if (position > 0) {
			video.seekTo(position);
		}
		video.start();
	}

	@Override
	public void refreshView() {
		// Every refresh reloads the url and plays from the start.
		play(0);
	}
}
