package com.veltavo.health.models.other;

import com.veltavo.health.AppResource;
import com.veltavo.health.Database.Database;
import com.veltavo.health.Database.ManagedDatabaseObject;

public class ToDoItemOrder extends ManagedDatabaseObject
{
    private static String TO_DO_ITEM_ORDER_TABLE_NAME = "orders";
    private static String TO_DO_ITEM_ORDER_COLUMN_NAME = "item";
    private static String[] toDoItemOrderColumnNames = new String[] {TO_DO_ITEM_ORDER_COLUMN_NAME};
    private static Database database = null;

    static {
        database = new Database(AppResource.getDefaultDatabasePathForFile("todo.db"));
        database.open();

        // The table is created only when it is absent, so an existing orders table and its rows
        // are kept on later loads.
        if (!database.hasTableWithName(TO_DO_ITEM_ORDER_TABLE_NAME)) {
            database.createTableWithName(TO_DO_ITEM_ORDER_TABLE_NAME, toDoItemOrderColumnNames);
        }
    }

    // ------------------------------------------------------------------------
    // Abstract Methods ( ManagedDatabaseObject )
    // ------------------------------------------------------------------------

    public Database getDatabase() {
        return database;
    }

    public String getTableName() {
        return TO_DO_ITEM_ORDER_TABLE_NAME;
    }

    public String[] getColumnNames() {
        return toDoItemOrderColumnNames;
    }

    public String getItem() {
        return getObjectForKey(TO_DO_ITEM_ORDER_COLUMN_NAME);
    }

    public void setItem(String item) {
        setObject(TO_DO_ITEM_ORDER_COLUMN_NAME, item);
    }
}
