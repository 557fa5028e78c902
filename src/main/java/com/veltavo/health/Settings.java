/*
 * Shows the settings preferences and routes navigation out of them. If the app object is not
 * loaded, it sends the user to SplashScreen instead of building the screen. The "aboutclient"
 * preference opens AppViewControllerActivity, while menu items and the back key hand off to
 * entries from the app navigation's settings list through handleEvent with "switch". Reporting
 * sessions open in onStart and close in onStop.
 */
package com.veltavo.health;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.reporting.FlurryReportingMgr;
import com.veltavo.health.util.Constants;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.TextViewPreference;

/**
 * Displays the Settings screen.
 */
public class Settings extends PreferenceActivity
{
    @Override
    protected void onStart()
    {
        FlurryReportingMgr.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        FlurryReportingMgr.onEndSession(this);
        super.onStop();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // With no app object there is no navigation to build from, so history is cleared, the
        // splash screen is started and this activity finishes without loading preferences.
        if(AppResource.getInstance().getApp() == null) {
            
            AppResource.getInstance().clearHistory();
        	startActivity(new Intent(this, SplashScreen.class));
            AppResource.getInstance().setCurrentAppViewControllerActivity(null);
            finish();
        }
        else {
            addPreferencesFromResource(R.xml.settings);

            
            //-- Just for About client setting.
            final TextViewPreference aboutClientPref = (TextViewPreference)findPreference("aboutclient");
            if(aboutClientPref !=null)
            {
                aboutClientPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference)
                    {
                        //-- Start AppViewControllerActivity if AboutClient setting is selected.
                        Intent screenIntent = new Intent(Settings.this, AppViewControllerActivity.class);
                        // The preference's dialog title is passed as the "view" extra for the
                        // started activity.
                        screenIntent.putExtra("view", aboutClientPref.getDialogTitle());
                        // The history counter is incremented before navigating, which affects the
                        // later hasHistory check in onKeyDown.
                        AppResource.getInstance().incrementHistoryStackCounter(Settings.this);
                        Settings.this.startActivity(screenIntent);

                        return true;
                    }
                });
            }
            
            //-- Log Info/Setting event.
			TrackingMgr.getInstance().logActivity("0", "Info/Setting");
		}
    }

    //----------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        // The result of Util.setMenuItems is returned rather than super's result; super is still
        // called.
        boolean handled = Util.setMenuItems(menu,getResources(),Constants.SETTINGS_ITEM_ID);
        super.onCreateOptionsMenu(menu);
        return handled;
	}

    //----------------------------------------------------------------------------------------------
    //-- Callback for tapping menu item
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //-- Handle menu item selection
    	int order = item.getItemId();
    	AppResource.getInstance().clearHistory();
    	// The menu item ID is used directly as an index into the settings list, so IDs must match
    	// list positions.
    	boolean handled = AppResource.getInstance().getApp().getNav(null).getSettings().get(order).handleEvent(this, "switch", null);
    	// handleEvent may already have finished this activity, so finish is called only if it has
    	// not.
    	if(!this.isFinishing()) {
    		finish();
    	}
    	return handled;
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
    	// Only the first, non-repeated back press with empty history is redirected to settings
    	// entry 0. Any other key goes to the default handling.
    	if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0 && AppResource.getInstance().hasHistory() != true)
    	{
        	AppResource.getInstance().getApp().getNav(null).getSettings().get(0).handleEvent(this, "switch", null);
        	finish();
    	}
    	else {
    		handled=super.onKeyDown(keyCode,event);
    	}
        return handled;
    }
    

}
