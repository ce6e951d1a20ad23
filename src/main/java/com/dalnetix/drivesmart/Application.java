/*
 * Performs the app's process-wide setup at start-up, and skips all of it when running inside the
 * A4S process. Static fields hold the application context, notifications, notification listeners,
 * tips and single listener/receiver slots, which other code reads through static accessors. Most
 * of these are filled only by onCreate's main-process branch. The class registers itself with
 * LoginManager so that each login re-applies the language, syncs pending data and registers for
 * push. Configuration changes re-apply the stored language, and onTerminate stops GalviZo.
 */
package com.dalnetix.drivesmart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.galviZo.GalviZoManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.encryption.EncryptionManager;
import com.dalnetix.drivesmart.gcm.GCMManager;
import com.dalnetix.drivesmart.gcm.NetworkChangeReceiver;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.Tip;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.DataLogger;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.webservices.SyncUtil;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class Application extends android.app.Application implements LoginManager.LoginListener, Constants, EncryptionManager.OnEncryptionListener {
    public static final String USER_PREFERENCES = "UserPreferences";
    /**
     * Set in onCreate and left null in the A4S process, so getContext, getSharedPreferences,
     * getDensityName, loadTips and Config's static initializer all need the main-process branch to
     * have run first.
     */
    private static Context _context;
    private static Notifications _notifications;
    /**
     * Listeners que son notificados cuando se detecta un cambio en las notificaciones.
     */
    private static List<NotificationsListener> _notificationListeners;
    /**
     * Filled once by loadTips, which returns early when the list is non-null, so it is never
     * rebuilt while the process lives.
     */
    private static List<Tip> _tips;
    /**
     * A single slot: setting a new listener replaces the old one, and null is accepted.
     */
    private static NetworkChangeReceiver.OnConnectionChanged connectionListener;
    private static InAppHandlerBroadcastReceiver inAppHandlerBroadcastReceiver;
    /**
     * displayDensity and displayWidth are read once in onCreate and are not refreshed in
     * onConfigurationChanged.
     */
    public static float displayDensity;
    public static int displayWidth;

    @Override
    public void OnEncryptionStarted() {
        try {
            // Any exception thrown while showing the dialog on the application context is printed
            // and swallowed, so encryption carries on without the dialog.
            WebServicesUtil.showConnectingDialog(_context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void OnEncryptionFinished() {
        WebServicesUtil.hideConnectingDialog();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //If not is Ad4Push process...
        if (!A4S.isInA4SProcess(this)) {

            // This must stay ahead of the rest of the setup, because Config's static initializer
            // and loadTips read it through getContext.
            _context = getApplicationContext();

            // Start Ad4Push (listeners, etc)
            Ad4PushManager.getAd4PushManager(this);
            Log.d("ad4Push", "** Application Class **");

            //ZentaTix initialization
            ZentaTixCTagManager.sharedTCDemoTagManager().initZentatix(getApplicationContext());

            displayWidth  = getResources().getDisplayMetrics().widthPixels;
            displayDensity = getResources().getDisplayMetrics().density;

            // Track app creation
            AdTracker.trackEvent("app_created", "New app instance");
            //ZentaTix
            ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                    "App_event::::--Opening_app",
                    "App_event::::--Abriendo_app",
                    "open_app");

            // Starts as an empty Notifications, so getNotifications returns non-null from here on.
            _notifications = new Notifications();

            // Created only here, so addNotificationsListener, removeNotificationsListener and
            // setNotifications must not be called before this line.
            _notificationListeners = new ArrayList<NotificationsListener>();

            // Config is referenced here after _context has been assigned, which its static
            // initializer needs. The signature fingerprints are logged only in developer builds.
            if (Config.DEVELOPER_VERSION) logFingerprint();

            // Modules initialization
            AdTracker.initialize(_context);
            // WebServices receives the URL that Config chose for the configured environment.
            WebServices.initialize(_context, Config.SERVER_URL);
            SocialNetworks.initialize(_context);
            UtilsLanguage.initDefaultLanguage();

            // If there's a user logged, make synchronization petitions
            if (LoginManager.isUserLogged()) userLoggedSync();

            // Application scoped info
            loadTips();

            TermsConditionsManager.getTermsAndConditionsInstance().loadTermsAndPrivacy();

            // Listen login changes
            LoginManager.addListener(this);

            //Borramos archivos de proceso anterior no utilizados
            DataLogger.deleteUnusedFiles();


            // The Application itself is passed in, and it implements OnEncryptionListener.
            EncryptionManager.getInstance().checkEncryptedFiles(this);

            
            //-> Iniciamos GalviZo
            GalviZoManager.getInstance().initialize();

        }


    }

    private void logFingerprint() {
        try {
            String pkgName = getPackageName();

            PackageInfo info = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                // "SHA" is the JCA alias for SHA-1. Its digest is Base64-encoded below, while MD5
                // is printed as colon-separated hex.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatureBytes);

                String shaKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] md5Data = md5.digest(signatureBytes);
                String[] hex = new String[md5Data.length];
                for (int i = 0; i < md5Data.length; i++) {
                    int b = md5Data[i] & 0xFF;
                    // Adding 0x100 forces three hex digits, and the first one is dropped, giving
                    // two-digit zero padding: byte 0x0A gives "10a", which becomes "0a".
                    String str = Integer.toHexString(b + 0x100).substring(1, 3);
                    hex[i] = str;
                }
                // A 16-byte MD5 digest gives 16 pairs joined by colons, such as "0a:ff:…".
                String md5Key = TextUtils.join(":", hex);

                Log.e("PACKAGE:", pkgName);
                Log.e("SHA:", shaKey);
                Log.e("MD5:", md5Key);
            }
        } catch (Exception e) {
        }
    }

    public static Context getContext() {
        return _context;
    }

    public static SharedPreferences getSharedPreferences() {
        // Looked up by name on each call; the platform returns the same instance for the same
        // name.
        return _context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static List<Tip> getTips() {
        return _tips;
    }

    public static void addNotificationsListener(NotificationsListener listener) {
        // Null is ignored but duplicates are not, so a listener added twice is notified twice, and
        // each remove call drops only one entry.
        if (listener != null) _notificationListeners.add(listener);
    }

    public static void removeNotificationsListener(NotificationsListener listener) {
        _notificationListeners.remove(listener);
    }

    /**
     * Obtiene la última instancia de las notificaciones del usuario.
     */
    public static Notifications getNotifications() {
        return _notifications;
    }

    /**
     * Actualiza las notificaciones del usuario.
     */
    public static void setNotifications(Notifications notif) {
        // Null is replaced so that listeners and getNotifications always receive an object.
        if (notif == null) notif = new Notifications();
        _notifications = notif;

        // The live list is iterated, so a listener must not add or remove listeners inside its
        // callback, or the iterator throws ConcurrentModificationException.
        for (NotificationsListener listener : _notificationListeners) {
            listener.onNotificationsChanged(notif);
        }
    }

    public static String getDensityName() {
        String d = "hdpi";
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();

        // Densities that are not listed, such as 640 (xxxhdpi), keep the "hdpi" default, and TV
        // density also maps to "hdpi".
        int density = metrics.densityDpi;
        if (density == DisplayMetrics.DENSITY_LOW) d = "ldpi";
        else if (density == DisplayMetrics.DENSITY_MEDIUM) d = "mdpi";
        else if (density == DisplayMetrics.DENSITY_HIGH) d = "hdpi";
        else if (density == DisplayMetrics.DENSITY_XHIGH) d = "xhdpi";
        else if (density == DisplayMetrics.DENSITY_XXHIGH) d = "xxhdpi";
        else if (density == DisplayMetrics.DENSITY_TV) d = "hdpi";

        return d;
    }

    /**
     * Runs at start-up for an already logged-in user and again after each login.
     */
    private void userLoggedSync() {
        // We need to pick up pending trips
        SyncUtil.syncPendingTrips();

        // Para sincronizar las notificaciones pendientes
        SyncUtil.getPendingNotifications();

        UtilsBadges.checkUpdates();

    }

    public void loadTips() {
        // Idempotent: only the first call builds the list.
        if (_tips == null) {
            _tips = new ArrayList<Tip>();
            String pack = getPackageName();
            Resources res = getResources();
            // Each id gives four resource names; for id "3" these are "tip_header_3",
            // "tip_image_3", "tip_thumb_3" and "tip_content_3". getIdentifier returns 0 for any
            // name that is missing.
            String[] tipIds = Application.getContext().getResources().getStringArray(R.array.tips);
            for (String tipId : tipIds) {
                Tip tip = new Tip();
                tip.setId(tipId);
                tip.setTitleResourceId(res.getIdentifier("tip_header_" + tipId, "string", pack));
                tip.setImageResourceId(res.getIdentifier("tip_image_" + tipId, "drawable", pack));
                tip.setThumbResourceId(res.getIdentifier("tip_thumb_" + tipId, "drawable", pack));
                tip.setContentResourceId(res.getIdentifier("tip_content_" + tipId, "string", pack));
                _tips.add(tip);
            }
        }
    }

    public static void setConnectionListener(NetworkChangeReceiver.OnConnectionChanged listener) {
        connectionListener = listener;
    }

    public static NetworkChangeReceiver.OnConnectionChanged getConnectionListener() {
        return connectionListener;
    }

    @Override
    public void onLoginChanged(boolean logged) {

        // A logout makes no change here.
        if (logged) {
            // After an user logs in, we update language
            UtilsLanguage.initDefaultLanguage();
            userLoggedSync();
            // GCM registration is skipped only when the package name equals this exact literal.
            if(!getApplicationContext().getPackageName().equals("com.dalnetix.drivesmart.cn")) {
                GCMManager.registerId(_context);
            }
        }
        // Log out: MainActivity, the login launcher, opens the login screen (LoginManager.checkLogin).
    }

    public static InAppHandlerBroadcastReceiver getInAppHandlerBroadcastReceiver() {

        return inAppHandlerBroadcastReceiver;
    }

    public static void setInAppHandlerBroadcastReceiver(InAppHandlerBroadcastReceiver inAppHandlerBroadcastReceiver) {
        Log.d("a4s", "SETEAMOS LISTENER DE BROADCAST!");
        // A single slot: each call replaces the previous receiver.
        Application.inAppHandlerBroadcastReceiver = inAppHandlerBroadcastReceiver;
    }

    /**
     * Interface que los listener de notificactions implementan para detectar cambios.
     */
    public interface NotificationsListener {
        public void onNotificationsChanged(Notifications notif);
    }

    public interface InAppHandlerBroadcastReceiver {
       public void redirectToScreen(Object screen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //If not is Ad4Push process...
        if (!A4S.isInA4SProcess(this)) {

            //Coger el idioma almacenado y forzar cambio
            String languagePersisted = Persistence.getAppLocale();
            // Re-applies the persisted language so that it takes precedence over the locale
            // carried by the new configuration.
            UtilsLanguage.setUserLanguage(languagePersisted);

        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        //If not is Ad4Push process...
        if (!A4S.isInA4SProcess(this)) {

            //Parar GalviZo
            GalviZoManager.getInstance().removeGalviZo();
        }
    }

    @Override
    public final void onLowMemory() {
        if (A4S.isInA4SProcess(this)) {

        }
    }

    public static boolean countryChina() {
        // True only for an exact APP_ID match. Calling this loads Config, which needs _context to
        // be set.
        if(Config.APP_ID.equals("DriveSmart_CN")){
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load during start-up.
        MultiDex.install(this);
    }

}
