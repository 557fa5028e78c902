package com.veltavo.health.datasource;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.DistAngle;
import com.veltavo.health.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

//The QueryMgr is the interface to a database query that maintains a state stack.  Delegates are
// notified when query results are ready.
public abstract class QueryMgr {
	//***** Static *****
	protected static final int INVALID_DISTANCE = -1;
	
	/**
	 * A row id with its coordinates and a cached distance from the comparator point.
	 */
	public final class QueryLatLong {
		int rowId; 
		float latitude;
		float longitude;
		float distance;
		
		public float getLat() {
			return latitude;
		}
		public float getLong() {
			return longitude;
		}
		public int getRowId() {
			return rowId;
		}
		public void setRowId(int rowId) {
			this.rowId = rowId;
		} 
		public float getLatitude() {
			return latitude;
		}
		public void setLatitude(float latitude) {
			this.latitude = latitude;
		}
		public float getLongitude() {
			return longitude;
		}
		public void setLongitude(float longitude) {
			this.longitude = longitude;
		}
		public float getDistance() {
			return distance;
		}
		public void setDistance(float distance) {
			this.distance = distance;
		}
	}
	
	public enum QueryStateStatus {
		READY,
		DIRTY,
		UPDATING,
		APPENDING,
		UPDATE_CANCELLED,
		APPENDING_CANCELLED
	}
	/**
	 * Orders QueryLatLong objects by distance, ascending unless sortDescending is set. As a side
	 * effect, it fills in any distance equal to INVALID_DISTANCE.
	 */
	public final class DistanceComparator implements Comparator<Object>{
		private boolean sortDescending;

		public DistanceComparator(boolean sortDescending){
			this.sortDescending = sortDescending;
		}
		@Override
		public int compare(Object lhs, Object rhs) {
			QueryLatLong lhsQueryLatLong = (QueryLatLong)lhs;
			QueryLatLong rhsQueryLatLong = (QueryLatLong)rhs;
			
			//distances are computed lazily from the current comparator point
			if(lhsQueryLatLong.distance == INVALID_DISTANCE){
				lhsQueryLatLong.distance = DistAngle.impreciseDistangleFunc(
						mDistanceComparatorLatitude, 
						mDistanceComparatorLongitude, 
						lhsQueryLatLong.latitude, 
						lhsQueryLatLong.longitude);
			}
			if(rhsQueryLatLong.distance == INVALID_DISTANCE){
				rhsQueryLatLong.distance = DistAngle.impreciseDistangleFunc(
						mDistanceComparatorLatitude, 
						mDistanceComparatorLongitude, 
						rhsQueryLatLong.latitude, 
						rhsQueryLatLong.longitude);
			}
			
			// Swapping the operands reverses the order; for distances 2 and 5 this gives -1
			// ascending and 1 descending.
			float maxDistance;
			float minDistance;
			if(sortDescending){
				maxDistance = rhsQueryLatLong.distance;
				minDistance = lhsQueryLatLong.distance;
			} else {
				maxDistance = lhsQueryLatLong.distance;
				minDistance = rhsQueryLatLong.distance;
			}
			
			return ((maxDistance > minDistance) ? 1 : ((maxDistance < minDistance) ? -1 : 0));
		}
	}

	/**
	 * The point that cached distances refer to. It is 0,0 until the first sort.
	 */
	private float mDistanceComparatorLatitude;
	private float mDistanceComparatorLongitude;
	
	//This is a util for sorting latlongs by distance from the current point (useful for maps results)
	protected ArrayList<Integer> getRowIdsBySortingLatLongs(HashMap<Integer, QueryLatLong> queryLatLongsMapWithPrecalculatedDistances, ArrayList<QueryLatLong> latLongs, boolean sortDescending) {
		// The current point is the device location that the location managers keep in DictMgr.
		float currentLatitude = Util.zeroFloatIfNotValid(DictMgr.getInstance().getDictValueForKey(DictMgr.DEVICE_LATITUDE_DICT_KEY));
		float currentLongitude = Util.zeroFloatIfNotValid(DictMgr.getInstance().getDictValueForKey(DictMgr.DEVICE_LONGITUDE_DICT_KEY));
		
		// Cached distances are cleared only when the point has changed, compared exactly as
		// floats. Only entries in the map are reset, so latLongs entries missing from the map keep
		// their old distances.
		if(currentLatitude != mDistanceComparatorLatitude || currentLongitude != mDistanceComparatorLongitude){
			mDistanceComparatorLatitude = currentLatitude;
			mDistanceComparatorLongitude = currentLongitude;
			//clear out the predistances so they will get recalculated in the sort
			Iterator<QueryLatLong> iterator = queryLatLongsMapWithPrecalculatedDistances.values().iterator();
			while(iterator.hasNext()){
				iterator.next().distance = INVALID_DISTANCE;
			}
			
		}
		Comparator<Object> comparator = new DistanceComparator(sortDescending);
		// The caller's list is sorted in place.
		Collections.sort(latLongs, comparator);
		// The row ids are returned in the sorted order.
		ArrayList<Integer> rowIds = new ArrayList<Integer>();
		for(QueryLatLong queryLatLong : latLongs){
			rowIds.add(queryLatLong.rowId);
		}
		return rowIds;
	}


	//***** Public *****
	
	//Gets the current query results.  Use the results to access the row data.
	public abstract QueryResults getCurrentQueryResults();
	
	//Gets the geo point for a particular row of the results.
	public abstract Object getGeoPoint(QueryResults results, int rowIndex);
	
	/*Gets the primary key used for the query.
	 */
	public abstract String getPuk();
	
	//Adds a delegate.
	public abstract QueryResults addDelegate(QueryDelegate delegate);
	
	//Removes a delegate.
	public abstract void removeDelegate(QueryDelegate delegate);
	
	//Adds an object about transient query state to the state stack.
	public abstract void pushQueryState();
	
	//This erases any query state objects from the stack.
	public abstract void clearQueryStateStack();
	
	//Pops the top of the stack.
	public abstract void popQueryState();
	
	//This describes whether the datasource has more results.
	public abstract boolean hasMoreResults();
	
	//fetches more results if available
	public abstract void fetchMoreResults();
	
	//This returns the DataSource for configuration info
	public abstract DataSource getDatasource();

	//Adds a filter to modify the query passed to the db.
	public abstract QueryFilter addQueryFilterWithPath(DataSourcePath path, String filterString);

	//Refreshes the query.
	public abstract void refresh();
	
	// Clears any query filters
	public abstract void clearQueryFilters();
	
	//Removes query filters for particular path
	public abstract void clearQueryFiltersForPath(DataSourcePath path);
}
