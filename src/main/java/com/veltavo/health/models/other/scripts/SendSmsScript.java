/*
 * Opens a messaging app prefilled with the expanded "message" and "number" attributes, started
 * with SEND_SMS_RESULT, then logs the share with result Unknown; both values are blank when their
 * attribute is missing.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.reporting.ReportingMgr;
import com.veltavo.health.util.Util;

//<esscript type="sms" message="Hello world" number="{number}" />

public class SendSmsScript extends Script {
   @Override
   public String getType() {
      return "sms";
   }

   @Override
   public boolean exec(Activity activity, View view) {

     Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms://"));
     sendIntent.putExtra("sms_body", getMessage()); 
     sendIntent.putExtra("address", getNumber());
     // Intent.setType clears the data URI set in the constructor, so the intent is matched by this
     // type and carries the text and number only as the sms_body and address extras.
     sendIntent.setType("vnd.android-dir/mms-sms");
     activity.startActivityForResult(sendIntent, SEND_SMS_RESULT);

      TrackingMgr.getInstance().logShare("sms", getReportingValue(), ReportingMgr.ReportingLogResult.Unknown);
      return true;
   }

   //Private Methods

   private String getNumber() {
      return Util.blankIfNull(expandKey("number"));
   }

   private String getMessage() {
      return Util.blankIfNull(expandKey("message"));
   }
}
