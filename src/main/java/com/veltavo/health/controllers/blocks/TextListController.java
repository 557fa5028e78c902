/*
 * Shows a TextListBlock's settings as rows of a ListView, each row drawn by an inner adapter from
 * the setting's item text and left and right images, plus the block's font, disclosure indicator
 * and line limit. Tapping a row sends a "tap" event to the setting at that position. The adapter
 * reads mSettingsList from the outer controller, so refreshView reloads the list from the block
 * and only has to notify the adapter. Every entry must be a TextListSetting, since the adapter
 * casts each one.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.TextListBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.models.other.settings.TextListSetting;
import com.veltavo.health.views.ESArrayListAdapter;

import java.util.List;

public class TextListController extends BlockViewController {

	private AppViewControllerActivity mContext;
	private ListView mListView;
	private List<Setting> mSettingsList;
	private FontSpec mFontSpec;

	public TextListController(Block block) {
		super(block);
		mSettingsList = block.getSettings();
		// The font spec is read once here; refreshView does not reload it.
		mFontSpec = getBlock().getFontSpec();
	}

	@Override
	public Class getBlockClass() {
		return TextListBlock.class;
	}

	@Override
	public TextListBlock getBlock() {
		return (TextListBlock) block;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		mListView = new ListView(context);
		mListView.setAdapter(new TextListAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The position indexes mSettingsList directly, the same list the adapter draws
				// rows from.
				mSettingsList.get(position).handleEvent(mContext, "tap",
						v);
			}
		});
		TextListBlock block = getBlock();
		mListView.setDivider(new ColorDrawable(block.getRowSeparatorColor()));
		if (block.getBackgroundImage() != null) {
			// A transparent cache hint keeps scrolling from painting a solid colour over the
			// background image. Without an image, the fill colour serves as the hint.
			mListView.setCacheColorHint(Color.TRANSPARENT);
		} else {
			mListView.setCacheColorHint(block.getFillColor());
		}
		mListView.setDivider(new ColorDrawable(block.getRowSeparatorColor()));
		// Separators are one pixel high.
		mListView.setDividerHeight(1);
		setLayoutBackground(context, mListView, block);
		return mListView;
	}

	@Override
	public void refreshView() {
		// The adapter's getList and getSettings return this field, so after it is replaced,
		// notifyDataSetChanged redraws from the new list.
		mSettingsList = block.getSettings();
		// refreshView may run before getViewLayout has built the list view; then only the settings
		// list is reloaded.
		if (mListView != null) {
			TextListAdapter adapter = (TextListAdapter) mListView.getAdapter();
			adapter.notifyDataSetChanged();
			// Moves the selection back to the first row after any header, so a refreshed list
			// starts at the top.
			mListView.setSelectionAfterHeaderView();
		}
	}

	private class TextListAdapter extends ESArrayListAdapter {

		public TextListAdapter() {
			// The adapter takes mContext, so it must be built after getViewLayout has stored the
			// context, as getViewLayout does.
			super(TextListController.this.mContext, TextListController.this.getBlock());
		}

		@Override
		protected String getDisclosureIndicatorImage() {
			return getBlock().getDisclosureIndicatorImage();
		}

		@Override
		protected FontSpec getFontSpec() {
			return mFontSpec;
		}

		@Override
		protected String getLabelText(int position) {
			// The cast requires each entry to be a TextListSetting.
			return ((TextListSetting) mSettingsList.get(position)).getItem();
		}

		@Override
		protected List getList() {
			return mSettingsList;
		}

		@Override
		protected boolean hasDisclosureIndicators() {
			return getBlock().hasDisclosureIndicators();
		}

		@Override
		protected String getLeftImg(int position) {
			return ((TextListSetting) mSettingsList.get(position))
					.getLeftImage();
		}

		@Override
		protected String getRightImg(int position) {
			return ((TextListSetting) mSettingsList.get(position))
					.getRightImage();
		}

		@Override
		protected List<Setting> getSettings() {
			return mSettingsList;
		}

		@Override
		protected int getMaxLines() {
			return getBlock().getMaxLines();
		}
	}
}
