/*
 * Lays out several view panels side by side in a horizontal LinearLayout, one for each
 * MultiPanelSetting of the block whose panel id names a known view. getViewLayout clears and
 * rebuilds the panel ids and widths, then adds each panel's layer layout. refreshView skips its
 * first call after a successful build; after that, it either rebuilds when the configured panel
 * ids change or refreshes every existing controller. Queries for sub-controllers and for
 * controllers by block id merge the answers from the AppViewLayer objects created while adding
 * panels.
 */
package com.veltavo.health.controllers.blocks;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.AppViewControllerActivity.AppViewLayer;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.MultiPanelBlock;
import com.veltavo.health.models.other.ESView;
import com.veltavo.health.models.other.settings.MultiPanelSetting;
import com.veltavo.health.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiPanelController extends BlockViewController {

	private static final String TAG = MultiPanelController.class.getSimpleName();
	private MultiPanelBlock mBlock;
	/**
	 * One layer is added for each panel that gets a width, even when its layout comes back null.
	 */
	private List<AppViewLayer> mAppViewLayers = new ArrayList<AppViewLayer>();
	/**
	 * mWidths and mCurrentPanelIds are parallel: the same index describes the same panel, and both
	 * hold only settings whose view exists.
	 */
	private List<Integer> mWidths = new ArrayList<Integer>();
	private List<String> mCurrentPanelIds = new ArrayList<String>();
	private LinearLayout layout;
	/**
	 * Set true by a successful getViewLayout so that the next refreshView does nothing except
	 * clear it.
	 */
	private boolean isFirst;
	
	public MultiPanelController(Block block) {
		super(block);
		mBlock = (MultiPanelBlock)block;
	}

	@Override
	public ArrayList<BlockViewController> getSubBlockControllers() {
		/*
		 * We will need to delegate this function to all layer view controllers.
		 */
		ArrayList<BlockViewController> blockControllers = new ArrayList<BlockViewController>();
		List<BlockViewController> subControllers;
		// Collects each layer's controllers and, for each one, whatever its own
		// getSubBlockControllers returns.
		for (AppViewLayer layer : mAppViewLayers) {
			subControllers = layer.getBlockViewControllers();
			blockControllers.addAll(subControllers);
			/*
			 * Check the layer blocks themselves for nested sub-views.
			 */
			for (BlockViewController controller : subControllers) {
				List<BlockViewController> list = controller.getSubBlockControllers();
				if (list != null) {
					blockControllers.addAll(list);
				}
			}
		}		
		return blockControllers;
	}

	@Override
	public HashMap<String, BlockViewController> getBlockControllersByBlockId() {
		/*
		 * We will need to delegate this function to all layer view controllers. 
		 */
		HashMap<String, BlockViewController> blockControllersByBlockId = new HashMap<String, BlockViewController>();
		// Where two layers report the same block id, the later layer's entry wins.
		for (AppViewLayer layer : mAppViewLayers) {
			blockControllersByBlockId.putAll(layer.getBlockControllersByContainerBlockId());
		}
		return blockControllersByBlockId;
	}
	
	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// Returns null without setting isFirst when no setting names an existing view.
		layout = new LinearLayout(context);
		List<Setting> settings = mBlock.getSettings();
		// A second build starts again, as initSettingsData only appends.
		mAppViewLayers.clear();
		mCurrentPanelIds.clear();
		mWidths.clear();
		initSettingsData(settings);
		if(mCurrentPanelIds.size() == 0) {
			return null;
		}
		isFirst = true;
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		setLayoutBackground(context, layout, mBlock);
		addViewsToLayout();
		return layout;
	}
		
	@Override
	public void refreshView() {
		if (!isFirst) {
			boolean isSameAsPrevious = true;
			List<Setting> settings = mBlock.getSettings();
			// panel ids are only compared when the setting count matches; another count rebuilds
			if(settings.size() == mWidths.size()) {
				// Compares each setting's panel id with the stored id at the same index. A setting
				// whose view was dropped makes the counts differ, so such a block rebuilds on
				// every refresh.
				for (int i = 0; i < settings.size(); i++) {
					Setting setting = settings.get(i);
					String viewId = ((MultiPanelSetting)setting).getPanelId();
					if(!mCurrentPanelIds.get(i).equals(viewId)) {
						isSameAsPrevious = false;
						break;
					}
				}
			} else {
				isSameAsPrevious = false;
			}
			if(!isSameAsPrevious) {
				// A rebuild discards the old layers; addViewsToLayout then removes the old views
				// and adds new ones.
				mAppViewLayers.clear();
				mCurrentPanelIds.clear();
				mWidths.clear();
				initSettingsData(settings);
				addViewsToLayout();
			}
			else {
				for (AppViewLayer layer : mAppViewLayers) {
					for (BlockViewController controller : layer.getBlockViewControllers()) {
						controller.refresh();
					}
				}
			}
		}
		else {
			isFirst = false;
		}
	}

	private void initSettingsData(List<Setting> settings) {
		// Every setting must be a MultiPanelSetting, or the cast throws. A null id is logged but
		// still looked up, and settings without a known view are dropped.
		for (int i = 0; i < settings.size(); i++) {
			Setting setting = settings.get(i);
			MultiPanelSetting msSetting = (MultiPanelSetting)setting;
			String viewId = msSetting.getPanelId();
			if (viewId == null) {
				LogMgr.warn(TAG, String.format("View Id doesn't exist %s", viewId));
			}
			ESView view = AppResource.getInstance().getViewWithId(viewId);
			if (view != null) {
				mCurrentPanelIds.add(viewId);
				mWidths.add(msSetting.getWidth());
			}
		}
	}

	private void addViewsToLayout() {		
		layout.removeAllViews();
		// Positive widths are used as given; zero-width panels share the rest of the screen width.
		// For example, on a 1001 pixel screen with widths 300, 0, 0, the default width is 350 with
		// 1 pixel left over, so the last zero-width panel gets 351.
		int width = AppResource.getInstance().getWidth();
		int totalWidth = 0;
		int numOfZeros = 0;
		int extraSpace = 0;
		for (Integer curWidth : mWidths) {
			if (curWidth > 0)
				totalWidth += curWidth;
			else 
				numOfZeros ++;
		}
		int defaultWidth = 0; 
		
		// panels without a width share the remaining screen width
		if (numOfZeros > 0 && width > totalWidth) {
			defaultWidth = (width - totalWidth)/numOfZeros;
			extraSpace = (width - totalWidth)%numOfZeros;
		}
		
		View child;
		int i=0;
		for (String viewId : mCurrentPanelIds) {
			int curWidth = mWidths.get(i);
			// When the fixed widths fill the screen, the default width stays 0 and zero-width
			// panels are skipped entirely.
			if (curWidth > 0 || defaultWidth > 0) {
				AppViewControllerActivity.AppViewLayer l = mContext.new AppViewLayer();
				child = mContext.getLayerLayout(l, viewId, false);
				mAppViewLayers.add(l);
				if(child != null) {
					if(curWidth == 0) {
						curWidth = defaultWidth;
						// the last panel without a width takes the leftover pixels
						if(numOfZeros == 1)
							curWidth += extraSpace;
						// The count drops only for panels actually added, so a count of 1 marks
						// the last zero-width panel that receives a layout.
						numOfZeros--;
					}
					
					// Each panel gets its computed width and the height of its content.
					layout.addView(child, new ViewGroup.LayoutParams(curWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			i++;
		}
	}
	
}
