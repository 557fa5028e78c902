/*
 * Logs a share and then opens a system chooser for a text/plain ACTION_SEND built from the
 * expanded subject and body. The chooser title comes from "title", or "Share via" when that
 * attribute is missing. It uses startActivity, so no request code is involved and no result comes
 * back.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.reporting.ReportingMgr;
import com.veltavo.health.util.Util;

//<esscript type="share" subject="Sharing..." body="Stop the press" title="Cheese"/> 

public class ShareScript extends Script {
   @Override
   public String getType() {
      return "share";
   }

   @Override
   public boolean exec(Activity activity, View view) {
      // Logged before the chooser appears, with result Unknown, whether or not the user goes on to
      // share.
      TrackingMgr.getInstance().logShare("share", getReportingValue(), ReportingMgr.ReportingLogResult.Unknown);

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
      shareIntent.putExtra(Intent.EXTRA_TEXT, getBody());
      activity.startActivity(Intent.createChooser(shareIntent, getChooserTitle()));
      return true;
   }

   private String getChooserTitle() {
      String title = expandKey("title");
      // Only a null title gets the default; an empty string is kept as the title.
      if (null == title)
         title = "Share via"; //default value
      return title;
   }

   private String getSubject() {
      return Util.blankIfNull(expandKey("subject"));
   }

   private String getBody() {
      return Util.blankIfNull(expandKey("body"));
   }
}
