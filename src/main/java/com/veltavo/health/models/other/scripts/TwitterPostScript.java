/*
 * Script of type "twitter_post". It gathers the message, reporting value, silent flag and
 * shortener, then passes all four in one call to a new TwitterMgr built on the current activity.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.TwitterMgr;
import com.veltavo.health.util.Util;

/**
 * Posts a message to Twitter.
 *
 *
 */
public class TwitterPostScript extends Script {
    public TwitterPostScript() {
        super();
    }

    @Override
    public String getType() {
        return "twitter_post";
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean exec(Activity context, View view) {
        TwitterMgr twitter = new TwitterMgr((AppViewControllerActivity)context);
        // The arguments are read at exec time. The message and shortener are never null but may be
        // empty, and the context must be an AppViewControllerActivity.
        twitter.post(getMessage(), getReportingValue(), isSilent(), getShortener());
        return true;
    }

    /**
     * Checks whether the post is silent.
     *
     * @return true, if silent
     */
    private boolean isSilent() {
        return Util.getBool(expandKey("silent"));
    }


    /**
     * Gets the message.
     *
     * @return the string
     */
    private String getMessage() {
        return Util.blankIfNull(expandKey("message"));
    }

    /**
     * A missing shortener is passed to post as an empty string. Unlike the other getters in this
     * class, this one is public.
     */
    public String getShortener() {
        return Util.blankIfNull(expandKey("shortener"));
    }
}
