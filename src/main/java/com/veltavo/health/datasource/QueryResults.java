package com.veltavo.health.datasource;

//	This is the results of a run of a query.
public abstract class QueryResults {
	
	//Returns number of results.
	public abstract int getCount();
	
	//Moves the cursor to the given index.
	public abstract void setCursorIndex(int index);
	
	//Returns row at cursor val
	public abstract DataObject getCurrentRow();
	
	//Returns the row at a particular index
	public abstract DataObject getRowAtIndex(int index);
	
	//Returns the index of the cursor
	public abstract int getCursorIndex();
}
