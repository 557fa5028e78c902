package com.veltavo.health;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Records the device orientation for the rest of the app, then hands off to SplashScreen and
 * closes itself.
 */
public class OrientationScreen extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //-- Get orientation. Set app orientation
        initOrientation();

        //remove activity transition
        getWindow().setWindowAnimations(0);

        //start the splash screen
        startActivity(new Intent(OrientationScreen.this, SplashScreen.class));
        // Finishing here keeps this screen off the back stack.
        finish();
    }

    private void initOrientation()
    {
        //-- Check to see if the device has a hardware keyboard that is hidden
        if(getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            //-- check to see if the orientation is portrait
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                AppResource.DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            else {
                AppResource.DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
        else {
            // Devices whose hardware keyboard is exposed, absent or undefined default to portrait,
            // whatever the current orientation.
            AppResource.DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
}
