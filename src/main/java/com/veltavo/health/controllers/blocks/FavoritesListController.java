/*
 * Lists the saved favorites for a block's feed, reading them from Favorite.queryByExample rather
 * than from a QueryMgr. Each list position is mapped to an mItems index by getCurrentPos, which
 * allows for a top item row. A tap makes that favorite current and then fires the block's "tap"
 * event. A long press asks for confirmation before deleting the favorite from storage and from the
 * list. The adapter reads mItems, so refreshResults must run before rows are drawn.
 */
package com.veltavo.health.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.local.LocalDataObject;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.FavoriteListBlock;
import com.veltavo.health.models.blocks.ListBlock;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.Favorite;
import com.veltavo.health.views.ESListAdapter;

import java.util.ArrayList;

public class FavoritesListController extends ListController {
	
	private static final int DIALOG_ALERT = 400;
	
	private FavoriteListBlock mBlock;
	
	private ArrayList<LocalDataObject> mItems;
	
	/**
	 * The position is kept in a field because the dialog's OK callback runs after the long-press
	 * handler has returned.
	 */
	private int mPositionSelected;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The favorite is made current before the event fires, so whatever handles "tap" sees
			// the row that was tapped.
			Favorite.addCurrentFavorite((Favorite) mItems.get(getCurrentPos(position)));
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
			// The list position is converted to an mItems index, so with a top row, list position
			// 3 deletes mItems[2].
			int pos = getCurrentPos(position);
			Favorite favorite = (Favorite) mItems.get(pos);
			if (favorite != null) {
				favorite.delete();
			}				
			// With more than one favorite, only the row is removed and the adapter notified; when
			// the last one goes, refresh() runs instead.
			if (mItems.size() > 1) {
				mItems.remove(pos);
				refreshAdapter(mListView.getAdapter());
			} else {
				// refresh empty list
				refresh();
			}
		}
	};

	public FavoritesListController(Block block) {
		super(block);
		mBlock = (FavoriteListBlock) block;
	}
	
	@Override
	public Class getBlockClass() {
		return FavoriteListBlock.class;
	}
	
	@Override
	protected ListView getListView() {
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		return listView;
	}
	
	/**
	 * Intentionally empty: favorites come from Favorite.queryByExample, so no query filters apply.
	 */
	@Override
	public void refreshQueryMgr(QueryMgr queryMgr) {
		// do nothing
	}
	
	@Override
	protected ListAdapter getListAdapter() {
		return new FavoritesListAdapter(mContext, mBlock);
	}
	
	@Override
	protected void refreshAdapter(ListAdapter adapter) {
		((FavoritesListAdapter)adapter).notifyDataSetChanged();
	}
	
	@Override
	protected void refreshResults() {
		// Only the feed is set on the example, with the other two fields null, so the query
		// returns every favorite stored for this feed.
		Favorite favoriteExample = new Favorite(mBlock.getFeed(), null, null);
		mItems = favoriteExample.queryByExample();
	}
	
	@Override
	protected boolean isEmptyList() {
		// The list counts as empty only when there are no favorites and no top or bottom item
		// controllers, so those extra rows still show.
		return mItems.size() == 0 && mTopItemController == null && mBottomItemController == null;
	}
	
	/**
	 * Subtracts one when the top item row is shown, so list positions line up with mItems indexes,
	 * and position 0 becomes -1.
	 */
	public int getCurrentPos(int position) {
		if (mDisplayTopItemController) {
			return position - 1;
		}
		return position;
	}
	
	protected class FavoritesListAdapter extends ESListAdapter {

		public FavoritesListAdapter(AppViewControllerActivity context, ListBlock block) {
			super(context, block, null, mBlock.handlesEvent("tap"));
		}

		@Override
		public int getCount() {
			// Adds mCountAdd to the favorites count to cover the extra non-favorite rows.
			return mItems.size() + mCountAdd;
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(getCurrentPos(position));
		}
		
		@Override
		public View getView(int position, View currentView, ViewGroup parent) {
			DataSourcePath dataSourcePath = mBlock.getFeed();
			// Each row's favorite is made current only while the base adapter builds the row.
			// Afterwards the earlier current favorite is restored, or cleared if there was none,
			// so drawing rows never changes what a tap selected.
			// The top and bottom item rows have no favorite.
			int pos = getCurrentPos(position);
			// Indexes outside mItems belong to the top or bottom rows, so they go straight to the
			// base adapter without setting a current favorite.
			if (pos < 0 || pos >= mItems.size()) {
				return super.getView(position, currentView, parent);
			}
			Favorite prevFavorite = Favorite.getCurrentFavoriteForDataSourcePath(dataSourcePath);
			Favorite.addCurrentFavorite((Favorite) mItems.get(pos));
			View result = super.getView(position, currentView, parent);
			if (prevFavorite == null) {
				Favorite.removeCurrentFavoriteForDataSourcePath(dataSourcePath);
			}
			else {
				Favorite.addCurrentFavorite(prevFavorite);
			}
			return result;
		}
	}
	
}
