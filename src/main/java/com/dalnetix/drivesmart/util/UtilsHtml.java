/*
 * Resolves localized HTML pages to file URLs, either bundled assets or files in internal storage.
 * Names are built from the current language code and, when the have_same_languages flag is set,
 * the lowercased country code. getLocalizedUrl checks each candidate against the asset listing
 * through assetExists and falls back to a less specific name.
 */
package com.dalnetix.drivesmart.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;

import java.io.File;
import java.io.IOException;

public class UtilsHtml {

    private static final String TAG = UtilsHtml.class.getSimpleName();

    private static final String INVITE_NAME_FILE = "invite_message";

    public static String getLocalizedUrl(String folder, String name) {
        String asset;
        String lang = UtilsLanguage.getCurrentLanguageCountryCode();
        if (Application.getContext().getResources().getBoolean(R.bool.have_same_languages)) {
            String country = UtilsLanguage.getCurrentCountryCode().toLowerCase();
            // Try with country and language
            asset = String.format("%s/%s_%s_%s.html", folder, name, lang, country);
            // Example: folder "help", name "faq", language "en" and country "us" give
            // "help/faq_en_us.html", then "help/faq_us.html" if that is absent; the fallback name
            // is used without checking that it exists.
            if (!assetExists(asset)) {
                // Try with country only
                asset = String.format("%s/%s_%s.html", folder, name, country);
            }
        } else {
            // Try with language only
            asset = String.format("%s/%s_%s.html", folder, name, lang);
            if (!assetExists(asset)) {
                // Default is plain name
                asset = String.format("%s/%s.html", folder, name);
            }
        }
        Log.d(TAG, "asset: " + asset);
        return "file:///android_asset/" + asset;
    }

    /**
     * There is no existence check or fallback here, so the returned file may be absent from
     * internal storage.
     */
    public static String getLocalizedInternalUrl(String folderName, String base_name) {
        String filename;
        String lang = UtilsLanguage.getCurrentLanguageCountryCode();
        if (Application.getContext().getResources().getBoolean(R.bool.have_same_languages)) {
            String country = UtilsLanguage.getCurrentCountryCode().toLowerCase();
            filename = String.format("%s_%s_%s.html", base_name, lang, country);
        } else {
            filename = String.format("%s_%s.html", base_name, lang);
        }

        File f = UtilsFile.getFile(folderName, filename);
        Log.d("termsConditions", "URL FILE ---> " + f.getAbsolutePath());
        return "file:///" + f.getAbsolutePath();
    }

    private static boolean assetExists(String name) {
        try {
            File fext = new File(name);
            AssetManager assets = Application.getContext().getAssets();
            // Lists the asset folder holding the file, or the root for names without a folder, and
            // compares plain names; a listing error counts as not found.
            String en_assets[] = assets.list(fext.getParent() == null ? "" : fext.getParent());
            if (en_assets != null) {
                for (String asset : en_assets) {
                    if (fext.getName().equals(asset)) {
                        return true;
                    }
                }
            }
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }
        return false;
    }

}
