/*
 * Shows stored locations as a list. refreshResults fills mLocationsList through queryByExample on
 * an empty ESLocation, and the inner adapter reads that list for its labels and rows. A tap writes
 * the chosen location's name, latitude and longitude into DictMgr under keys taken from the block,
 * then fires the block's "tap" event. A long press asks for confirmation, then deletes the
 * location from storage and from the list.
 */
package com.veltavo.health.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltavo.health.R;
import com.veltavo.health.datasource.local.LocalDataObject;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.LocationsListBlock;
import com.veltavo.health.models.other.ESLocation;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.views.ESArrayListAdapter;

import java.util.ArrayList;

public class LocationsListController extends AbstractListController {
	
	/**
	 * Dialog id passed to showDialog for the delete confirmation.
	 */
	private static final int DIALOG_ALERT = 400;
	/**
	 * Shared by the adapter, both click handlers and deleteLocation; null until refreshResults
	 * runs, and null counts as empty.
	 */
	private ArrayList<LocalDataObject> mLocationsList;
	/**
	 * Read once from the block in the constructor; every row uses it.
	 */
	private FontSpec mFontSpec;

	public LocationsListController(Block block) {
		super(block);
		mFontSpec = getBlock().getFontSpec();
	}

	@Override
	public Class getBlockClass() {
		return LocationsListBlock.class;
	}

	@Override
	public LocationsListBlock getBlock() {
		// The block must be a LocationsListBlock, or the cast throws.
		return (LocationsListBlock)block;
	}
	
	@Override
	protected ListView getListView() {
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		return listView;
	}

	@Override
	protected FontSpec getEmptyResultFontSpec() {
		return getBlock().getEmptyResultFontSpec();
	}

	@Override
	protected String getEmptyResultText() {
		return getBlock().getEmptyResultText();
	}

	@Override
	protected ListAdapter getListAdapter() {
		// The adapter reads mLocationsList directly, so refreshAdapter only has to notify it of
		// changes.
		return new LocationsListAdapter();
	}

	@Override
	protected boolean isEmptyList() {
		return mLocationsList == null || mLocationsList.size() == 0;
	}

	@Override
	protected void refreshAdapter(ListAdapter adapter) {
		LocationsListAdapter listAdapter = (LocationsListAdapter)adapter;
		listAdapter.notifyDataSetChanged();		
	}

	@Override
	protected void refreshResults() {
		// Replaces the list object; the adapter sees the new list through getList.
		ESLocation location = new ESLocation();
		mLocationsList = location.queryByExample();
	}
	
	/**
	 * Serves rows straight from mLocationsList, using the block's disclosure indicator settings
	 * and the cached font spec.
	 */
	private class LocationsListAdapter extends ESArrayListAdapter {
		
		public LocationsListAdapter() {
			super(mContext);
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
			// The row position is used as the list index, so rows and list entries must stay in
			// the same order.
			ESLocation location = (ESLocation)mLocationsList.get(position);
			return location.getName();
		}

		@Override
		protected ArrayList getList() {
			return mLocationsList;
		}

		@Override
		protected boolean hasDisclosureIndicators() {
			return getBlock().hasDisclosureIndicators();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The three dictionary values are written before the tap event fires, so they are
			// already set when it is handled.
			ESLocation location = (ESLocation)mLocationsList.get(position);
			LocationsListBlock block = getBlock();
			DictMgr dictMgr = DictMgr.getInstance();
			dictMgr.setDictValue(block.getNameKey(), location.getName());
			dictMgr.setDictValue(block.getLatitudeKey(), location.getLatitude());
			dictMgr.setDictValue(block.getLongitudeKey(), location.getLongitude());
			block.handleEvent(mContext, "tap", v);	
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The position is captured for the OK handler. Returning true consumes the long press,
			// so no ordinary click follows.
			AlertDialog alert = new AlertDialog.Builder(mContext)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.alert_title_delete)
			.setMessage(R.string.alert_message_delete_from_list)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteLocation(position);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//we only want to dismiss the dialog
					dialog.cancel();
				}
			})
			.create();
			showDialog(mContext, DIALOG_ALERT, alert);
			return true;
		}
	};	
	protected void deleteLocation(int position) {
		// Deletes the stored record first, then removes the same index from the list and redraws
		// the rows; a null entry skips all three steps.
		ESLocation location = (ESLocation)mLocationsList.get(position);
		if (location != null) {
			location.delete();
			mLocationsList.remove(position);
			LocationsListAdapter adapter = (LocationsListAdapter)mListView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}
}
