/*
 * Holds one run's rows and a cursor. The first constructor keeps the caller's list, and the copy
 * constructor lets a saved query state keep its own list and position. Index checks make reads
 * outside the rows return null and keep cursor moves outside them from having any effect.
 */
package com.veltavo.health.datasource.local;

import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.QueryResults;

import java.util.ArrayList;

/**
 * The rows read by one run of a local query, in order, with a cursor.
 */
public class LocalQueryResults extends QueryResults {

	/**
	 * The first constructor stores the given list itself, without copying it.
	 */
	private ArrayList<LocalDataObject> mRows;
	/**
	 * Starts at 0.
	 */
	private int mCursorIndex;

	public LocalQueryResults(ArrayList<LocalDataObject> rows) {
		mRows = rows;
	}

	/**
	 * The copy has its own row list and cursor; the row objects are shared.
	 */
	public LocalQueryResults(LocalQueryResults queryResults) {
		mRows = new ArrayList<LocalDataObject>(queryResults.mRows);
		mCursorIndex = queryResults.mCursorIndex;
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public DataObject getCurrentRow() {
		// With no rows this returns null.
		return getRowAtIndex(mCursorIndex);
	}

	@Override
	public LocalDataObject getRowAtIndex(int index) {
		// Out-of-range indexes return null.
		if (index < 0 || index >= mRows.size()) {
			return null;
		}
		return mRows.get(index);
	}

	@Override
	public int getCursorIndex() {
		return mCursorIndex;
	}

	@Override
	public void setCursorIndex(int cursorIndex) {
		// An out-of-range cursor is ignored and the old position is kept.
		if (cursorIndex >= 0 && cursorIndex < mRows.size()) {
			mCursorIndex = cursorIndex;
		}
	}

	/**
	 * Removes a row; the cursor stays on the same row, or on the one before when its row is gone
	 * from the end.
	 */
	public void deleteRowAtIndex(int index) {
		if (index >= 0 && index < mRows.size()) {
			mRows.remove(index);
			// With rows A, B, C and the cursor on C (2), deleting row 0 moves it to 1, still on C.
			// Deleting C itself moves it to 1, which is B. A cursor at 0 stays at 0.
			if (mCursorIndex > 0 && (mCursorIndex > index || mCursorIndex >= mRows.size())) {
				mCursorIndex--;
			}
		}
	}
}
