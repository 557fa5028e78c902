// Stand-in for the Rhythm NewMedia ad view: a plain View that shows nothing and never loads an ad.
package com.rhythmnewmedia.android.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTestMode(boolean testMode) {
	}

	public void setAdStatusListener(AdManager.AdStatusListener listener) {
	}

	public void setAdType(int adType) {
	}

	/** No ad service: nothing is fetched, so the listener never hears of an ad. */
	public void refreshAd() {
	}
}
