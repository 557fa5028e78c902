/*
 * Extends the maps MyLocationOverlay so that enabling location also starts a one-shot check.
 * Thirty seconds later, if there is no fix or the last one is more than 35 seconds old, location
 * is turned off again; the first fix cancels that check. Each location change goes to an inner
 * AbstractLocationMgr subclass, which reverse geocodes it, publishes coordinates and address, and
 * keeps the service status reported to callers. Tapping the marker fills the shared popup panel
 * with the caller's title and subtitle, or a default title, and shows it at the location held by
 * the inner manager.
 */
package com.veltavo.health.managers;

import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.controllers.blocks.ESMapController;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.util.Timer;
import java.util.TimerTask;

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------

public class CurrentLocationOverlay extends MyLocationOverlay
{
	private static final String CURRENT_LOCATION 	  = "Current Location";
	private static final String CLASS_TAG 		  = CurrentLocationOverlay.class.getSimpleName();
	private static String UNKNOWN_LOCATION_NAME 	  = "Unknown location";
	
	

	/**
	 * Holds the address, location and service status; created once per overlay and fed from
	 * onLocationChanged.
	 */
	private MyLocationMgrOverlay mMyLocationMgrOverlay;
	 
	private AppViewControllerActivity 	mContext;
	private ESMapController.PoiPopupPanel mPanel;

	private boolean     mIsEnabled;
	/**
	 * Created on first use by the inner manager and reused after that.
	 */
	private Geocoder mReverseGeocoder;
	/**
	 * Non-null only while the fix timeout is pending; disableTimer cancels it and sets it to null.
	 */
	private Timer mTimer;

	private String 	mMyLocationTitle;
	private String 	mMyLocationSubtitle; 
	
//--------------------------------------------------------------------------------------------------
//Constructors
//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
	public CurrentLocationOverlay(AppViewControllerActivity context, MapView mapView, ESMapController.PoiPopupPanel panel)
	{
		super(context, mapView);

		mContext = context;
		mPanel = panel;
		mMyLocationMgrOverlay = new MyLocationMgrOverlay();
		// The status stays Unknown until enableMyLocation reports Enabled or Disabled.
		mMyLocationMgrOverlay.setLocationServiceStatus(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusUnknown);
	}

//--------------------------------------------------------------------------------------------------
//Public Methods
//--------------------------------------------------------------------------------------------------

//--------------------------------------------------------------------------------------------------
	@Override
	public synchronized boolean enableMyLocation()
	{
		mIsEnabled = super.enableMyLocation();

		// Each enable attempt resets the stored address to the unknown text, whether or not
		// location turns on.
		mMyLocationMgrOverlay.setAddress(UNKNOWN_LOCATION_NAME);
		if (!mIsEnabled)
		{
			mMyLocationMgrOverlay.setLocationServiceStatus(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusDisabled);
			// The failure reaches the app as the locationUpdateFailure view event.
			AppResource.getInstance().handleViewEventUsingHandler("locationUpdateFailure");
		}
		else
		{
			mMyLocationMgrOverlay.setLocationServiceStatus(AbstractLocationMgr.LocationServiceStatus.LocationServiceStatusEnabled);
			// Only one timer runs at a time, so a second enable while one is pending does not
			// restart the 30-second window.
			if (mTimer == null)
			{
				// Turn location off if no recent fix arrives within the timeout
				mTimer = new Timer();
				mTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						Location lastFix = getLastFix();

						// The check runs once at 30000 ms. For example, a fix taken 36 seconds
						// before the check is past the 35000 ms limit and turns location off, and
						// so does having no fix at all.
						if ((lastFix == null) || (System.currentTimeMillis() - lastFix.getTime() > 35000L))
						{
							disableMyLocation();
							if (LogMgr.isLoggable(Log.INFO))
							{
								LogMgr.info(CLASS_TAG, "No GPS fix attained");
							}
						}
					}
				},30000L);
			}
		}

		return mIsEnabled;
	}

//--------------------------------------------------------------------------------------------------
	@Override
	public synchronized void disableMyLocation()
	{
		super.disableMyLocation();
		mIsEnabled = false;
		// Cancels any pending timeout, so a later enable schedules a new one.
		disableTimer();
	}

//--------------------------------------------------------------------------------------------------
	@Override
	public synchronized boolean runOnFirstFix(final Runnable runOnFirstFixRunnable)
	{
		// The first fix cancels the timeout, so the 30 s check can no longer turn location off,
		// then runs the caller's runnable.
		return super.runOnFirstFix(
				new Runnable()
				{
					public void run()
					{
						disableTimer();
						runOnFirstFixRunnable.run();
					}
				});
	}

//--------------------------------------------------------------------------------------------------
	@Override
	public synchronized void onLocationChanged(Location location)
	{
		super.onLocationChanged(location);

		// The inner manager geocodes only when no address has been found yet or the device moved
		// more than 1 m, and it starts no new lookup while one is still running.
		mMyLocationMgrOverlay.getReverseGeocode(location);
	}

//--------------------------------------------------------------------------------------------------
@Override
protected boolean dispatchTap()
{
	// A title or subtitle that is empty leaves what the panel already shows; the default title is
	// set only when both are empty.
	if (!TextUtils.isEmpty(mMyLocationTitle))
	{
		mPanel.setTitleText(mMyLocationTitle);
	}
	if (!TextUtils.isEmpty(mMyLocationSubtitle)) 
	{
		mPanel.setSubTitleText(mMyLocationSubtitle);
	}
	if (TextUtils.isEmpty(mMyLocationTitle) && TextUtils.isEmpty(mMyLocationSubtitle))
	{
		mPanel.setTitleText(CURRENT_LOCATION);
	}
	// Converts degrees to the integer micro-degrees that GeoPoint takes, truncating, so 12.3456789
	// becomes 12345678; the position comes from the inner manager, not from getLastFix.
	mPanel.show(
			new GeoPoint((int)(mMyLocationMgrOverlay.getLocation().getLatitude() * 1000000),
					(int)(mMyLocationMgrOverlay.getLocation().getLongitude() * 1000000)));
	return super.dispatchTap();
}

//--------------------------------------------------------------------------------------------------
	public AbstractLocationMgr.LocationServiceStatus getLocationServiceStatus()
	{
		return mMyLocationMgrOverlay.getLocationServiceStatus();
	}	

//--------------------------------------------------------------------------------------------------
	public void setTitle(String title)
	{
		mMyLocationTitle = title;
	}	

//--------------------------------------------------------------------------------------------------
	public void setSubtitle(String subtitle)
	{
		mMyLocationSubtitle = subtitle;
	}	

//--------------------------------------------------------------------------------------------------
//Private Methods
//--------------------------------------------------------------------------------------------------
private void disableTimer()
{
	// Does nothing when no timer is pending, so both disableMyLocation and the first-fix runnable
	// can call it.
	if (mTimer != null)
	{
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
	}
}

//--------------------------------------------------------------------------------------------------
//Inner Classes
//--------------------------------------------------------------------------------------------------
private class MyLocationMgrOverlay extends AbstractLocationMgr
{
	@Override
	protected Geocoder getReverseGeocoder()
	{
		// Built on first use with the activity as its context and stored in the outer overlay's
		// field, so later lookups reuse it.
		if (mReverseGeocoder == null)
		{
			mReverseGeocoder =  new Geocoder(mContext);
		}

		return mReverseGeocoder;
	}	
}

//--------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
// End of file
