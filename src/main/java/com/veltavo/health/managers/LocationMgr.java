/*
 * Singleton that picks a location provider, registers one listener with it, and turns provider
 * callbacks into LocationServiceStatus values and reverse-geocoding requests handled by the base
 * class. startUpdates resets the address and registers; the status becomes Enabled only once a fix
 * or an AVAILABLE status arrives. Enabling or disabling any provider re-runs provider selection.
 * When no provider is usable, or the current one reports it is out of service, the status becomes
 * Disabled and locationUpdateFailure is posted.
 */
package com.veltavo.health.managers;

import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.veltavo.health.AppResource;

import java.util.List;

public class LocationMgr extends AbstractLocationMgr {
	/**
	 * Created lazily by getLocationMgr.
	 */
	private static LocationMgr mLocationMgrBase;
	protected LocationManager mLocationMgr;
    private Geocoder mReverseGeocoder;
    private MyLocationListener mMyLocationListener;

	public static LocationMgr getLocationMgr() {
		if(mLocationMgrBase==null)
			mLocationMgrBase = new LocationMgr();
		
		return mLocationMgrBase;
	}

	private static final String CLASS_TAG =
		LocationMgr.class.getSimpleName();
	
    /**
     * Built on first use from the application context, then reused.
     */
    protected Geocoder getReverseGeocoder() {
        if (mReverseGeocoder == null) {
            mReverseGeocoder = new Geocoder(AppResource.getInstance());
        }
        return mReverseGeocoder;
}
	
	// Constructor
	private LocationMgr(){
        // set the current status
		setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusUnknown);
        
        // let's now grab our location service
        mLocationMgr = (LocationManager)AppResource.getInstance().
        	getSystemService(Context.LOCATION_SERVICE);
	}

	
	/**
	 * Can be called again; the same listener object is reused for each registration.
	 */
	public void startUpdates() 
	{
        // set an address
        setAddress(UNKNOWN_LOCATION_NAME);
        
		// create the location listener if we don't have one yet
        if (mMyLocationListener == null) {
        	mMyLocationListener = new MyLocationListener();
        }
        
        // fire off the services, but don't mark ourselves as running till
        // we receive an event
        updateBestProvider();
	}
	
	/**
	 * Only unregisters the listener; the status and address keep their last values.
	 */
	public void cancelUpdates()
	{
		// this will actually stop the location updates
		mLocationMgr.removeUpdates(mMyLocationListener);
	}
    
    
    /**
     * GPS wins whenever it is enabled; otherwise the best enabled provider for an empty Criteria
     * is used.
     */
    protected void updateBestProvider() {

    	String bestProvider = null;
    	List<String> providers = mLocationMgr.getProviders(true);
    	if(providers.contains(LocationManager.GPS_PROVIDER)) {
    		bestProvider = LocationManager.GPS_PROVIDER;
    	}
    	else
    	{
	        // now figure out our criterion
	        Criteria criteria = new Criteria();
	        bestProvider = mLocationMgr.getBestProvider(criteria, true);
    	}

        if (bestProvider != null) {
            // Updates arrive at most every 3000 ms and only after a move of at least 3 metres.
            mLocationMgr.requestLocationUpdates(bestProvider, 3000, 3, mMyLocationListener);
        } else {
        	// kill ourselves since the services aren't available
        	setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusDisabled);
			AppResource.getInstance().handleViewEventUsingHandler("locationUpdateFailure");
        }
    }
    
	public LocationServiceStatus getLocationServiceStatus() {
		return super.getLocationServiceStatus();
	}
	
	private class MyLocationListener implements LocationListener {

		/**
		 * Any fix marks the service Enabled before reverse geocoding it.
		 */
		public void onLocationChanged(Location l) {
    		
    		// immediately grab reverse geo-code the address
        	setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusEnabled);
        	getReverseGeocode(l);
    	}

    	public void onProviderDisabled(String provider) {
    		updateBestProvider();
    	}

    	public void onProviderEnabled(String provider) {
    		updateBestProvider();
    	}

    	/**
    	 * Other status codes leave the current status unchanged.
    	 */
    	public void onStatusChanged(String provider, int status, Bundle extras) {
    		// triple check the status
    		if (status == LocationProvider.AVAILABLE) {
            	setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusEnabled);
    		} 
    		else if ((status == LocationProvider.OUT_OF_SERVICE) ||
						(status == LocationProvider.TEMPORARILY_UNAVAILABLE)) {
                // kill us
            	setLocationServiceStatus(LocationServiceStatus.LocationServiceStatusDisabled);
				AppResource.getInstance().handleViewEventUsingHandler("locationUpdateFailure");
				
                if (LogMgr.isLoggable(Log.INFO))
                	LogMgr.info(CLASS_TAG, "Location Provider failed status: " + status);
            }
    	}
    
	}
}
