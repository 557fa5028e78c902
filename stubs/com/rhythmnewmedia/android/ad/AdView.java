// Stand-in for the Rhythm NewMedia ad view: no ad service; a banner shows a plain placeholder, an interstitial has none.
package com.rhythmnewmedia.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private static final int INTERSTITIAL = 2;

	private AdManager.AdStatusListener listener;
	private int adType;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setTestMode(boolean testMode) {
	}

	public void setAdStatusListener(AdManager.AdStatusListener listener) {
		this.listener = listener;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	/**
	 * Answers on the main thread, as an ad request would: the placeholder stands in for a banner;
	 * a full-screen interstitial has no stand-in, so none is available.
	 */
	public void refreshAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (adType == INTERSTITIAL) {
					listener.onNoAdAvailable(AdView.this);
				} else {
					// Every non-interstitial request succeeds; onLoadError and onAdClick never
					// fire from this view.
					listener.onAdReceived(AdView.this);
					listener.onAdReady(AdView.this);
				}
			}
		});
	}
}
