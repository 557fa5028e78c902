/*
 * Gallery block on AbstractGalleryBlock that reads its feed from dataSource and carries
 * interstitial ad options (network, frequency, app and publisher ids) plus a layer id for taps; it
 * has no settings class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class ImageGalleryBlock extends AbstractGalleryBlock {
    @Override
    public String getType() {
        return Block.IMAGEGALLERY;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public DataSourcePath getFeed() {
        return new DataSourcePath(expandKey("dataSource"));
    }

    public String getImage() {
        return expandKey("image");
    }

    /**
     * True when the network attribute equals Rhythm ignoring case, so RHYTHM and rhythm also
     * match.
     */
    public boolean isRhythmInterstitialAd() {
        return Util.blankIfNull(expandKey("network")).equalsIgnoreCase("Rhythm");
    }

    public boolean showsInterstitialAds() {
        return Util.getBool(expandKey("showInterstitialAds"));
    }

    /**
     * Ad frequency is the adFrequency attribute converted by Util.zeroIfNotValid.
     */
    public int getAdFrequency() {
        return Util.zeroIfNotValid(expandKey("adFrequency"));
    }

    public String getRhythmAdAppId() {
        return expandKey("appId");
    }

    public String getAdMarvelPublisherId() {
        return Util.blankIfNull(expandKey("adMarvelPublisherId"));
    }

    public String getAdMarvelSiteId() {
        return Util.blankIfNull(expandKey("adMarvelSiteId"));
    }

    /**
     * The tap layer id comes from the onTapLayer key.
     */
    public String getLayerId() {
        return expandKey("onTapLayer");
    }
}
