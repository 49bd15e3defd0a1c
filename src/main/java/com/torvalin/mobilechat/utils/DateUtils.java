/*
 * Parses server date strings and formats dates for display, all in the device's default locale and
 * time zone. getTimeString picks a label by age: today's dates show as HH:mm, yesterday's as a
 * localized word, and older ones as dd.MM.yyyy. isToday and isYesterday decide this by comparing
 * year, month and day fields of Calendar instances.
 */
package com.torvalin.mobilechat.utils;

import android.content.Context;

import com.torvalin.mobilechat.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String TAG = "DateUtils";

    /**
     * First tries the pattern with milliseconds, then the one without. If both fail, it returns
     * the current time instead of null, so callers always get a date. The formats use the default
     * time zone, and SimpleDateFormat is lenient by default.
     */
    public static Date getDateTime(final String stringDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            return sdf.parse(stringDate);
        } catch (ParseException e) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                return sdf1.parse(stringDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return Calendar.getInstance().getTime();
    }
    
    public static String getFromattedStringFromDate(Date date, String formatString) {

        // A null date gives null here, unlike getDateTime(Date) and getDate, which give an empty
        // string.
        if (date == null)
            return null;

        SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());

        return format.format(date);
    }

    public static String getDateTime(Date date) {
        if (date == null) return "";
        // SHORT style lets the device locale choose field order and separators.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String getDate(Date date) {
        if (date == null) return "";
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static Date getDateFromString(String date) {
        // Unlike getDateTime(String), a parse failure here returns null rather than the current
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the epoch milliseconds together with the device zone's standard offset, signed, as
     * "+hh:mm" or "-hh:mm".
     */
    public static String getNetStringFromDate(Date date) {
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        // getRawOffset is in milliseconds and leaves out daylight saving. For example, -19800000
        // ms becomes -330 minutes.
        int offsetMinutes = calendar.getTimeZone().getRawOffset() / 60000;
        // The hours and minutes come from the absolute value, so -330 gives "05:30". The sign is
        // added separately on the next line.
        String tzString = String.format(Locale.US, "%02d:%02d", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
        // With epoch milliseconds 1000 and an offset of -330 minutes, the result is
        // "///Date(1000-05:30)///".
        return "///Date(" + date.getTime() + (offsetMinutes < 0 ? "-" : "+") + tzString + ")///";
    }

    public static String getTimeString(Context context, Date date) {
        if (date == null) return "";
        if (isToday(date)) {
            return getFromattedStringFromDate(date, "HH:mm");
        } else if (isYesterday(date)) {
            return context.getResources().getString(R.string.yesterday);
        } else {
            return getFromattedStringFromDate(date, "dd.MM.yyyy");
        }
    }

    /**
     * The string goes through getDateTime first, so a string that cannot be parsed falls back to
     * the current time and is shown as today's HH:mm.
     */
    public static String getTimeString(Context context, String date) {
        if (date == null) return "";

        Date dat = getDateTime(date);

        if (isToday(dat)) {
            return getFromattedStringFromDate(dat, "HH:mm");
        } else if (isYesterday(dat)) {
            return context.getResources().getString(R.string.yesterday);
        } else {
            return getFromattedStringFromDate(dat, "dd.MM.yyyy");
        }
    }

    public static boolean isYesterday(final Date date) {
        if (date == null) return false;
        final Calendar today = Calendar.getInstance();
        final Calendar cutOff = Calendar.getInstance();
        cutOff.setTimeInMillis(date.getTime());
        // Moving "now" back one day through Calendar.add handles month and year rollover: on the
        // first of a month, this yields the last day of the previous month.
        today.add(Calendar.DATE, -1);
        return today.get(Calendar.YEAR) == cutOff.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == cutOff.get(Calendar.MONTH) &&
                today.get(Calendar.DATE) == cutOff.get(Calendar.DATE);
    }

    /**
     * Matches by calendar fields in the default zone, not by a 24-hour window, so a time just
     * before midnight counts as today until the date changes.
     */
    public static boolean isToday(final Date date) {
        if (date == null) return false;
        final Calendar today = Calendar.getInstance();
        final Calendar cutOff = Calendar.getInstance();
        cutOff.setTimeInMillis(date.getTime());
        return today.get(Calendar.YEAR) == cutOff.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == cutOff.get(Calendar.MONTH) &&
                today.get(Calendar.DATE) == cutOff.get(Calendar.DATE);
    }
}
