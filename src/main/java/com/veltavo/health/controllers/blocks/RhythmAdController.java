/*
 * Shows an ad view for an ad block once the ad SDK reports an ad as ready. getViewLayout returns
 * null when the block has no app ID or an invalid ad type; otherwise it inflates the layout, wires
 * the status listener and sets the type, and it must run before refreshView, which uses mAdView.
 * refreshView hides the ad and requests a new one. A ready ad shows both the layout and the ad
 * view, while a load error or an empty result calls handleAdFailed.
 */
package com.veltavo.health.controllers.blocks;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.RhythmAdBlock;
import com.rhythmnewmedia.android.ad.AdManager;
import com.rhythmnewmedia.android.ad.AdView;

public class RhythmAdController extends BlockViewController {
    private AppViewControllerActivity mContext;
    private AdView                    mAdView;
    private RelativeLayout            mLayout;

    private AdManager.AdStatusListener adListener = new AdManager.AdStatusListener(){
        @Override
        public void onAdClick (AdView ad) {}
        @Override
        public void onAdReady (AdView ad) {
            // Both views are made visible, undoing whichever one refreshView hid.
            mLayout.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAdReceived (AdView ad) {}
        @Override
        public void onLoadError (AdView ad, int errorCode) {
            handleAdFailed();
        }
        @Override
        public void onNoAdAvailable (AdView ad) {
            handleAdFailed();
        }
    };  

    public RhythmAdController(Block block)
    {
        super(block);
    }

    @Override
    public Class getBlockClass()
    {
        return RhythmAdBlock.class;
    }

    @Override
    public RhythmAdBlock getBlock()
    {
        return (RhythmAdBlock) block;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context)
    {
        mContext = context;
        // get the block
        RhythmAdBlock block = getBlock();

        // fetch the AppId
        String appAdId = block.getAppId();

        int adType = block.getAdType();
        // A null layout means this block draws nothing.
        if ( (appAdId == null) || (adType == RhythmAdBlock.INVALID_AD) ) {
            return null;
        }

        // store our app ID
        AdManager.setAppId(appAdId);

        // inflate the ad layout
        mLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.rhythm_ad_layout, null);        

        // apply the block background
        setLayoutBackground(context, mLayout, block);

        // get the view        
        mAdView = (AdView) mLayout.findViewById(R.id.adview_rhythm);

        // enable test mode for ad-hoc builds that request test ads
        boolean isAdhocVersion = AppResource.getInstance().isAdHocBuild();
        boolean isAdhocTestMode = AppResource.getInstance().getApp().isRequestTestAds();
        // Test ads are requested only when the build is ad-hoc and the app also asks for test ads.
        if (isAdhocVersion && isAdhocTestMode) {
            mAdView.setTestMode(true);
        }

        // set the status listener
        mAdView.setAdStatusListener(adListener);

        // set the type
        mAdView.setAdType(adType);

        // finally, return our layout
        return mLayout;
    }

    @Override
    public void refreshView() {
        // hide the ad; shown only when successful!
        if (this.getBlock().isInterstitial()) {
            // An interstitial hides only the ad view, while a banner hides its whole layout so it
            // takes no space until an ad is ready.
            mAdView.setVisibility(View.GONE);
        } else {
            mLayout.setVisibility(View.GONE);
        }

        // refresh the ad
        mAdView.refreshAd();
    }

    /**
     * An interstitial that fails also fires "close" on the block; a banner just stays hidden.
     */
    public void handleAdFailed(){
        // interstitial: hide the ad and close; banner: hide the layout
        RhythmAdBlock block = this.getBlock();
        if (block.isInterstitial()) {
            mAdView.setVisibility(View.GONE);
            block.handleEvent(mContext, "close", null);
        } else {
            mLayout.setVisibility(View.GONE);
        }
    }
}
