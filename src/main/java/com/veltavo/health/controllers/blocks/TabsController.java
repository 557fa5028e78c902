/*
 * Reuses the image tab bar for navigation. A tab change made by the user logs a navigation event
 * with the tab's caption, clears the app history, and fires the setting's "tap" event. When that
 * event returns true, the activity is finished. refreshView selects the block's one-based selected
 * button with the change callback suppressed.
 */
package com.veltavo.health.controllers.blocks;

import android.widget.TabHost;

import com.veltavo.health.AppResource;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TabsBlock;
import com.veltavo.health.models.other.settings.TabSetting;

public class TabsController extends TabBarController {
    public TabsController(Block theBlock) {
        super(theBlock);
    }

    @Override
    public TabsBlock getBlock() {
        return (TabsBlock)this.block;
    }

    @Override
    public Class<?> getBlockClass() {
        return TabsBlock.class;
    }
    
    @Override
    public void refreshView() {
    	TabsBlock block = getBlock();
    	// The selected button is one-based, so button 2 selects tab index 1.
    	int pos = block.getSelectedButton() - 1;
        TabSetting setting = (TabSetting)block.getSettings().get(pos);
        // Set so the onTabChanged fired by setCurrentTab is swallowed rather than treated as a
        // user tap.
        mInitialTabChange = true;
        tabHost.setCurrentTab(pos);
        // Reset in case setCurrentTab fired no callback (pos already current).
        mInitialTabChange = false;
        TrackingMgr.getInstance().logNavigation(setting.getCaption(), pos);
    }

    protected TabHost.OnTabChangeListener getTabChangeListener() {
        if (tabChangeListener == null) {
            tabChangeListener = new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged (String tabId) {
                    if (mInitialTabChange) {
                        mInitialTabChange = false;
                    } else {
                        int tabNum = Integer.parseInt(tabId);

                        TabSetting setting = (TabSetting)getBlock().getSettings().get(tabNum);
                        TrackingMgr.getInstance().logNavigation(setting.getCaption(), tabNum);

                        // History is cleared before the tab's event runs.
                        AppResource.getInstance().clearHistory();
                        
                        boolean shouldFinish = setting.handleEvent(
                                mContext, "tap",
                                tabHost.getCurrentTabView());

                        // The activity is finished only if the event asks for it and finishing has
                        // not already started.
                        if (shouldFinish && !mContext.isFinishing() ) {
                            mContext.finish();
                        }
                    }
                }
            };
        }
        return tabChangeListener;
    }
}
