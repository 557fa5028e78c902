/*
 * Finds the block whose id is the expanded "block" attribute and shows it with an
 * ActionSheetController or a DialogController, depending on its exact class; a block of any other
 * class shows nothing.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.controllers.other.ActionSheetController;
import com.veltavo.health.controllers.other.DialogController;
import com.veltavo.health.models.blocks.ActionSheetBlock;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.DialogBlock;

//<esscript type="action_sheet"	block="action1" /> 		 	<!-- id of an ActionSheet block -->

public class ShowActionSheetScript extends Script {
   @Override
   public String getType() {
      return "action_sheet";
   }

   @Override
   public boolean exec(Activity activity, View view) {
      Block block = getBlock();

      // getClass().equals matches exact classes only, so subclasses of either block type fall
      // through; a null block throws NullPointerException here.
      if (block.getClass().equals(ActionSheetBlock.class)) {
         ActionSheetController controller = new ActionSheetController((ActionSheetBlock) block);
         controller.showActionSheet(activity);
      } else if (block.getClass().equals(DialogBlock.class)) {
         DialogController controller = new DialogController((DialogBlock) block);
         controller.showDialog(activity);

      }
      return true;
   }

   private Block getBlock() {
      // The expanded attribute value is passed straight to getBlockWithID as the block id.
      return AppResource.getInstance().getBlockWithID(expandKey("block"));
   }
}
