/*
 * Lays out child block controllers side by side in a horizontal LinearLayout, one for each setting
 * of the block. initSettingsData turns each setting's block id into a controller and records its
 * configured width in mWidths. Both are filled in the same order, and addSubControllerToLayout
 * depends on that to pair each child view with its width. refreshView ignores its first call after
 * getViewLayout. Later calls rebuild the children when the set of block ids has changed, and
 * otherwise only refresh each child.
 */
package com.veltavo.health.controllers.blocks;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.HorizontalPanelBlock;
import com.veltavo.health.models.other.settings.HorizontalPanelSetting;
import com.veltavo.health.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HorizontalPanelController extends BlockViewController {

	private HorizontalPanelBlock mBlock;
	/**
	 * A LinkedHashMap keeps insertion order, so the n-th entry matches mWidths.get(n).
	 */
	Map<String,BlockViewController> mBlockControllersByBlockId = new LinkedHashMap<String,BlockViewController>();
	private LinearLayout layout;
	/**
	 * Set by getViewLayout so that the refreshView call following a build does no work.
	 */
	private boolean isFirst;
	private List<Integer> mWidths = new ArrayList<Integer>();

	public HorizontalPanelController(Block block) {
		super(block);
		mBlock = (HorizontalPanelBlock)block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// A second build starts again, as initSettingsData only appends.
		mBlockControllersByBlockId.clear();
		mWidths.clear();
		initSettingsData(mBlock.getSettings());
		// Returns null when no setting produced a controller.
		if (mBlockControllersByBlockId.size() == 0) {
			return null;
		}
		isFirst = true;
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		setLayoutBackground(context, layout, mBlock);
		addSubControllerToLayout();
		return layout;
	}
	
	public void refreshView() {
		if (!isFirst) {
			boolean isSameAsPrevious = true;
			List<Setting> postSettings = mBlock.getSettings();
			// mWidths counts only settings that got a controller, so a setting without a
			// controller changes the count and forces a rebuild. Ids are checked only for
			// membership, so a reordering alone counts as unchanged.
			if (postSettings.size() == mWidths.size()) {
				for (int i = 0; i < postSettings.size(); i ++) {
					Setting setting = postSettings.get(i);
					String blockId = ((HorizontalPanelSetting) setting).getBlock();
					if (!mBlockControllersByBlockId.containsKey(blockId)) {
						isSameAsPrevious = false;
						break;
					}
				}
			} else {
				// another number of blocks
				isSameAsPrevious = false;
			}
			if (!isSameAsPrevious) {
				mBlockControllersByBlockId.clear();
				mWidths.clear();
				initSettingsData(postSettings);
				// Reuses the existing layout, which addSubControllerToLayout empties first.
				addSubControllerToLayout();
			} else {
				for (BlockViewController controller : mBlockControllersByBlockId.values()) {
					controller.refresh();
				}
			}
		} else {
			isFirst = false;
		}
	}

	@Override
	public ArrayList<BlockViewController> getSubBlockControllers() {
		// Holds only the children's own sub-controllers, flattened, not the direct children.
		ArrayList<BlockViewController> resultList = new ArrayList<BlockViewController>();
		for (BlockViewController controller : mBlockControllersByBlockId.values()) {
			List<BlockViewController> tmpList = controller.getSubBlockControllers();
			if (tmpList != null) {
				resultList.addAll(tmpList);
			}
		}
		return resultList;
	}

	@Override
	public HashMap<String,BlockViewController> getBlockControllersByBlockId() {
		HashMap<String,BlockViewController> resultMap = new HashMap<String,BlockViewController>();
		resultMap.putAll(mBlockControllersByBlockId);
		for (BlockViewController controller : mBlockControllersByBlockId.values()) {
			HashMap<String,BlockViewController> tmpMap = controller.getBlockControllersByBlockId();
			if (tmpMap != null) {
				// A nested id equal to a direct child's id replaces that entry in the result.
				resultMap.putAll(tmpMap);
			}
		}
		return resultMap;
	}

	private void initSettingsData(List<Setting> postSettings) {
		for(Setting setting : postSettings) {
			String blockId = ((HorizontalPanelSetting) setting).getBlock(); 		
			Block block = AppResource.getInstance().getBlockWithID(blockId);
			// A block without a controller is skipped, and no width is recorded for it.
			BlockViewController controller = BlockViewController.getControllerWithBlock(block);
			if (controller != null) {
				mBlockControllersByBlockId.put(blockId, controller);
				mWidths.add(((HorizontalPanelSetting) setting).getWidth());
			}
		}
	}
	
	private void addSubControllerToLayout() {
		// Reset previously added view
		layout.removeAllViews();
		
		// Get screen pixel width and total width specified in block configuration file
		int actualScreenWidth = AppResource.getInstance().getWidth();
		int totalScreenWidth = 0;
		int numberOfWildcards = 0;
		int equalShareNumberOfPixels = 0;
		int remainingSpace = 0;
		
		// Positive widths are fixed pixel widths and are summed. Any other value marks a wildcard
		// that shares the leftover screen width.
		for (int i : mWidths) {
			if (i > 0) {	
				totalScreenWidth += i;
			} else {
				numberOfWildcards++;
			}
		}
		// if there is wildcards, calculate equal share of remaining space based on screen width
		if (numberOfWildcards > 0) {
			if (actualScreenWidth > totalScreenWidth) {
				// Example: screen 725 with fixed widths 300 and 100 and two wildcards gives 325 /
				// 2 = 162 each with 1 pixel left over. When the fixed widths fill the screen, the
				// share stays 0.
				equalShareNumberOfPixels = (actualScreenWidth - totalScreenWidth) / numberOfWildcards;
				remainingSpace = (actualScreenWidth - totalScreenWidth) % numberOfWildcards;
			}
		}

		int index = 0;
		// index advances for every controller, even a skipped one, so widths stay aligned.
		for (BlockViewController controller : mBlockControllersByBlockId.values())	{
			int calculatedWidth = mWidths.get(index++);
			// A wildcard gets no view when the share is 0.
			if (calculatedWidth > 0 || equalShareNumberOfPixels > 0) {
				View blockView = controller.getView(mContext);
				if (blockView != null) {
					if (calculatedWidth == 0) {
						calculatedWidth = equalShareNumberOfPixels;
						// the last wildcard also takes the leftover pixels
						if (numberOfWildcards-- == 1) {
							calculatedWidth += remainingSpace;
						}
					}
					layout.addView(blockView, new ViewGroup.LayoutParams(calculatedWidth, ViewGroup.LayoutParams.FILL_PARENT));
				}
			}
		}
	}
}
