/*
 * Supplies the ad view that the interstitial gallery base needs. getAdView builds one Rhythm
 * AdView whose status callbacks show or hide it, and displayAd asks that same view for a new ad.
 */
package com.veltavo.health.controllers.blocks;

import android.content.Context;
import android.view.View;

import com.rhythmnewmedia.android.ad.AdManager;
import com.rhythmnewmedia.android.ad.AdView;
import com.veltavo.health.models.blocks.Block;

/**
 * Image gallery whose interstitial ads come from Rhythm: every adFrequency page moves an
 * interstitial is requested, and shown over the pages once it is ready.
 */
public class ImageGalleryRhythmController extends ImageGalleryInterstitialAdController {
	/** The ad type RhythmAdBlock gives an interstitial. */
	private static final int INTERSTITIAL = 2;

	public ImageGalleryRhythmController(Block block) {
		super(block);
	}

	@Override
	protected View getAdView(Context context) {
		// The app id is set on the shared AdManager every time a view is built, and before the
		// view is created.
		AdManager.setAppId(getBlock().getRhythmAdAppId());
		AdView adView = new AdView(context, null);
		adView.setAdType(INTERSTITIAL);
		adView.setAdStatusListener(new AdManager.AdStatusListener() {
			public void onAdClick(AdView ad) {
			}

			public void onAdReady(AdView ad) {
				// The view becomes visible only once an ad is ready. A received but not yet ready
				// ad changes nothing.
				ad.setVisibility(View.VISIBLE);
			}

			public void onAdReceived(AdView ad) {
			}

			public void onLoadError(AdView ad, int errorCode) {
				// A failed load hides the view so it does not cover the gallery pages.
				ad.setVisibility(View.GONE);
			}

			public void onNoAdAvailable(AdView ad) {
				ad.setVisibility(View.GONE);
			}
		});
		return adView;
	}

	@Override
	protected void displayAd() {
		((AdView) mAdView).refreshAd();
	}
}
