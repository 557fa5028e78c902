package com.veltavo.health.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.models.other.App;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.Setting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Static helpers shared by the models, controllers and scripts.
 */
public final class Util
{
    private static final int VIBRATE_MILLIS = 50;

    private Util()
    {
    }

    /**
     * "true", "yes" or "1" in any case count as true; anything else, null included, is false.
     */
    public static boolean getBool(String value)
    {
        if (value == null)
        {
            return false;
        }
        String v = value.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
    }

    public static String blankIfNull(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * Parses a colour the way Color.parseColor does ("#RRGGBB", "#AARRGGBB" or a name); null, empty
     * or malformed values give 0, which callers read as no colour.
     */
    public static int parseColor(String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return 0;
        }
        try
        {
            return Color.parseColor(value.trim());
        }
        catch (IllegalArgumentException e)
        {
            return 0;
        }
    }

    public static int zeroIfNotValid(String value)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static long zeroLongIfNotValid(String value)
    {
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (Exception e)
        {
            return 0L;
        }
    }

    public static float zeroFloatIfNotValid(String value)
    {
        try
        {
            return Float.parseFloat(value.trim());
        }
        catch (Exception e)
        {
            return 0f;
        }
    }

    /**
     * Degrees to millionths of a degree, e.g. 40.5 gives 40500000.
     */
    public static int getMicroDegree(float degrees)
    {
        return (int) (degrees * 1E6);
    }

    /**
     * Tries each of Constants.METADATA_DATE_FORMATS; null if none matches.
     */
    public static Date parseDate(String value)
    {
        try
        {
            return DateUtils.parseDate(value, Constants.METADATA_DATE_FORMATS);
        }
        catch (DateParseException e)
        {
            return null;
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL string literal.
     */
    public static String sqlEncode(Object value)
    {
        return value == null ? "" : value.toString().replace("'", "''");
    }

    /**
     * Splits "a=1&b=2" into a map in order, without decoding. A pair without "=" maps to null.
     */
    public static Map<String, String> getMapWithQueryString(String query)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : query.split("&"))
        {
            if (pair.length() == 0)
            {
                continue;
            }
            int index = pair.indexOf('=');
            if (index == -1)
            {
                map.put(pair, null);
            }
            else
            {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }

    /**
     * A URL is local unless it is fetched over http or https.
     */
    public static boolean isLocalFileURL(String url)
    {
        String lower = blankIfNull(url).trim().toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }

    /**
     * Private strings stay encoded: none is decoded here, so callers get no value.
     */
    public static String getESPrivateString(char[] encoded)
    {
        return null;
    }

    /**
     * @param writable true if the external storage must also be writable
     */
    public static boolean hasStorage(boolean writable)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return !writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean hasInternetConnection()
    {
        ConnectivityManager cm = (ConnectivityManager) AppResource.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Reads a res/raw file as UTF-8 text; "" if it cannot be read.
     */
    public static String getStringFromRawDirectoryFile(int resId)
    {
        InputStream in = null;
        try
        {
            in = AppResource.getInstance().getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Shows a dialog managed by the activity when it is an AppViewControllerActivity, else shows it
     * directly.
     */
    public static void showDialog(Activity activity, int id, Dialog dialog)
    {
        if (activity instanceof AppViewControllerActivity)
        {
            ((AppViewControllerActivity) activity).showDialog(id, dialog);
        }
        else if (activity != null && !activity.isFinishing())
        {
            dialog.show();
        }
    }

    public static void showKeyboard(View view)
    {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void dismissKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void vibrate(Context context)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator())
        {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }

    /**
     * Height in pixels of one line in the font (its point size is in sp, as TextView.setTextSize
     * reads it).
     */
    public static int calculateFontHeight(FontSpec fontSpec)
    {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(fontSpec.getTypeface(), fontSpec.getStyle()));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSpec.getPointSize(),
                AppResource.getInstance().getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * Appends the text disclosure indicator (" > ") to a list row.
     */
    public static void setDisclosureIndicator(Context context, ViewGroup row)
    {
        TextView indicator = new TextView(context);
        indicator.setText(Constants.DISCLOSURE_INDICATOR_STRING);
        row.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the options menu with one item per Nav setting (item id = its index, title its
     * "caption", icon its "image") and a Settings item (id Constants.SETTINGS_ITEM_ID) unless the
     * app hides it. The item for currentOrder, the view being shown, is left out.
     *
     * @return true if the menu has any item
     */
    public static boolean setMenuItems(Menu menu, Resources res, int currentOrder)
    {
        App app = AppResource.getInstance().getApp();
        if (app == null)
        {
            return false;
        }
        ArrayList<Setting> settings = app.getNav(null).getSettings();
        for (int i = 0; i < settings.size(); i++)
        {
            if (i == currentOrder)
            {
                continue;
            }
            Setting setting = settings.get(i);
            MenuItem item = menu.add(Menu.NONE, i, i, setting.getAttribute("caption"));
            String icon = setting.getAttribute("image");
            if (icon.length() > 0)
            {
                Bitmap bitmap = AppImage.getImageWithPath(icon);
                if (bitmap != null)
                {
                    item.setIcon(new BitmapDrawable(res, bitmap));
                }
            }
        }
        if (currentOrder != Constants.SETTINGS_ITEM_ID && !app.isHideSettingsMenu())
        {
            menu.add(Menu.NONE, Constants.SETTINGS_ITEM_ID, settings.size(), "Settings")
                    .setIcon(android.R.drawable.ic_menu_preferences);
        }
        return menu.size() > 0;
    }
}
