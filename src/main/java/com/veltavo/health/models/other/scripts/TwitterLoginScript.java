/*
 * Script of type "twitter_login" that reads no attributes. When it runs, it wraps the current
 * activity in a new TwitterMgr and calls its login.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.TwitterMgr;

/**
 * Starts the Twitter authentication process.
 *
 *
 */
public class TwitterLoginScript extends Script {
    public TwitterLoginScript() {
        super();
    }

    @Override
    public String getType() {
        return "twitter_login";
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean exec(Activity context, View view) {
        // The context is cast to AppViewControllerActivity without a check. A new manager is
        // created on each exec.
        TwitterMgr twitter = new TwitterMgr((AppViewControllerActivity)context);
        twitter.login();
        return true;
    }
}
