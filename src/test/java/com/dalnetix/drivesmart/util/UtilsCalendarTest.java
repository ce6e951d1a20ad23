/*
 * Checks that the relative "time ago" text for a timestamp is truncated to whole minutes, hours or
 * days, and that an unparsable timestamp gives an empty string. Robolectric supplies the context
 * that the text resources come from.
 */
package com.dalnetix.drivesmart.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsCalendarTest {

    /**
     * Formats the moment that lies the given number of milliseconds before now, in the compact
     * year-to-seconds form that getTimeToNow reads.
     */
    private static String ago(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void timeToNowTruncatesToWholeUnits() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("Just now", UtilsCalendar.getTimeToNow(ctx, ago(10_000)));
        // Each value is truncated, not rounded: 5 min 30 s shows as 5 min, 90 minutes as 1 h, and
        // three days and one minute as 3 days.
        assertEquals("5 min ago", UtilsCalendar.getTimeToNow(ctx, ago(5 * 60_000 + 30_000)));
        assertEquals("1 h ago", UtilsCalendar.getTimeToNow(ctx, ago(90 * 60_000)));
        assertEquals("3 days ago", UtilsCalendar.getTimeToNow(ctx, ago(3 * 86_400_000L + 60_000)));
        assertEquals("", UtilsCalendar.getTimeToNow(ctx, "not a date"));
    }
}
