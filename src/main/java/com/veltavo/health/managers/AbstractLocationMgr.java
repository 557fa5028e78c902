package com.veltavo.health.managers;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.veltavo.health.AppResource;

import java.io.IOException;
import java.util.List;

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------

public abstract class AbstractLocationMgr
{
	private static final String CLASS_TAG	 			  = AbstractLocationMgr.class.getSimpleName();

	/**
	 * Address text used when the current address can not be found.
	 */
	protected static final String UNKNOWN_LOCATION_NAME   = "Unknown location";

	// Current Address of device/simulator
	private String mAddress;

	// Current Location of device/simulator
	protected Location mLocation;

	// Indicate if the Current Address is updated
	private boolean mIsAddressUpdated;

	// Is reverse geo coding is been in progress
	private boolean	mIsReverseGeocoding;

	/**
	 * LocationServiceStatus
	 * Indicate the Status of the GPS Location Service.
	 *
	 */
	public enum LocationServiceStatus
	{
		LocationServiceStatusUnknown,
		LocationServiceStatusEnabled,
		LocationServiceStatusDisabled
	}

	// Location Service Status
	private LocationServiceStatus mLocationServiceStatus;

	/**
	 * @param  address
	 * Current Address.
	 */
	protected void setAddress(String address)
	{
		mAddress = address;
	}

	/**
	 * @return Location
	 * Current Location of the device/simulator.
	 */
	protected Location getLocation()
	{
		return mLocation;
	}

	/**
	 * @return LocationServiceStatus
	 * Location service status of the device/simulator.
	 */
	public LocationServiceStatus getLocationServiceStatus()
	{
		return mLocationServiceStatus;
	}

	/**
	 * @param  status
	 * Location service status of the device/simulator.
	 */
	public void setLocationServiceStatus(LocationServiceStatus status)
	{
		mLocationServiceStatus = status;
	}

	/**
	 * @param  location
	 * Finds the reverse geocode for the location.
	 */
	protected void getReverseGeocode(final Location location)
	{
		// Geocode only when no address has been found yet, or when the fix has moved more than 1
		// meter (distanceTo is in meters). mLocation is only read here after an address was found,
		// and that can only happen after mLocation was set.
		if( !mIsAddressUpdated || (mLocation.distanceTo(location) > 1) )
		{
			// mLocation advances even while a lookup is running; the running thread uses its own
			// captured location.
			mLocation = location;
			// Only one lookup runs at a time; locations arriving meanwhile are not geocoded.
			if (!mIsReverseGeocoding)
			{
				// Set before the thread starts, so an update right after this one sees it.
				mIsReverseGeocoding = true;
				Thread reverseGeocoderThread = new Thread()
				{
					@Override
					public void run()
					{
						try {

							// The geocoder may go to the network, so the call runs off the calling
							// thread; at most 1 address is asked for.
							List<Address> addrs = getReverseGeocoder().
								getFromLocation( location.getLatitude(), location.getLongitude(), 1 );

							if (addrs !=null && addrs.size() > 0) {

			    					mAddress = getAddressString(addrs.get(0));

				    				mIsAddressUpdated = true;
							}
							else
							{
								// No address found: the flag is cleared so the next location
								// retries the lookup.
								mIsAddressUpdated = false;
							}

						} catch (IOException e) {
							// On an I/O error the previous address and flag are kept.
							LogMgr.warn(CLASS_TAG,e);
						} finally {
							// The flag is always cleared and listeners are always updated, even
							// when the lookup fails.
							mIsReverseGeocoding = false;
							fireUpdateLocationEvent();
						}
					}
				};
				reverseGeocoderThread.start();
			}
		}
	}

	protected abstract Geocoder getReverseGeocoder();

	/**
	 * Joins house number and street with a space, then town and admin area with ", ". Example:
	 * "12", "Main St", "Springfield", "IL" gives "12 Main St, Springfield, IL". Empty or missing
	 * parts are skipped; if all are empty, UNKNOWN_LOCATION_NAME is returned.
	 */
	private String getAddressString(Address address)
	{
		StringBuilder addressBuilder = new StringBuilder();
		String tempString = null;
		tempString = address.getSubThoroughfare();
		if (null != tempString && tempString.length() > 0) {
			addressBuilder.append(tempString);
		}
		tempString = address.getThoroughfare();
		if (null != tempString && tempString.length() > 0) {
			if (addressBuilder.length() > 0) {
				addressBuilder.append(" ");
			}
			addressBuilder.append(tempString);
		}
		tempString = address.getLocality();
		if (null != tempString && tempString.length() > 0) {
			if (addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			addressBuilder.append(tempString);
		}
		tempString = address.getAdminArea();
		if (null != tempString && tempString.length() > 0) {
			if (addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			addressBuilder.append(tempString);
		}
		if (addressBuilder.length() == 0) {
			return	UNKNOWN_LOCATION_NAME;
		}
		return addressBuilder.toString();
	}


	private void fireUpdateLocationEvent()
	{
		if (mLocation != null)
		{
			DictMgr.getInstance().setDictValue(DictMgr.DEVICE_LATITUDE_DICT_KEY, String.valueOf(mLocation.getLatitude()));
			DictMgr.getInstance().setDictValue(DictMgr.DEVICE_LONGITUDE_DICT_KEY, String.valueOf(mLocation.getLongitude()));
			// The address may still be null or the unknown text if no lookup has succeeded.
			DictMgr.getInstance().setDictValue(DictMgr.DEVICE_ADDRESS_DICT_KEY, mAddress);

			if (LogMgr.isLoggable(Log.DEBUG))
			{
				LogMgr.debug(CLASS_TAG, String.format("GPS Location: [Lat: %f] [Lng: %f] [Address: %s]", mLocation.getLatitude(), mLocation.getLongitude(), mAddress));
			}
		}
		else
		{
			if (LogMgr.isLoggable(Log.DEBUG))
			{
				LogMgr.debug(CLASS_TAG, "No GPS location found");
			}
		}

		// The success event is sent even when there is no location.
		AppResource.getInstance().handleViewEventUsingHandler("locationUpdateSuccess");
	}

//--------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------


//--------------------------------------------------------------------------------------------------
// End of file
