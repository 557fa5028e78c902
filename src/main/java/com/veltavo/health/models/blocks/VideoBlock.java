/*
 * Reads a video block's source URLs, control mode, side button images and reporting fields, and
 * chooses which URL to play. getVideoUrl picks between the source and the low bitrate URL. It uses
 * the video quality preference stored in DictMgr when one is set, and otherwise the connection
 * speed reported by ConnectionChangeReceiver. The control mode is a single string tested by three
 * predicates.
 */
package com.veltavo.health.models.blocks;

import android.text.TextUtils;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.util.ConnectionChangeReceiver;
import com.veltavo.health.util.Util;

public class VideoBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.VIDEO;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	public String getReportingValue()
	{
		return this.expandKey("reportingValue");
	}

	public String getSource()
	{
		return this.expandKey("source");
	}

	public String getControls()
	{
		return Util.blankIfNull(this.expandKey("controls"));
	}

	public boolean showControlsAll()
	{
		return this.getControls().equals("All");
	}

	public boolean showControlsNone()
	{
		// A missing controls value and None both mean no controls. A value that is not All, None,
		// Volume or empty makes all three predicates false.
		return this.getControls().equals("") || this.getControls().equals("None");
	}

	public boolean showControlsVolume()
	{
		return this.getControls().equals("Volume");
	}

	public String getLeftButtonImage()
	{
		return this.expandKey("leftButtonImage");
	}

	public String getLeftButtonImageCrop()
	{
		return this.expandKey("leftButtonImageCrop");
	}

	public String getLeftButtonImageGravity()
	{
		return this.expandKey("leftButtonImageGravity");
	}

	public String getRightButtonImage()
	{
		return this.expandKey("rightButtonImage");
	}

	public String getRightButtonImageCrop()
	{
		return this.expandKey("rightButtonImageCrop");
	}

	public String getRightButtonImageGravity()
	{
		return this.expandKey("rightButtonImageGravity");
	}

	public boolean usesAkamai()
	{
		return Util.getBool(this.expandKey("akamaiUrlToken"));
	}

	public String getLowBitRateUrl()
	{
		return this.expandKey("lowBitrateUrl");
	}

	public String getLoadingLayer()
	{
		return this.expandKey("loadingLayer");
	}

	public String getRhythmAppId()
	{
		return this.expandKey("rhythmAppId");
	}

	public String getIdentifier()
	{
		return this.expandKey("rhythmIdentifier");
	}

	public String getThumbnail()
	{
		return this.expandKey("rhythmThumbnail");
	}

	public String getVideoName()
	{
		return Util.blankIfNull(this.expandKey("rhythmVideoName"));
	}

	public String getVideoUrl()
	{
		String videoUrl;

		// A stored preference, even one that reads as low quality, takes priority over the
		// connection speed check.
		String videoQuality = DictMgr.getInstance().getDictValueForKey(DictMgr.VIDEO_QUALITY_KEY);
		if (videoQuality != null)
		{
			boolean isHighQualityPref = Util.getBool(videoQuality);
			videoUrl = getSource();

			String lowBitRateUrl = null;
			// The low bitrate URL is looked up only when the preference reads as false or the
			// source is empty. A high preference with a source set returns the source, while a low
			// preference with both URLs set returns the low bitrate URL.
			if (!isHighQualityPref || TextUtils.isEmpty(videoUrl))
			{
				lowBitRateUrl = getLowBitRateUrl();
			}

			// An empty low bitrate URL leaves videoUrl as the source, so a low preference with no
			// low bitrate URL still plays the source.
			if (!TextUtils.isEmpty(lowBitRateUrl))
			{
				videoUrl = lowBitRateUrl;
			}
		}
		else
		{
			videoUrl = getHighLowVidUrl();
		}

		return Util.blankIfNull(videoUrl);
	}

	private String getHighLowVidUrl()
	{
		String videoUrl = getSource();
		// Same rule as the preference branch, with a connection that is not high speed taking the
		// place of a low preference.
		if (TextUtils.isEmpty(videoUrl) || !ConnectionChangeReceiver.isHighSpeedConnection())
		{
			String lbUrl = getLowBitRateUrl();
			if (!TextUtils.isEmpty(lbUrl))
				videoUrl = lbUrl;
		}

		return Util.blankIfNull(videoUrl);
	}

	public boolean shouldDisplayToggleVideoQualityButton()
	{
		// Setting disableHqButton hides the toggle even when both URLs are present.
		boolean disabled = Util.getBool(this.expandKey("disableHqButton"));

		// show button only if hq and lq url are not empty
		return !disabled && !TextUtils.isEmpty(getLowBitRateUrl()) && !TextUtils.isEmpty(getSource());
	}
}
