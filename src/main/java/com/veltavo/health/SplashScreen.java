/*
 * Runs app startup on a worker thread and turns the codes it posts into UI on the main looper:
 * progress text in a busy view, the position of that view, the splash ad, failure alerts and
 * finally the launch. The worker only sends messages, and all view work happens in mHandler, which
 * is bound to the main looper for that reason. A position message (51) only moves the busy view if
 * it comes before the first progress message (0), because the view is built once and afterwards
 * only its text changes. Alert buttons pass continuation tags back to AppResource on a new thread.
 */
package com.veltavo.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rhythmnewmedia.android.ad.AdManager;
import com.rhythmnewmedia.android.ad.AdView;
import com.veltavo.health.datasource.local.LocalDataSource;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.BitmapUtil;

/**
 * Shows the splash while AppResource.startApp parses, installs and updates off the UI thread,
 * reports its progress and failures, and on launch (message 9) fires the App's "launch" event,
 * which opens the first view.
 */
public class SplashScreen extends Activity {

	private static final String CLASSTAG = SplashScreen.class.getSimpleName();

	/**
	 * Where the busy view goes, by the App's updateNoticePosition: 0 (the default) center, 1 top,
	 * 2 bottom.
	 */
	private static final int[] LOADING_CONTAINERS = { R.id.loading_center, R.id.loading_top, R.id.loading_bottom };

	/**
	 * Read only when the busy view is first built.
	 */
	private int mLoadingContainerId = R.id.loading_center;
	private View mLoadingView;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
				case 0:
					showBusyView(data.getString("title"), data.getString("msg"));
					break;
				case 51:
					int position = data.getInt("updateNoticePosition");
					// A position outside 0 to 2 leaves the current container.
					if (position >= 0 && position < LOADING_CONTAINERS.length) {
						mLoadingContainerId = LOADING_CONTAINERS[position];
					}
					break;
				case 50:
					AdManager.setAppId(data.getString("appId"));
					View adView = findViewById(R.id.adview_rhythm_splash);
					// The ad is shown and refreshed only when the layout's view really is an
					// AdView.
					if (adView instanceof AdView) {
						adView.setVisibility(View.VISIBLE);
						((AdView) adView).refreshAd();
					}
					break;
				case 81:
					showAlert(R.string.required_download_failed_message, 81);
					break;
				case 82:
					// The message depends on whether a local data source's SQL update ran out of
					// space; tag 0 makes OK close the app.
					showAlert(isSqlOutOfSpace() ? R.string.sql_update_out_of_space
							: R.string.required_download_out_of_space, 0);
					break;
				case 83:
					showAlert(R.string.no_network_failed_message, 0);
					break;
				case 8:
					showAlert(R.string.required_update_failed_message, 8);
					break;
				case 7:
					showAlert(R.string.sql_update_failed_message, 7);
					break;
				case 9:
					if (!AppResource.getInstance().getApp().handleEvent(SplashScreen.this, "launch", null)) {
						LogMgr.error(CLASSTAG, "The application has no launch event.");
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_layout);

		// A restart parses the definition again into a new App.
		AppResource.getInstance().resetApp();
		// startApp parses and downloads, so it runs off the UI thread; any exception it throws is
		// only logged.
		new Thread(new Runnable() {
			public void run() {
				try {
					AppResource.getInstance().startApp(mHandler);
				} catch (Exception e) {
					LogMgr.error(CLASSTAG, e);
				}
			}
		}).start();
	}

	private void showBusyView(String title, String msg) {
		// Built once in the container chosen so far; later calls only replace the text, which
		// shows title and msg on two lines.
		if (mLoadingView == null) {
			ViewGroup container = (ViewGroup) findViewById(mLoadingContainerId);
			mLoadingView = LayoutInflater.from(this).inflate(R.layout.splash_screen_loading, container, false);
			container.addView(mLoadingView);
			AnimationDrawable animation = BitmapUtil.getDefaultLoadingImage(this);
			((ImageView) mLoadingView.findViewById(R.id.splash_loading_img)).setImageDrawable(animation);
			animation.start();
		}
		((TextView) mLoadingView.findViewById(R.id.splash_loading_msg)).setText(title + "\n" + msg);
	}

	/**
	 * OK hands a continuation tag (81 retries the downloads, 7 and 8 launch anyway) back to
	 * AppResource off the UI thread; without one, and on Cancel, the app closes.
	 */
	private void showAlert(int messageId, final int tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Tag 0 marks an alert with nothing to continue, so OK closes the app.
						if (tag == 0) {
							finish();
						} else {
							// The continuation can start downloads or the launch, so it leaves the
							// UI thread.
							new Thread(new Runnable() {
								public void run() {
									AppResource.getInstance().alertViewDelegate(tag);
								}
							}).start();
						}
					}
				});
		// Only the download failure offers Cancel; every alert is non-cancelable, so a button must
		// be pressed.
		if (tag == 81) {
			builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		builder.show();
	}

	private boolean isSqlOutOfSpace() {
		// True when any local data source reports OUTOFSPACE for its SQL update.
		for (LocalDataSource dataSource : AppResource.getLocalDataSources()) {
			if (dataSource.getSqlUpdateStatus() == LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE) {
				return true;
			}
		}
		return false;
	}
}
