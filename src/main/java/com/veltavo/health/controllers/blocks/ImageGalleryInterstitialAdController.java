/*
 * Puts the image gallery's layout in a FrameLayout with a full-size ad view above it, hidden until
 * displayAd shows it and hidden again by a tap on it. displayInterstitialAd decides from the page
 * counter mAdCounter and the block's ad frequency whether an ad is due.
 */
package com.veltavo.health.controllers.blocks;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;

/**
 * Image gallery that shows an interstitial ad over the pages every adFrequency page moves. The ad
 * networks are not built in: the ad is a plain placeholder, which a tap closes.
 */
public class ImageGalleryInterstitialAdController extends ImageGalleryController {
	protected View mAdView;

	public ImageGalleryInterstitialAdController(Block block) {
		super(block);
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		FrameLayout layout = new FrameLayout(context);
		// The gallery is added first, so the ad added after it lies on top of it.
		layout.addView(super.getViewLayout(context));
		mAdView = getAdView(context);
		mAdView.setVisibility(View.GONE);
		mAdView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAdView.setVisibility(View.GONE);
			}
		});
		layout.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	protected View getAdView(Context context) {
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.DKGRAY);
		placeholder.setBackgroundColor(Color.LTGRAY);
		return placeholder;
	}

	/** mAdCounter counts the pages shown since the refresh, from 1. */
	@Override
	protected boolean displayInterstitialAd() {
		int frequency = getBlock().getAdFrequency();
		// A frequency of 0 or less never shows an ad; with 3, pages 3, 6 and 9 show one.
		return frequency > 0 && mAdCounter % frequency == 0;
	}

	@Override
	protected void displayAd() {
		mAdView.setVisibility(View.VISIBLE);
	}
}
