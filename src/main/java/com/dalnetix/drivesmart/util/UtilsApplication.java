/*
 * Reads the installed package's version name through PackageManager, either alone or prefixed with
 * the app_name string resource; each method returns null if the package lookup fails.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalnetix.drivesmart.cn.R;

public class UtilsApplication {

    /**
     * Builds a label such as "Name 2.3" from app_name, a space and versionName; the lookup asks
     * for the app's own package, so NameNotFoundException is only logged and the result stays
     * null.
     */
    public static String getAppVersion(Context context)  {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = context.getResources().getString(R.string.app_name) + " " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAppVersionOnly(Context context)  {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Same lookup and result as getAppVersionOnly: the bare versionName, or null on failure.
     */
    public static String getAppOnlyVersion(Context context)  {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
