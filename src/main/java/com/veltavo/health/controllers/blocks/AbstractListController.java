/*
 * Lays out a list block as a vertical LinearLayout: an empty-result text, the list taking the
 * remaining height, and an optional image below it, all kept in step with the block's results.
 * Every refresh calls refreshResults first, then installs a new adapter or has the subclass
 * refresh the current one, then shows either the empty text or the list and image. mListView is
 * set in getViewLayout, so a refresh that comes earlier does nothing.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.other.FontSpec;

/**
 * Base for the list block controllers: a ListView with an empty-result text and an optional
 * more-item image below it. Subclasses supply the results and the adapter.
 */
public abstract class AbstractListController extends BlockViewController {

	protected ListView mListView;
	private TextView mEmptyView;
	/** False until the first refreshView, which comes once the block's results are in. */
	private boolean mRefreshed;

	AbstractListController(Block block) {
		super(block);
	}

	protected abstract ListAdapter getListAdapter();

	protected abstract void refreshAdapter(ListAdapter adapter);

	protected abstract FontSpec getEmptyResultFontSpec();

	protected abstract String getEmptyResultText();

	protected abstract boolean isEmptyList();

	protected abstract void refreshResults();

	/**
	 * Creates the list; subclasses add their listeners.
	 */
	protected ListView getListView() {
		ListView listView = new ListView(mContext);
		// A transparent hint lets a background image or a translucent fill show through while
		// scrolling; otherwise the opaque fill colour is the hint.
		if (block.getBackgroundImage() != null || block.hasAlphaFillColor()) {
			listView.setCacheColorHint(Color.TRANSPARENT);
		} else {
			listView.setCacheColorHint(block.getFillColor());
		}
		return listView;
	}

	/**
	 * Shown below the list; null for none.
	 */
	protected ImageView getMoreItemImageView() {
		return null;
	}

	protected void setMoreItemImageVisibility(int visibility) {
	}

	protected void setTopBottomItemControllers() {
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		// Set before getListView, which builds the list with it.
		mContext = context;
		// Registered so that onPause and onDestroy reach the list controllers.
		context.addCallbackController(this);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		setLayoutBackground(context, layout, block);

		mEmptyView = new TextView(context);
		mEmptyView.setVisibility(View.GONE);
		mEmptyView.setPadding(5, 10, 5, 5);
		layout.addView(mEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mListView = getListView();
		// Height 0 with weight 1 gives the list whatever height the empty text and the image
		// leave.
		layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1f));

		ImageView moreItemImage = getMoreItemImageView();
		if (moreItemImage != null) {
			layout.addView(moreItemImage);
		}
		// The first fill happens here, so a subclass that overrides refreshView still shows rows.
		refreshList(true);
		return layout;
	}

	/**
	 * The first call (results in) sets a new adapter, so that it is made with the results, as the
	 * pagination row of ListController needs; later calls refresh it.
	 */
	@Override
	public void refreshView() {
		// True only on the first call, false on every call after it.
		refreshList(!mRefreshed);
		mRefreshed = true;
	}

	/**
	 * Reloads the results, sets or refreshes the adapter, and shows the empty-result text in place
	 * of the list when the list is empty and that text is not blank.
	 */
	private void refreshList(boolean newAdapter) {
		// Before getViewLayout there is no list to fill.
		if (mListView == null) {
			return;
		}
		refreshResults();
		ListAdapter adapter = mListView.getAdapter();
		// A list that has no adapter gets a new one even on a later refresh.
		if (adapter == null || newAdapter) {
			mListView.setAdapter(getListAdapter());
		} else {
			refreshAdapter(adapter);
		}
		setTopBottomItemControllers();

		String emptyText = getEmptyResultText();
		// An empty list with blank text keeps the list shown, so nothing at all takes its place.
		boolean showEmpty = isEmptyList() && !TextUtils.isEmpty(emptyText);
		if (showEmpty) {
			mEmptyView.setText(emptyText);
			FontSpec font = getEmptyResultFontSpec();
			if (font != null) {
				mEmptyView.setTextSize(font.getPointSize());
				mEmptyView.setTypeface(font.getTypeface(), font.getStyle());
				// A colour of 0 keeps the default text colour.
				if (font.getColor() != 0) {
					mEmptyView.setTextColor(font.getColor());
				}
			}
		}
		mEmptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
		mListView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
		setMoreItemImageVisibility(showEmpty ? View.GONE : View.VISIBLE);
	}
}
