/*
 * Reads the display's density and pixel width and height from the context's resources, and reports
 * the platform name as the fixed "android", whatever context is passed.
 */
package com.galvizo.square.utils;

import android.content.Context;

public class ScreenUtils {

    public static String getOs(Context context) {
        return "android";
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
