/*
 * Holds one in-app notification with its display data: a relative age string and an icon chosen
 * from its type code. The constructor derives both once, so time_ago reflects the moment of
 * construction and does not update later. getPeriode turns a timestamp into a count, a unit and
 * the localized word for ago. getresIcon loads a drawable from the ic_notification set, while
 * getIcon(int) returns a resource id from the ic_status_bar set. Every string and drawable comes
 * through MyApplication.getInstance, so the application must exist before any of these run.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NotificationModel {
    /**
     * Type codes 2 to 13 each map to their own icon in getresIcon and getIcon(int). TYPE_REGULAR
     * and any unlisted code fall to the default icon.
     */
    public final static int TYPE_REGULAR = 1;
    public final static int TYPE_HR = 2;
    public final static int TYPE_BR = 3;
    public final static int TYPE_BP = 4;
    public final static int TYPE_STEPS = 5;
    public final static int TYPE_SLEEP = 6;
    public final static int TYPE_SOS = 7;
    public final static int TYPE_WE_CARE = 8;
    public final static int TYPE_GUARDIAN = 9;
    public final static int TYPE_NEW_APP = 10;
    public final static int TYPE_NEW_FW = 11;
    public final static int TYPE_LOW_BATTERY = 12;
    public final static int TYPE_SCHEDULED_MEASUREMENT_READY = 13;
    /**
     * Tested in both default branches, where either value leaves the default icon in place.
     */
    public static final boolean DIFFERENT_ICON = true;

    public long id;
    public long timestamp;
    public int type;
    public Drawable drawable;
    /**
     * Computed by getPeriode at construction.
     */
    public String time_ago;
    public String content;

    /**
     * Takes an id, a type, a timestamp in epoch milliseconds and content text. The icon is loaded
     * here, so building one needs the application resources.
     */
    public NotificationModel(long _id, int t, long tmpstmp, String arg) {
        id = _id;
        type = t;
        timestamp = tmpstmp;
        time_ago = getPeriode(timestamp);
        content = arg;
        drawable = getresIcon(type);
    }

    /**
     * Picks the largest unit whose whole count is non-zero, testing years of 365 days, months of
     * 730 hours, then days, hours, minutes and seconds. The difference is absolute, so a future
     * timestamp reads the same as a past one. Example: a timestamp 90,000 s old gives 0 years and
     * 0 months (90,000 / 2,628,000), then 1 day. The result is 1, the day label and the ago label.
     */
    public static String getPeriode(long timestamp) {

        Date date = new Date(timestamp);
        Date DateTime = new Date();
        long diff = Math.abs((DateTime.getTime() - date.getTime()));
        // Whole seconds only; the sub-second remainder is dropped, so anything under 1 s gives 0
        // seconds.
        double Seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        if ((Math.floor((Seconds / (60 * 60 * 24 * 365)))) > 0)
            return Appends((Math.floor((Seconds / (60 * 60 * 24 * 365)))),
                    " " + getString(R.string.created_on_year));
        // an average month of 730 hours
        if (Math.floor((Seconds / (60 * 60 * 730))) > 0)
            return Appends((Math.floor((Seconds / (60 * 60 * 730)))), " "
                    + getString(R.string.created_on_month));
        if (Math.floor((Seconds / (60 * 60 * 24))) > 0)
            return Appends((Math.floor((Seconds / (60 * 60 * 24)))), " "
                    + getString(R.string.created_on_day));
        if (Math.floor((Seconds / (60 * 60))) > 0)
            return Appends((Math.floor((Seconds / (60 * 60)))), " "
                    + getString(R.string.created_on_hour));
        if (Math.floor((Seconds / 60)) > 0)
            return Appends((Math.floor((Seconds / 60))), " "
                    + getString(R.string.created_on_minute));
        return Appends((Math.floor(Seconds)), " "
                + getString(R.string.created_on_second));

    }

    /**
     * Resolves text against the application context, so callers need not supply a Context.
     */
    static String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    /**
     * The long cast drops the .0 of the floored double. This gives text such as 3, the unit label
     * and the ago label, separated by spaces.
     */
    private static String Appends(double value, String arg) {
        return ((long) value) + arg + " " + getString(R.string.created_on_ago);
    }

    public static Drawable getresIcon(int type) {
        // Fallback for TYPE_REGULAR and unknown codes.
        int resid = R.drawable.ic_pending_notifications_black;
        switch (type) {
            case TYPE_HR:
                resid = R.drawable.ic_notification_hr;
                break;
            case TYPE_BR:
                resid = R.drawable.ic_notification_br;
                break;
            case TYPE_BP:
                resid = R.drawable.ic_notification_bp;
                break;
            case TYPE_STEPS:
                resid = R.drawable.ic_notification_steps;
                break;
            case TYPE_SLEEP:
                resid = R.drawable.ic_notification_sleep;
                break;
            case TYPE_SOS:
                resid = R.drawable.ic_notification_sos;
                break;
            case TYPE_WE_CARE:
                resid = R.drawable.ic_notification_wecare;
                break;
            case TYPE_GUARDIAN:
                resid = R.drawable.ic_notification_gurdian;
                break;
            case TYPE_NEW_APP:
                resid = R.drawable.ic_notification_newapp;
                break;
            case TYPE_NEW_FW:
                resid = R.drawable.ic_notification_firmware;
                break;
            case TYPE_LOW_BATTERY:
                resid = R.drawable.ic_notification_low_baterry;
                break;
            case TYPE_SCHEDULED_MEASUREMENT_READY:
                resid = R.drawable.ic_notification_schedule;
                break;
            default:
                if (DIFFERENT_ICON)
                    break;
        }
        // Filtering is off, so the colour argument has no effect and the drawable keeps its own
        // colours.
        return getIcon(MyApplication.getInstance(), resid, false, R.color.black);
    }

    /**
     * Returns only a resource id, defaulting to new_icon for TYPE_REGULAR and unknown codes, so
     * the caller loads the image itself.
     */
    public static int getIcon(int type) {
        int resid = R.drawable.new_icon;
        switch (type) {
            case TYPE_HR:
                resid = R.drawable.ic_status_bar_hr;
                break;
            case TYPE_BR:
                resid = R.drawable.ic_status_bar_br;
                break;
            case TYPE_BP:
                resid = R.drawable.ic_status_bar_bp;
                break;
            case TYPE_STEPS:
                resid = R.drawable.ic_status_bar_steps;
                break;
            case TYPE_SLEEP:
                resid = R.drawable.ic_status_bar_sleep;
                break;
            case TYPE_SOS:
                resid = R.drawable.ic_status_bar_sos;
                break;
            case TYPE_WE_CARE:
                resid = R.drawable.ic_status_bar_we_care;
                break;
            case TYPE_GUARDIAN:
                resid = R.drawable.ic_status_bar_gurdian;
                break;
            case TYPE_NEW_APP:
                resid = R.drawable.ic_status_bar_newapp;
                break;
            case TYPE_NEW_FW:
                resid = R.drawable.ic_status_bar_firmware;
                break;
            case TYPE_LOW_BATTERY:
                resid = R.drawable.ic_status_bar_lowbaterry;
                break;
            case TYPE_SCHEDULED_MEASUREMENT_READY:
                resid = R.drawable.ic_status_bar_schedule;
                break;
            default:
                if (DIFFERENT_ICON)
                    break;
        }
        return resid;
    }

    /**
     * On API 21 and up the drawable is loaded against the context's theme; older versions use the
     * overload without a theme. With filter set, the colour resource tints the icon's visible
     * pixels through SRC_ATOP while keeping its alpha shape.
     */
    public static Drawable getIcon(Context context, int resId, boolean filter, int colorId) {
        Drawable icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = context.getResources().getDrawable(resId, context.getTheme());
        } else {
            icon = context.getResources().getDrawable(resId);
        }
        if (filter) {
            icon.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP);
        }
        return icon;
    }
}
