/*
 * Gathers the device facts once, in the constructor, from resources, Build, the display metrics,
 * the default locale and the package manager, and loads the stored values from the preferences
 * file "com.ad4screen.sdk.config". Callers reach it through getInstance, which keeps one
 * Configuration2 per application context. Each setter updates its public field and writes the same
 * value with apply, so the field and the file agree. Dispatch rules and the in-app configuration
 * live only in the file and are read from it on every call.
 */
package com.ad4screen.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.R;
import com.ad4screen.sdk.common.SdkUtils;
import com.ad4screen.sdk.service.modules.tracking.model.DispatchRules;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's settings and the facts of this device, with the values the service stores (shared id,
 * counters, source, ids from the track reply). There is one instance, shared with
 * {@link Configuration2}; the stored values live in one preferences file.
 */
public class DeviceConfiguration {

    /** SDK version sent to the web services. */
    public static final String SDK_VERSION = "A3.0.8";

    /**
     * Typed as the subclass so Configuration2.getInstance can cast and return it; only touched
     * under the class lock in getInstance.
     */
    private static Configuration2 instance;

    private final Context context;
    /**
     * Every stored value below is read from this file in the constructor and written back by the
     * setters.
     */
    private final SharedPreferences prefs;

    public final String version = SDK_VERSION;
    public String partnerId;
    public String privateKey;
    public String packageName;
    public String deviceModel;
    public String screenSize;
    public String screenDensity;
    public String deviceSystemVersion;
    public String appName;
    public String displayAppName;
    public String bundleVersion;
    public String region;
    public String country;
    public String countryCode;
    public String language;
    public String timezone;
    public String ip;
    public String creationTime;
    public String androidId;
    /**
     * Starts true, and nothing in this class changes it.
     */
    public boolean trackDeviceIds = true;

    /**
     * Counters kept across runs; a file without them starts both at 0.
     */
    public int trackingCount;
    public int openCount;
    public String referrer;
    public String source;
    public String sourceTimestamp;
    public String sharedId;
    public String idfv;
    public String facebookAppId;
    public String googleAnalyticsUa;

    DeviceConfiguration(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.ad4screen.sdk.config", Context.MODE_PRIVATE);
        // The partner id and private key come from the app's string resources, not from the
        // preferences.
        partnerId = context.getString(R.string.add4screen_partner_id);
        privateKey = context.getString(R.string.add4screen_privatekey);
        packageName = context.getPackageName();
        deviceModel = Build.MODEL;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width by height in pixels as the display reports them, e.g. "1080x1920".
        screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        screenDensity = String.valueOf(metrics.densityDpi);
        deviceSystemVersion = Build.VERSION.RELEASE;
        appName = packageName;
        displayAppName = SdkUtils.getAppName(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            bundleVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // bundleVersion stays null when the package cannot be found.
            Log.internal("Configuration|No package info", e);
        }
        Locale locale = Locale.getDefault();
        region = locale.getCountry();
        // The country's name in English, e.g. "France" for a locale whose country is FR; region
        // and countryCode hold the code itself.
        country = locale.getDisplayCountry(Locale.ENGLISH);
        countryCode = locale.getCountry();
        language = locale.getLanguage();
        timezone = TimeZone.getDefault().getID();
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The creation time is stamped only when the file lacks it, so later instances keep the
        // first value, in seconds.
        if (!prefs.contains("creationTime")) {
            prefs.edit().putString("creationTime", String.valueOf(SdkUtils.getTimestamp())).apply();
        }
        // Reads back the value just put: apply updates the in-memory preferences at once, before
        // the disk write ends.
        creationTime = prefs.getString("creationTime", null);
        trackingCount = prefs.getInt("trackingCount", 0);
        openCount = prefs.getInt("openCount", 0);
        referrer = prefs.getString("referrer", null);
        source = prefs.getString("source", null);
        sourceTimestamp = prefs.getString("sourceTimestamp", null);
        sharedId = prefs.getString("sharedId", null);
        idfv = prefs.getString("idfv", null);
        facebookAppId = prefs.getString("facebookAppId", null);
        googleAnalyticsUa = prefs.getString("googleAnalyticsUa", null);
    }

    public static DeviceConfiguration getInstance(Context context) {
        synchronized (DeviceConfiguration.class) {
            // One instance per application context
            if (instance == null || ((DeviceConfiguration) instance).context != context.getApplicationContext()) {
                // Built as a Configuration2 so both classes' getInstance return the same object; a
                // different application context rebuilds it, rereading every fact and stored
                // value.
                instance = new Configuration2(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Each setter follows this pattern: the field first, then an asynchronous write of the same
     * value to the file.
     */
    public void setIdfv(String idfv) {
        this.idfv = idfv;
        prefs.edit().putString("idfv", idfv).apply();
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
        prefs.edit().putString("sharedId", sharedId).apply();
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        prefs.edit().putString("facebookAppId", facebookAppId).apply();
    }

    public void setGoogleAnalyticsUa(String googleAnalyticsUa) {
        this.googleAnalyticsUa = googleAnalyticsUa;
        prefs.edit().putString("googleAnalyticsUa", googleAnalyticsUa).apply();
    }

    /** Sets the source and stamps the time it was set; the two are always sent together. */
    public void setSource(String source) {
        // The source and its timestamp go into one edit, so the file never holds one without the
        // other.
        this.source = source;
        this.sourceTimestamp = String.valueOf(SdkUtils.getTimestamp());
        prefs.edit().putString("source", source).putString("sourceTimestamp", sourceTimestamp).apply();
    }

    public void incrementOpenCount() {
        // Pre-increment stores the new value: an openCount of 4 becomes 5 in both the field and
        // the file.
        prefs.edit().putInt("openCount", ++openCount).apply();
    }

    public void incrementTrackingCount() {
        prefs.edit().putInt("trackingCount", ++trackingCount).apply();
    }

    /** The event dispatch rules of the last track reply, or null. */
    public DispatchRules getDispatchRules() {
        String json = prefs.getString("dispatchRules", null);
        try {
            // A stored value that cannot be parsed is logged and treated as absent.
            return json == null ? null : new DispatchRules().fromJson(json);
        } catch (Exception e) {
            Log.internal("Configuration|Stored dispatch rules unreadable", e);
            return null;
        }
    }

    public void setDispatchRules(DispatchRules rules) {
        try {
            // Any failure, a null rules object included, is logged and leaves the earlier stored
            // rules in place.
            prefs.edit().putString("dispatchRules", rules.toJSON().toString()).apply();
        } catch (Exception e) {
            Log.error("Configuration|Could not store dispatch rules", e);
        }
    }

    /** The stored in-app configuration (JSON), or null. */
    public String getInAppConfig() {
        return prefs.getString("inAppConfig", null);
    }

    public void setInAppConfig(String json) {
        // A null json removes the stored value, since putString with null acts as remove.
        prefs.edit().putString("inAppConfig", json).apply();
    }
}
