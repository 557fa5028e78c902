/*
 * Maps an ad block's adType attribute to a numeric type code and exposes its app id, with a scaled
 * default height of 50 and no setting class.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;

public class RhythmAdBlock extends Block
{
	public static int INVALID_AD = -1234;

	private final static String ADTYPE = "adType";
	private final static String BANNER = "Banner";
	private final static String INTERSTITIAL = "Interstitial";
	public static final String APP_ID = "appId";

	@Override
	public String getType()
	{
		return Block.RHYTHM_AD;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	@Override
	public int getDefaultHeight()
	{
		return AppResource.getInstance().getScaledDimension(50);
	}

	public int getAdType()
	{
		// Interstitial matches in any case and yields 2, while Banner must match exactly and
		// yields 1. Anything else, including a missing value, yields INVALID_AD, so "banner" gives
		// -1234.
		String adType = this.expandKey(ADTYPE);
		if (INTERSTITIAL.equalsIgnoreCase(adType))
		{
			return 2;
		}
		else if (BANNER.equals(adType))
		{
			return 1;
		}

		return INVALID_AD;
	}

	public boolean isInterstitial()
	{
		// Uses the same case-insensitive test as getAdType, so it is true exactly when getAdType
		// returns 2.
		return INTERSTITIAL.equalsIgnoreCase(this.expandKey(ADTYPE));
	}

	public String getAppId()
	{
		return this.expandKey(APP_ID);
	}
}
