package com.galvizo.square.utils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Retry windows and query building.
 */
public class DateUtils {
    private static final long ONE_HOUR = 60L * 60 * 1000;
    /**
     * 86,400,000 ms.
     */
    private static final long ONE_DAY = 24 * ONE_HOUR;

    public static String encode(String value) {
        try {
            // Null is sent as empty text. Spaces become "+", as in form encoding.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether the last try lies within the current retry window (one hour).
     */
    public static boolean isInTimeInterval(long lastTime) {
        // A lastTime in the future also counts as inside the window, since the difference is
        // negative.
        return System.currentTimeMillis() - lastTime < ONE_HOUR;
    }

    public static boolean isInOneDay(long startTime) {
        return System.currentTimeMillis() - startTime < ONE_DAY;
    }

    /**
     * Joins the pairs as key=value&..., the values as given.
     */
    public static String buildQuery(Map<?, ?> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Nothing is encoded here, so values holding "&" or "=" must go through encode first.
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }
}
