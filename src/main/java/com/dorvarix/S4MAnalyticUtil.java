/*
 * Reads attribution values and a persistent app id from a private SharedPreferences file named by
 * PREFS_NAME. The attribution method adds entries to a request's header map only when a context is
 * given and each value is non-null. The id method creates its value once and returns the stored
 * one afterwards.
 */
package com.dorvarix;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarix.utils.Utils;

import java.util.HashMap;

public class S4MAnalyticUtil {

    private static final String PREFS_NAME = "S4M_Shared_Prefs";

    /**
     * Methode to add the 2 suppemental dara needed for the ad attribution
     * @param headersParams the data structure
     * @param context the current context
     */
    public static void initReffererAndFBattrsForWS(HashMap<String, String> headersParams, Context context) {

        // A null context yields null preferences, so the whole block is skipped and nothing is
        // added.
        SharedPreferences s4mbPreference = getSharedPreferences(context);
        if (s4mbPreference != null) {
            String fbAttrs = Utils.getAttributionId(context.getContentResolver());
            if (fbAttrs != null)
                headersParams.put("ud", fbAttrs);
            String referrerID = s4mbPreference.getString("referrerId", null);
            if (referrerID != null)
                headersParams.put("uc", referrerID);
        }
    }

    /**
     * A simple cross-sessions device ID
     */
    public static String getCrmAppId(Context context) {
        SharedPreferences s4mbPreference = getSharedPreferences(context);
        String crmAppUser = s4mbPreference.getString("crm_app_id", null);
        // On the first call for this preferences file the id comes from Utils.SHA1FromEmpty. It is
        // committed synchronously so that later calls, in this or a later process, read the same
        // value.
        if (crmAppUser == null) {
            crmAppUser = Utils.SHA1FromEmpty();
            SharedPreferences.Editor editor = s4mbPreference.edit();
            editor.putString("crm_app_id", crmAppUser);
            editor.commit();
        }
        return crmAppUser;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences s4mbPreference = null;
        if (context != null) {
            s4mbPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return s4mbPreference;
    }

}
