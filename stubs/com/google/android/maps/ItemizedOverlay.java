// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: holds the items that its subclass
// creates; the stand-in map draws none of them, and a tap on item i reaches onTap(i).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	/**
	 * The marker is ignored; the add-on draws it for items without their own.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items from createItem. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	public boolean onTap(int index) {
		return false;
	}
}
