/*
 * Lists favorites through the local query manager for the block's feed, instead of the Favorite
 * store. refreshQueryMgr puts the favorites filter on the matching manager, and refreshResults
 * takes that manager's current results into mQueryResults. The adapter draws rows from those
 * results. A tap moves the results cursor to the tapped row and fires "tap". A long press
 * confirms, then deletes the Favorite matching the row's key.
 */
package com.veltavo.health.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltavo.health.AppResource;
import com.veltavo.health.R;
import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.datasource.local.LocalQueryResults;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.FavoriteListBlockOld;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.Favorite;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.views.ESListBaseAdapter;

public class FavoritesListControllerOld extends AbstractListController {
	
	private static final int DIALOG_ALERT = 400;
	
	private FavoriteListBlockOld mBlock;

	private int mPositionSelected;
	
	protected LocalQueryResults mQueryResults;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The list position is used directly as the cursor index, with no offset for extra
			// rows, so the "tap" handlers read the tapped row.
			mQueryResults.setCursorIndex(position);
			mBlock.handleEvent(mContext, "tap", v);
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			mPositionSelected = position;
			AlertDialog alert = new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.alert_title_delete)
				.setMessage(R.string.alert_message_favorite)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteFavorite(mPositionSelected);
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
			showDialog(mContext, DIALOG_ALERT, alert);
			return true;
		}
		
		private void deleteFavorite(int position) {
			// Reads mPositionSelected, the position saved at the long press, rather than the
			// position argument.
			DataObject row = mQueryResults.getRowAtIndex(mPositionSelected);
			// The row's value under the query manager's puk key, together with the feed, picks out
			// the stored Favorite to delete.
			String puk = row.getObjectForKey(getQueryMgr().getPuk());
			Favorite favoriteExample = new Favorite(mBlock.getFeed(), puk, null);
			Favorite favorite = (Favorite) favoriteExample.getByExample();
			if (favorite != null) {
				favorite.delete();
			}				
			// With more than one row, the row is dropped from the cached results and the adapter
			// refreshed; otherwise refresh() redraws the empty list.
			if (mQueryResults.getCount() > 1) {
				mQueryResults.deleteRowAtIndex(mPositionSelected);
				refreshAdapter(mListView.getAdapter());
			} else {
				// refresh empty list
				refresh();
			}
		}
	};

	public FavoritesListControllerOld(Block block) {
		super(block);
		mBlock = (FavoriteListBlockOld) block;
	}
	
	@Override
	public Class getBlockClass() {
		return FavoriteListBlockOld.class;
	}
	
	@Override
	protected ListView getListView() {
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		return listView;
	}
	
	@Override
	public void refreshQueryMgr(QueryMgr queryMgr) {
		DataSourcePath localFeed = mBlock.getFeed();
		QueryMgr expectedQueryMgr = AppResource.getQueryMgrWithDataSourcePath(localFeed);
		// Only the manager for this block's feed is changed: its filters are cleared and the
		// favorites filter turned on, so its results hold only favorites.
		if (queryMgr.equals(expectedQueryMgr)) {
			LocalQueryMgr localQueryMgr = (LocalQueryMgr) queryMgr;
			localQueryMgr.clearQueryFilters();
            localQueryMgr.setFavoritesFilter(true);
		}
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
	protected ListAdapter getListAdapter() {
		return new ESListBaseAdapter(mContext, mBlock, mQueryResults, mBlock.getHeadline());
	}
	
	@Override
	protected void refreshAdapter(ListAdapter adapter) {
		((ESListBaseAdapter)adapter).refresh(mQueryResults);
		((ESListBaseAdapter)adapter).notifyDataSetChanged();
	}
	
	@Override
	protected boolean isEmptyList() {
		// A null result set, meaning results were never loaded, counts as empty in the same way as
		// zero rows.
		return this.mQueryResults == null || this.mQueryResults.getCount() == 0;
	}
	
	@Override
	protected void refreshResults() {
		LocalQueryMgr queryMgr = getQueryMgr();
		// Takes whatever results the manager currently holds, so refreshQueryMgr has to have set
		// the favorites filter for the list to show only favorites.
		mQueryResults = (LocalQueryResults) queryMgr.getCurrentQueryResults();
	}
	
	private LocalQueryMgr getQueryMgr() {
		return AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
	}
	
}
