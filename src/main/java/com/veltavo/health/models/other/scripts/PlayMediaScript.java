/*
 * Handles media_play by launching the VideoPlayer activity. The expanded source and the reporting
 * value travel as intent extras named "source" and "Reporting Value".
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veltavo.health.VideoPlayer;

public class PlayMediaScript extends Script {
	@Override
	public String getType() {
		return "media_play";
	}
	
	private String getSource() {
		return expandKey("source");
	}
	
	@Override
	public boolean exec(Activity activity, View view) {
		Intent intent = new Intent(activity, VideoPlayer.class);
		intent.putExtra("source", getSource());
		intent.putExtra("Reporting Value", getReportingValue());
		activity.startActivity(intent);
		return true;
	}
}
