package com.ad4screen.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ad4screen.sdk.R;

/**
 * Gates the web services: the track reply can interrupt a service for a while (a frequency in
 * seconds, counted from its last date). Also gives each service's url, from the setting
 * a4s_webservices_url.
 */
public class ServiceManager {

    /**
     * Each constant's name keys its stored settings and is what fromName matches; path is the url
     * suffix.
     */
    public enum WebserviceType {
        TrackingWebservice("track"),
        EventWebservice("event"),
        UpdateUserPreferencesWebservice("user"),
        UpdateLocationWebservice("location"),
        InAppWebservice("inapp"),
        InboxWebservice("inbox"),
        /**
         * No path, so getUrl gives null for this service.
         */
        FacebookTrackingWebservice(null);

        final String path;

        WebserviceType(String path) {
            this.path = path;
        }

        /** The type of a service name sent by the server, or null when unknown. */
        public static WebserviceType fromName(String name) {
            for (WebserviceType type : values()) {
                // Matches the constant name, not the path, ignoring case: "trackingwebservice"
                // matches, "track" does not.
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private static ServiceManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final String baseUrl;

    private ServiceManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.ad4screen.sdk.services", Context.MODE_PRIVATE);
        baseUrl = context.getString(R.string.a4s_webservices_url);
    }

    public static synchronized ServiceManager getInstance(Context context) {
        // One instance per application context
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    /** A service is available unless interrupted: frequency set and its period not yet over. */
    public boolean isAvailable(WebserviceType type) {
        // Missing settings read as 0: no frequency means no interruption, and no last date means
        // the period is already over.
        int frequency = prefs.getInt(type.name() + ".frequency", 0);
        long lastDate = prefs.getLong(type.name() + ".lastDate", 0L);
        // The long factor keeps frequency * 1000 from overflowing int. With frequency 60 and last
        // date t, the service opens again at t + 60,000 ms.
        return frequency <= 0 || System.currentTimeMillis() >= lastDate + frequency * 1000L;
    }

    public boolean isEnabled(WebserviceType type) {
        return isAvailable(type);
    }

    public boolean canCallWebservice(WebserviceType type) {
        return isAvailable(type);
    }

    /** Records a successful call: the interruption period starts again from now. */
    public void reportSuccess(WebserviceType type) {
        setLastDate(type, System.currentTimeMillis());
    }

    /**
     * reportUptime, markCalled and onWebserviceSuccess all record exactly what reportSuccess does.
     */
    public void reportUptime(WebserviceType type) {
        reportSuccess(type);
    }

    public void markCalled(WebserviceType type) {
        reportSuccess(type);
    }

    public void onWebserviceSuccess(WebserviceType type) {
        reportSuccess(type);
    }

    public void setFrequency(WebserviceType type, int frequency) {
        prefs.edit().putInt(type.name() + ".frequency", frequency).apply();
    }

    public void setLastDate(WebserviceType type, long date) {
        prefs.edit().putLong(type.name() + ".lastDate", date).apply();
    }

    /** The url of the service, or null when it has none. */
    public String getUrl(WebserviceType type) {
        if (type.path == null || baseUrl.length() == 0) {
            return null;
        }
        return baseUrl + type.path;
    }
}
