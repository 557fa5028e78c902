/*
 * Turns storage broadcasts into the mounted flag on AppResource. Mounted sets it true and eject
 * sets it false; any other action delivered here leaves it as it was.
 */
package com.veltavo.health.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltavo.health.AppResource;

/**
 * Records on AppResource whether the SD card is mounted, from the media mounted and eject
 * broadcasts.
 */
public class SDCardBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
		{
			AppResource.getInstance().setIsSDCardMounted(true);
		}
		else if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction()))
		{
			AppResource.getInstance().setIsSDCardMounted(false);
		}
	}
}
