package com.veltavo.health.managers;

import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.datasource.local.LocalDataObject;
import com.veltavo.health.models.other.ESPreference;

import java.util.HashMap;

/**
 * Singleton dictionary storing values at runtime.
 *
 */
public class DictMgr
{
	private static final String TAG = DictMgr.class.getSimpleName();

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DictMgr sharedMgr;

	public static final String FACEBOOK_PERMISSIONS_DICT_KEY = "_facebookPermissions";

	public static final String TAB_SELECTED_INDEX_KEY = "_tabsSelectedIndex";

	public static final String DEVICE_IDENTIFIER_DICT_KEY = "_deviceIdentifier";
	public static final String DEVICE_LATITUDE_DICT_KEY = "_deviceLatitude";
	public static final String DEVICE_LONGITUDE_DICT_KEY = "_deviceLongitude";
	public static final String DEVICE_ADDRESS_DICT_KEY = "_deviceAddress";

	public static final String VIDEO_QUALITY_KEY = "vidquality";

	/**
	 * Null keys and values are allowed, so a get returning null does not tell a stored null from
	 * an absent key.
	 */
	private HashMap<String,String> dict = new HashMap<String, String>();

//--------------------------------------------------------------------------------------------------

	private DictMgr()
	{

	}

	/**
	 * @return The shared DictMgr instance.
	 */
	public static synchronized final DictMgr getInstance()
	{
		// The method is synchronized, so only one instance is ever created.
		if( null == sharedMgr )
			sharedMgr = new DictMgr();

		return sharedMgr;
	}

	/**
	 * Sets a value keyed to the key label provided.
	 * @param key   The key label.
	 * @param value The value.
	 */
	public void setDictValue( final String key,final String value )
	{
		this.dict.put( key, value );
	}

	/**
	 * Removes a value keyed to the key label provided.
	 * @param key The key label.
	 * @return The removed value.
	 */
	public String removeDictValueForKey( final String key )
	{
		return this.dict.remove( key );
	}

	/**
	 * Gets the value keyed to the key label provided.
	 * @param key The key label.
	 * @return The value keyed to the key label provided.
	 */
	public String getDictValueForKey( final String key )
	{
		return this.dict.get( key );
	}

	/**
	 * Loads Preferences from database.
	 */
   public void loadPreferences()
   {
		// Every stored preference is copied into the dictionary, replacing any runtime value with
		// the same key.
		for( LocalDataObject object : new ESPreference().queryByExample() )
		{
			ESPreference pref = (ESPreference)object;
			getInstance().setDictValue(pref.getKey(), pref.getValue());
			
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(TAG, "Preference Loaded: " + pref.getKey() + ":" + pref.getValue());
		}
   }
	
	/**
	 * Saves Preference to database.
	 */
	public void savePreferenceForKey( final String key )
	{
		String value = getDictValueForKey( key );
		
		// The stored record is looked up by key; the null value leaves the value out of the match.
		ESPreference pref = (ESPreference) new ESPreference( key, null).getByExample();
		
		//Check for existence
		if( null == pref )
		{
			// A null or empty value with no stored record changes nothing.
			if( !TextUtils.isEmpty( value ) )
			{
				new ESPreference( key, value ).save();
				
				if (LogMgr.isLoggable(Log.INFO))
					LogMgr.info(TAG, "Preference Added: " + key + ":" + value);
			}
		}
		//Update
		else
		{
			if( !TextUtils.isEmpty( value ) )
			{
				//Update existing record
				pref.setKey( key );
				pref.setValue( value );
				pref.save();
				
				if (LogMgr.isLoggable(Log.INFO))
					LogMgr.info(TAG, "Preference Updated: " + key + ":" + value);
			}
			//Remove
			else
			{
				// A null or empty value deletes the stored record, so clearing a key and saving
				// removes the persisted preference.
				pref.delete();
				
				if (LogMgr.isLoggable(Log.INFO))
					LogMgr.info(TAG, "Preference Deleted: " + key + ":" + value);
				
			}
		}
	}

	/**
	 * @return The dictionary description.
	 */
	public String getDescription()
	{
		// Lists every entry in the map's own string form.
		return this.dict.toString();
	}


}
