/*
 * Hosts other blocks inside text-labelled tabs. Each setting names a block ID; when a tab's
 * content is created, the factory builds that block's controller and view and keeps the controller
 * by tab index. refreshView uses that controller to refresh the current tab's block. Once any
 * hosted block allows navigation, each later tab change refreshes the tab being shown. The tab
 * strip is TAB_HEIGHT tall, and the content is padded down by the same amount.
 */
package com.veltavo.health.controllers.blocks;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabWidget;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TabbedContainerBlock;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.models.other.settings.TabbedContainerSetting;

import java.util.HashMap;

public class TabbedContainerController extends BlockViewController {
	/**
	 * Computed once, when the class loads, from the app resource's scaling of 55.
	 */
	private static final int TAB_HEIGHT = AppResource.getInstance().getScaledDimension(55);
	
	private TabHost tabHost;
	private FrameLayout frameLayout;
	private AppViewControllerActivity mContext;
	/**
	 * Turned on by the content factory when a hosted block allows navigation, and never turned
	 * off.
	 */
	private boolean shouldRefresh = false;
	
	public TabbedContainerController(Block block) {
		super(block);
	}
	
	@Override
	public Class<?> getBlockClass() {
		return TabbedContainerBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		this.mContext = context;
		this.tabHost = new TabHost(context);
		this.tabHost.setId(android.R.id.tabhost);
		this.tabHost.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.tabHost.setOnTabChangedListener(new OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				if(shouldRefresh)
					refreshView();	
			}
		});
		
		TabWidget tabWidget = new TabWidget(mContext);
		tabWidget.setId(android.R.id.tabs);
		tabWidget.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, TAB_HEIGHT));
		this.tabHost.addView(tabWidget);
		
		this.frameLayout = new FrameLayout(mContext);
		this.frameLayout.setId(android.R.id.tabcontent);
		// The tab strip and content overlap inside the TabHost, so this top padding makes the
		// content start below the strip.
		this.frameLayout.setPadding(0, TAB_HEIGHT, 0, 0);
		this.frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		this.tabHost.addView(this.frameLayout);
		this.tabHost.setup();
		
		int i = 0;
		for(Setting set : this.block.getSettings()) {
			final TabbedContainerSetting setting = (TabbedContainerSetting)set;
			final TextView textView = new TextView(mContext);
			textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_design));
			textView.setGravity(Gravity.CENTER);
			textView.setText(setting.getLabel());
			textView.setPadding(0, 0, 0, 0);
			textView.setMaxHeight(50);
			textView.setMaxLines(2);
			textView.setTextAppearance(mContext, R.style.Theme_TabbedContainerTextAppearance);
			
			// The tag is the tab's index, which the content factory parses to find the setting.
			this.tabHost.addTab(tabHost.newTabSpec(Integer.toString(i))
									   .setIndicator(textView)
									   .setContent(tabContentFactory));
			
			i++;
		}
		
		this.tabHost.setCurrentTab(0);
	
		FrameLayout layout = new FrameLayout(context);
		setLayoutBackground(context, layout, this.block);
		layout.addView(tabHost);
		return layout;
	}
	
	/**
	 * Maps a tab index to the controller built for it; a tab has an entry only after its content
	 * has been created.
	 */
	private HashMap<Integer, BlockViewController> tabViewControllerMap =
			new HashMap<Integer, BlockViewController>();
	
	private TabContentFactory tabContentFactory = new TabContentFactory() {
		@Override
		public View createTabContent(String tag) {
			int pos = Integer.parseInt(tag);
			TabbedContainerSetting setting = (TabbedContainerSetting)block.getSettings().get(pos);
			// This local block, looked up by the setting's ID, hides the controller's own block
			// field for the rest of the method.
			Block block = AppResource.getInstance().getBlockWithID(setting.getBlockID());
			
			if(block.allowsNavigation())
				shouldRefresh = true;
			
			BlockViewController controller = BlockViewController.getControllerWithBlock(block);
			tabViewControllerMap.put(pos, controller);
			return controller.getView(mContext);
		}
	};
	
	public void refreshView() {
		// Refreshes the current tab's hosted block through its stored controller.
		tabViewControllerMap.get(tabHost.getCurrentTab()).refresh();
	}
}
