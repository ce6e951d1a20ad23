/*
 * Turns a timestamp string in yyyyMMddHHmmss form into a relative label in minutes, hours or days,
 * using localized string resources. getTimeToNow parses the string, measures the gap to the
 * current time in milliseconds, and lets getTimeDifference pick the unit using the thresholds
 * below.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;

import com.dalnetix.drivesmart.cn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilsCalendar {

    /**
     * Thresholds in milliseconds: one minute, one hour and one day.
     */
    private static final int MINUTE_LIMIT = 60 * 1000;
    private static final int HOUR_LIMIT = 60 * MINUTE_LIMIT;
    private static final int DAY_LIMIT = 24 * HOUR_LIMIT;

    public static String getTimeToNow(Context context, String date) {
        String time = "";
        try {
            Calendar eventCalendar = getEventCalendar(date);
            long timeEvent = eventCalendar.getTimeInMillis();
            Calendar nowCalendar = Calendar.getInstance();
            long timeNow = nowCalendar.getTimeInMillis();
            time = getTimeDifference(context, timeNow, timeEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    private static Calendar getEventCalendar(String timeEvent) {
        Calendar timeCalendar = null;
        try {
            String myFormatString = "yyyyMMddHHmmss";
            // No time zone is set, so the string is read in the device's default zone.
            SimpleDateFormat dfDate = new SimpleDateFormat(myFormatString);
            Date sessionDate = dfDate.parse(timeEvent);
            timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(sessionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeCalendar;
    }

    private static String getTimeDifference(Context context, Long timeNow, long timeEvent) {
        String time = "";
        long difference = timeNow - timeEvent;
        // Event times in the future give a negative difference and fall into the "now" case.
        if (difference <= MINUTE_LIMIT) {
            time = context.getResources().getString(R.string.community_newsfeed_time_now);
        }
        else if (difference > MINUTE_LIMIT && difference <= HOUR_LIMIT ) {
            // Example: a difference of 150000 ms is over a minute and under an hour, so 150000 /
            // 60000 gives 2 minutes.
            int timeDif = (int) difference / MINUTE_LIMIT ;
            time = context.getResources().getString(R.string.community_newsfeed_time_minutes, Math.abs(timeDif));
        }
        else if (difference > HOUR_LIMIT && difference <= DAY_LIMIT ) {
            int timeDif = (int) difference / HOUR_LIMIT ;
            time = context.getResources().getString(R.string.community_newsfeed_time_hours, Math.abs(timeDif));
        }
        else if (difference > DAY_LIMIT) {
            int timeDif = (int) (difference / DAY_LIMIT);
            time = context.getResources().getString(R.string.community_newsfeed_time_days, Math.abs(timeDif));
        }
        return time;
    }
}
