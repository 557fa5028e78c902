/*
 * Stacks the child blocks named by the panel's settings vertically, inside a ScrollView when the
 * block is scrollable. initSettingsData turns each setting's block ID into a controller and
 * records its height and ID in lists kept in step with the map's order, and
 * addSubControllerToLayout adds each child's view with that height. refreshView skips the first
 * call after a build, then rebuilds when the block IDs or their count change and otherwise
 * refreshes each child. The two lookup methods pass the children's own sub-controllers up to the
 * caller.
 */
package com.veltavo.health.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.VerticalPanelBlock;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.models.other.settings.VerticalPanelSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VerticalPanelController extends BlockViewController {

	private LinearLayout layout;
	private VerticalPanelBlock mBlock;
	/**
	 * Insertion order is kept so that values() lines up index by index with mHeights.
	 */
	Map<String, BlockViewController> mBlockControllersByBlockId = new LinkedHashMap<String, BlockViewController>();
	private List<Integer> mHeights = new ArrayList<Integer>();
	private List<String> mCurrentBlockIds = new ArrayList<String>();
	/**
	 * True just after a build, so the first refreshView does not redo the work getViewLayout has
	 * just done.
	 */
	private boolean isFirst;

	public VerticalPanelController(Block block) {
		super(block);
		mBlock = (VerticalPanelBlock) block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {

		// A second build starts again, as initSettingsData only appends.
		mBlockControllersByBlockId.clear();
		mCurrentBlockIds.clear();
		mHeights.clear();
		initSettingsData(mBlock.getSettings());

		// No view at all when no setting resolved to a controller.
		if (mBlockControllersByBlockId.size() == 0) {
			return null;
		}
		ScrollView scrollView = null;
		isFirst = true;
		this.layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// When scrolling, the background goes on the ScrollView, because that is the view
		// returned.
		if (mBlock.isScrollable()) {
			scrollView = new ScrollView(context);
			scrollView.addView(layout);
		}
		addSubControllerToLayout();
		if (scrollView != null) {
			setLayoutBackground(context, scrollView, mBlock);
			return scrollView;
		} else {
			setLayoutBackground(context, layout, mBlock);
			return layout;
		}
	}

	@Override
	public void refreshView() {

		// order change should also make re-load
		if (!isFirst) {
			boolean isSame = true;
			List<Setting> settings = mBlock.getSettings();
			// mHeights counts only settings that got a controller, so a panel with an unresolved
			// block differs in size and is rebuilt on every refresh.
			if (settings.size() == mHeights.size()) {
				int index = 0;
				for (Setting setting : settings) {
					String blockId = ((VerticalPanelSetting) setting).getBlock();
					// Compared by position: settings A,B against recorded B,A count as changed and
					// cause a rebuild.
					if (!mCurrentBlockIds.get(index++).equals(blockId)) {
						isSame = false;
						break;
					}
				}
			} else {
				// another number of blocks
				isSame = false;
			}

			if (!isSame) {
				mBlockControllersByBlockId.clear();
				mCurrentBlockIds.clear();
				mHeights.clear();
				initSettingsData(settings);
				addSubControllerToLayout();
			} else {
				// sub views refresh
				for (BlockViewController blockController : mBlockControllersByBlockId.values()) {
					blockController.refresh();
				}
			}
		} else {
			isFirst = false;
		}
	}

	@Override
	public ArrayList<BlockViewController> getSubBlockControllers() {
		ArrayList<BlockViewController> subControllers = new ArrayList<BlockViewController>();
		// Collects what each child reports as its sub-controllers, not the children themselves.
		for (BlockViewController controller : mBlockControllersByBlockId.values()) {
			List<BlockViewController> blockSubController = controller.getSubBlockControllers();
			if (blockSubController != null) {
				subControllers.addAll(blockSubController);
			}
		}
		return subControllers;
	}

	@Override
	public HashMap<String, BlockViewController> getBlockControllersByBlockId() {
		HashMap<String, BlockViewController> blockControllersByBlockId = new HashMap<String, BlockViewController>();
		// Direct children go in first, then each child's own map; an ID found at both levels takes
		// the later entry.
		blockControllersByBlockId.putAll(mBlockControllersByBlockId);
		for (BlockViewController controller : mBlockControllersByBlockId.values()) {
			HashMap<String, BlockViewController> subBlockController = controller.getBlockControllersByBlockId();
			if (subBlockController != null) {
				blockControllersByBlockId.putAll(subBlockController);
			}
		}
		return blockControllersByBlockId;
	}

	private void initSettingsData(List<Setting> settings) {
		for (Setting setting : settings) {
			String blockId = ((VerticalPanelSetting) setting).getBlock();
			Block block = AppResource.getInstance().getBlockWithID(blockId);
			BlockViewController blockViewController = BlockViewController.getControllerWithBlock(block);
			if (blockViewController != null) {
				mBlockControllersByBlockId.put(blockId, blockViewController);
				int height = ((VerticalPanelSetting) setting).getHeight();
				// A height of 0 in the setting falls back to the block's own height.
				if (height == 0) {
					height = block.getHeight();
				}
				mHeights.add(height);
				mCurrentBlockIds.add(blockId);
			}
		}
	}

	private void addSubControllerToLayout() {
		layout.removeAllViews();
		int pos = 0;
		for (BlockViewController blockController : mBlockControllersByBlockId.values()) {
			int height = mHeights.get(pos++);
			View view = blockController.getView(mContext);
			// A positive height is a fixed size; any other value is laid out with weight 1, so
			// such children share the space the fixed ones leave.
			if (height > 0) {
				layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
			} else {
				layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height, 1f));
			}
		}
	}

}
