package com.veltavo.health.models.other;

import com.veltavo.health.Database.Database;
import com.veltavo.health.Database.ManagedDatabaseObject;
import com.veltavo.health.datasource.local.LocalDataObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A to-do item in the to-do database. The list order is kept in the orders table (ToDoItemOrder),
 * one row per item holding the item's rowid, in the order the items were added.
 */
public class ToDoItem extends ManagedDatabaseObject {

	private static final String TO_DO_ITEM_TABLE_NAME = "items";
	private static final String NAME_COLUMN_NAME = "name";
	private static final String TAG_COLUMN_NAME = "tag";
	private static final String CHECKED_COLUMN_NAME = "checked";
	private static String[] columnNames = new String[] {NAME_COLUMN_NAME, TAG_COLUMN_NAME, CHECKED_COLUMN_NAME};
	// The same database as the orders
	private static Database database = new ToDoItemOrder().getDatabase();

	static {
		if (!database.hasTableWithName(TO_DO_ITEM_TABLE_NAME)) {
			database.createTableWithName(TO_DO_ITEM_TABLE_NAME, columnNames);
		}
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public String getTableName() {
		return TO_DO_ITEM_TABLE_NAME;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Every item, in list order.
	 */
	public ArrayList<ToDoItem> allItemsInOrder() {
		HashMap<String, ToDoItem> itemsByRowId = new HashMap<String, ToDoItem>();
		// Items are indexed by rowid so that each order row can find its item.
		for (LocalDataObject item : new ToDoItem().queryByExample()) {
			itemsByRowId.put(item.getRowID(), (ToDoItem) item);
		}
		ArrayList<ToDoItem> items = new ArrayList<ToDoItem>();
		for (LocalDataObject order : new ToDoItemOrder().queryByExample()) {
			ToDoItem item = itemsByRowId.get(((ToDoItemOrder) order).getItem());
			// An order row whose item no longer exists is skipped, and an item without an order
			// row never appears in the result.
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	public String getName() {
		return getObjectForKey(NAME_COLUMN_NAME);
	}

	public void setName(String name) {
		setObject(NAME_COLUMN_NAME, name);
	}

	public String getTag() {
		return getObjectForKey(TAG_COLUMN_NAME);
	}

	public void setTag(String tag) {
		setObject(TAG_COLUMN_NAME, tag);
	}

	public boolean isChecked() {
		// Only "1" counts as checked; null and any other value read as unchecked.
		return "1".equals(getObjectForKey(CHECKED_COLUMN_NAME));
	}

	public void setChecked(boolean checked) {
		setObject(CHECKED_COLUMN_NAME, checked ? "1" : "0");
	}

	/**
	 * A new item is also put last in the list order.
	 */
	@Override
	public void save() {
		// Newness is judged before super.save(), since the save gives a new row its rowid. Saving
		// an existing item again adds no second order row.
		boolean isNew = getRowID() == null;
		super.save();
		// When save leaves no rowid, no order row is written.
		if (isNew && getRowID() != null) {
			ToDoItemOrder order = new ToDoItemOrder();
			order.setItem(getRowID());
			order.save();
		}
	}

	/**
	 * The item also leaves the list order.
	 */
	@Override
	public void delete() {
		if (getRowID() != null) {
			ToDoItemOrder order = new ToDoItemOrder();
			order.setItem(getRowID());
			// The example has only the item set, so every order row for this item is deleted,
			// duplicates included, before the item row itself.
			for (LocalDataObject orderRow : order.queryByExample()) {
				((ToDoItemOrder) orderRow).delete();
			}
		}
		super.delete();
	}
}
