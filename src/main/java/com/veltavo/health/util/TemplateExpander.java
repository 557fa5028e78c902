/*
 * Supplies the values that Template.expand puts in place of tags: for a tag such as [[dict:name]],
 * Template calls the public static method here whose name matches the part before the first colon,
 * passing the text after it (up to a last colon, which starts the formatters). That is why each
 * method takes one String and returns a String. Values come from the dictionary, the current row
 * of a data source query, the current favorite, or device and account state. Each result passes
 * through blankIfNull, so a missing value becomes an empty string rather than null. An exception
 * thrown here is caught by Template, which then keeps the tag's input text as the result.
 */
package com.veltavo.health.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.managers.FacebookMgr;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.managers.TwitterMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.Favorite;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TemplateExpander
{
    private static final String CLASS_TAG = TemplateExpander.class.getSimpleName();

    public static String dict(String key)
    {
        String result = DictMgr.getInstance().getDictValueForKey(key);
        result = blankIfNull(result, key);
        return result;
    }

    public static String dictRemove(String key)
    {
        String result = DictMgr.getInstance().removeDictValueForKey(key);
        result = blankIfNull(result, key);
        return result;
    }

    /**
     * Reads one column of the current row of the query bound to this path. If any link in the
     * chain is missing (no query manager, no results or no current row), the result stays null and
     * the method returns an empty string.
     */
    public static String ds(String dsPath)
    {
        String result = null;

        DataSourcePath dsp = new DataSourcePath(dsPath);

        QueryMgr dQueryMgr = AppResource.getQueryMgrWithDataSourcePath(dsp);
        if (dQueryMgr != null)
        {
            QueryResults dQRs = dQueryMgr.getCurrentQueryResults();
            if (dQRs != null)
            {
                DataObject dDo = dQRs.getCurrentRow();

                if (dDo != null)
                {
                    // _count and _index are reserved column names, and they are reached only when
                    // a current row exists.
                    if (dsp.getColumn().equals("_count"))
                    {
                        result = Integer.toString(dQRs.getCount());
                    }
                    else if (dsp.getColumn().equals("_index"))
                    {
                        // With no rows, the index is reported as 0 instead of cursor index plus
                        // one.
                        if (dQRs.getCount() == 0)
                        {
                            result = "0";
                        }
                        else
                        {
                            // The cursor index is zero-based but the reported index is one-based,
                            // so a cursor at position 0 of 5 rows gives "1".
                            result = Integer.toString(dQRs.getCursorIndex() + 1);
                        }
                    }
                    else
                    {
                        result = dDo.getObjectForKey(dsp.getColumn());
                    }
                }
            }
        }

        result = blankIfNull(result, dsPath);
        return result;

    }

    public static String fave(String path)
    {
        String result = null;

        DataSourcePath dse = new DataSourcePath(path);
        // The column is read from the favorite's data dictionary; with no current favorite for the
        // path, the result is blank.
        Favorite favorite = Favorite.getCurrentFavoriteForDataSourcePath(dse);
        if (favorite != null)
        {
            result = favorite.getDataObjectDict().get(dse.getColumn());
        }

        result = blankIfNull(result, path);
        return result;
    }

    /**
     * Keys are matched ignoring case. An unlisted key leaves the result null, so it returns an
     * empty string and the key is logged.
     */
    public static String sys(String key)
    {
        String result = null;

        if (key.equalsIgnoreCase("version"))
        {
            // For example, version "3.2", build "145" on an ad hoc build gives "3.2.145_adhoc".
            result = String.format("%s.%s%s", AppResource.getInstance().getAppVersion(), AppResource.getInstance().getAppBuild(), (AppResource.getInstance().isAdHocBuild() ? "_adhoc" : ""));
        }
        else if (key.equalsIgnoreCase("localTime"))
        {
            Calendar cal = Calendar.getInstance();
            // Integer division by 1000 turns the milliseconds into whole seconds since the epoch,
            // so 1500 ms gives "1".
            result = String.valueOf(cal.getTimeInMillis() / 1000);
        }
        else if (key.equalsIgnoreCase("gmtTime"))
        {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            result = String.valueOf(cal.getTimeInMillis() / 1000);
        }
        else if (key.equalsIgnoreCase("osVersion"))
        {
            result = Build.VERSION.RELEASE;
        }
        else if (key.equalsIgnoreCase("viewReportingName"))
        {
            result = AppResource.getInstance().getCurrentViewReportingName();
        }
        else if (key.equalsIgnoreCase("country"))
        {
            result = Locale.getDefault().getCountry();
        }
        else if (key.equalsIgnoreCase("facebookUsername"))
        {
            result = FacebookMgr.getInstance(null).getUserName();
        }
        else if (key.equalsIgnoreCase("facebookPicture"))
        {
            result = FacebookMgr.getInstance(null).getUserPictureUrl();
        }
        else if (key.equalsIgnoreCase("twitterUsername"))
        {
            result = TwitterMgr.mScreenName;
        }
        else if (key.equalsIgnoreCase("twitterPicture"))
        {
            result = TwitterMgr.mPictureUrl;
        }
        else if (key.equalsIgnoreCase("networkStatus"))
        {
            result = ConnectionChangeReceiver.getConnectivityTypeText();
        }
        else if (key.equalsIgnoreCase("os"))
        {
            //Eventscripts are only run on android devices
            result = "android";
        }
        else if (key.equalsIgnoreCase("deviceClass"))
        {
            // Only the SDK level decides this: Honeycomb or later gives "tablet", and anything
            // earlier gives "handheld".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                result = "tablet";
            }
            else
            {
                result = "handheld";
            }
        }

        result = blankIfNull(result, key);
        return result;

    }

    public static String text(String data)
    {
        // Passes the tag's literal text through. The null key skips the failure log, so [[text:]]
        // quietly yields an empty string.
        return blankIfNull(data, null);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either becomes "", which Template
     * appends in place of the tag. The log message is built only when a key is given and INFO is
     * enabled.
     */
    private static String blankIfNull(String data, String key)
    {
        if (TextUtils.isEmpty(data))
        {
            data = "";
            if (key != null && LogMgr.isLoggable(Log.INFO))
            {
                LogMgr.info(CLASS_TAG, String.format("failed to expand template %s", key));
            }
        }

        return data;
    }
}
