/*
 * Opens the device calendar's event editor, prefilled from the script's expanded keys. exec first
 * builds two parsers from the "date_format" pattern. It then fills an ACTION_EDIT intent of the
 * calendar event type with begin and end times, an all-day flag, a title, a location and a
 * description. The start comes from "start_date". The end comes from "end_date" when that key is
 * non-empty, and otherwise from "duration" minutes added to the start. Date strings are read as
 * GMT unless the "local" key is true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AddCalendarEventScript extends Script
{
    private static final String TAG = AddCalendarEventScript.class.getSimpleName();

    private static final String CALENDAR_INTENT = "vnd.android.cursor.item/event";

    /**
     * These are the extra names the calendar editor reads from the intent.
     */
    public static final String EVENT_BEGIN_TIME = "beginTime";
    public static final String EVENT_END_TIME = "endTime";
    public static final String EVENT_TITLE = "title";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_DESCRIPTION = "description";
    public static final String EVENT_ALL_DAY = "allDay";

    /**
     * Both formatters use the "date_format" pattern; gmtFormat parses in GMT and localFormat in
     * the device's default time zone.
     */
    private DateFormat gmtFormat;
    private DateFormat localFormat;

    public AddCalendarEventScript(){}

    public String getType()
    {
        return "event_add";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        initTimeFormats();

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType(CALENDAR_INTENT);
        Date startDate = getStartDate();
        // The begin extra is left out when no start date was given or when parsing it failed.
        Long startTime = startDate != null ? startDate.getTime() : null;
        if ( startTime != null ) {
            intent.putExtra(EVENT_BEGIN_TIME, startTime);
        }
        Long stopTime = getStopTime();
        if ( stopTime != null ) {
            intent.putExtra(EVENT_END_TIME, stopTime);
        }
        // The all-day flag is true only when both "end_date" and "duration" expand to null.
        intent.putExtra(EVENT_ALL_DAY, isAllDay() );
        intent.putExtra(EVENT_TITLE, getTitle() );
        intent.putExtra(EVENT_LOCATION, getLocation() );
        intent.putExtra(EVENT_DESCRIPTION, getNotes() );
        activity.startActivity( intent );
        return true;
    }

    private String getDuration() {
        return expandKey("duration");
    }

    private String getEndDate() {
        return expandKey("end_date");
    }

    private String getTitle() {
        return Util.blankIfNull(expandKey("title"));
    }

    private String getNotes() {
        return Util.blankIfNull(expandKey("notes"));
    }

    private String getLocation() {
        return Util.blankIfNull(expandKey("location"));
    }

    private String getDateFormat() {
        return Util.blankIfNull(expandKey("date_format"));
    }

    private boolean isLocalTimeZone() {
        return Util.getBool(expandKey("local"));
    }

    /**
     * Returns null for an empty "start_date" key. Otherwise, unless "local" is set, it parses the
     * text as GMT, formats that instant as local wall-clock text, and parses the text back in the
     * local zone. With a pattern of "HH:mm" on a UTC+2 device, "10:00" GMT becomes "12:00" local,
     * which is the same instant.
     */
    private Date getStartDate()
    {
        String rawDateStr = expandKey("start_date");
        Date date = null;
        if ( TextUtils.isEmpty(rawDateStr) ) {
            date = null;
        }
        else {
            try {
                String tempDate = rawDateStr;
                if ( !isLocalTimeZone() ) {
                    date = gmtFormat.parse(rawDateStr);
                    tempDate = localFormat.format(date);
                }
                date = localFormat.parse(tempDate);
            }
            catch ( ParseException pe ) {
                // A parse failure is logged and yields null, so the event gets no begin time.
                LogMgr.error(TAG, pe);
                date = null;
            }
        }
        return date;
    }

    /**
     * A non-empty "end_date" is parsed the same way as the start date. Otherwise the end is the
     * start plus "duration" minutes, for example a 09:00 start with a duration of "90" gives
     * 10:30. Without a parsable start or a duration, the end time is null and no end extra is
     * added.
     */
    private Long getStopTime()
    {
        Long stopTime = null;

        String rawEndGmtDate = getEndDate();
        if ( TextUtils.isEmpty(rawEndGmtDate) ) {
            String duration = getDuration();
            Date startDate = getStartDate();

            if ( !TextUtils.isEmpty(duration) && startDate != null) {
                // The duration is treated as whole minutes after Util.zeroIfNotValid.
                int minutesDuration = Util.zeroIfNotValid(duration);

                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                cal.add(Calendar.MINUTE, minutesDuration);
                stopTime = cal.getTimeInMillis();
            }
        }
        else if ( !TextUtils.isEmpty(rawEndGmtDate) ) {
            Date date;
            String tempDate = rawEndGmtDate;
            try {
                if ( !isLocalTimeZone() ) {
                    date = gmtFormat.parse(rawEndGmtDate);
                    tempDate = localFormat.format(date);
                }
                date = localFormat.parse(tempDate);
                stopTime = date.getTime();
            }
            catch ( ParseException pe ) {
                LogMgr.error(TAG, pe);
                // A bad end date is logged and yields no end time rather than failing the whole
                // action.
                return null;
            }
        }
        return stopTime;
    }

    private boolean isAllDay()
    {
        boolean allDay = false;
        if ( getEndDate() == null && getDuration() == null ) {
            allDay = true;
        }
        return allDay;
    }

    /**
     * The formatters are built only on the first call; both fields are assigned together, so they
     * are null only before that first call.
     */
    private void initTimeFormats()
    {
        if ( gmtFormat == null && localFormat == null ) {
            gmtFormat = new SimpleDateFormat(getDateFormat());
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            localFormat = new SimpleDateFormat(getDateFormat());
            localFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        }
    }
}
