/*
 * Shows the distinct values of one category field from a local feed as a list, and turns a tap
 * into a query filter on that feed. The list base class drives loading: refreshResults fetches the
 * category values into mItems, getListAdapter wraps them, and isEmptyList decides whether the
 * empty-result text and font are shown.
 */
package com.veltavo.health.controllers.blocks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.CategoryListBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ESListAdapter;
import com.veltavo.health.views.ESListBaseAdapter;

import java.util.ArrayList;

public class CategoryListController extends AbstractListController {
	
	private CategoryListBlock mBlock;
	private ArrayList<String> mItems;
	
	public CategoryListController(Block block) {
		super(block);
		mBlock = (CategoryListBlock)block;
	}

	public Class getBlockClass() {
		return CategoryListBlock.class;
	}
	
	@Override
	protected ListView getListView() {
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		return listView;
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Reads the tapped row's text from the first child of its LinearLayout, so the row
			// layout must keep the label in that position.
			LinearLayout parentView = (LinearLayout)view;
			TextView  textView = (TextView)(parentView.getChildAt(0));
			String criteria = textView.getText().toString();

			LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
			// Existing filters are cleared so that only this category match applies. The value
			// goes through Util.sqlEncode inside single quotes before the block handles the tap.
			queryMgr.clearQueryFilters();
			queryMgr.addQueryFilterWithPath(mBlock.getCategory(), " = '" + Util.sqlEncode(criteria) + "'");
			mBlock.handleEvent(mContext, "tap", view);
		}
	};

	@Override
	public void refreshView() {
	}

	@Override
	protected ListAdapter getListAdapter() {
		return new ESListBaseAdapter(mContext, mBlock, mItems);
	}

	@Override
	protected void refreshAdapter(ListAdapter listAdapter) {
		((ESListAdapter)listAdapter).notifyDataSetChanged();
	}

	@Override
	protected FontSpec getEmptyResultFontSpec() {
		return mBlock.getEmptyResultFontSpec();
	}

	@Override
	protected String getEmptyResultText() {
		return mBlock.getEmptyResultText();
	}

	@Override
	protected boolean isEmptyList() {
		// Null items, as before refreshResults has run, count as empty just like an empty list.
		return (mItems != null && mItems.size() > 0) ? false : true;
	}	

	@Override
	protected void refreshResults() {
		LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
		// Replaces mItems with a new list taken from the feed's local query manager.
		mItems = queryMgr.getCategoriesWithPath(mBlock.getCategory());
	}
}
