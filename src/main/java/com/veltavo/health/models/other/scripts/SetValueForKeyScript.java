/*
 * Stores the expanded "value" attribute in DictMgr under the key named by the "key" attribute.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.util.Util;

//<esscript type="dict_add" key="myDictKey" value="apple" />	

public class SetValueForKeyScript extends Script {

   @Override
   public String getType() {
      return "dict_add";
   }

   private String getKey() {
      // Read through getAttribute rather than expandKey, and a missing key becomes the blank
      // string.
      return Util.blankIfNull(getAttribute("key"));
   }

   private String getValue() {
      // No blank default here, so a missing value attribute passes null to setDictValue.
      return expandKey("value");
   }

   @Override
   public boolean exec(Activity activity, View view) {
      DictMgr.getInstance().setDictValue(getKey(), getValue());
      return true;
   }
}
