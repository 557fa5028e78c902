/*
 * Handles sound_play by passing the expanded source key to AppResource's shared audio playback,
 * and always reports the script as handled.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;

public class PlaySoundScript extends Script {
	@Override
	public String getType() {
		return "sound_play";
	}
	
	private String getSource() {
		return expandKey("source");
	}
	
	@Override
	public boolean exec(Activity activity, View view) {
		AppResource.getInstance().playAudio(getSource());
		return true;
	}
}
