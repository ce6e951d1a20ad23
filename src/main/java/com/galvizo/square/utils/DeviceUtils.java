/*
 * Reads identifiers from the telephony service. A missing permission, a missing SIM or any other
 * failure is caught, and a null result is mapped by nonNull, so every public method returns a
 * string and never throws.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony facts; what the app may not read gives "".
 */
public class DeviceUtils {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(Context context) {
        try {
            // Without the phone-state permission, or on a device without a modem, this call throws
            // and the result is "".
            return nonNull(telephony(context).getImei());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        try {
            return nonNull(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MCC followed by MNC, or "" without a SIM.
     */
    public static String getSimOperator(Context context) {
        try {
            // The MCC is always three digits, so "310260" splits into MCC 310 and MNC 260.
            return nonNull(telephony(context).getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimImsi(Context context) {
        try {
            // Returns the subscriber id (IMSI) of the SIM, or "" when it cannot be read.
            return nonNull(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lets callers join or compare the results without checking for null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
