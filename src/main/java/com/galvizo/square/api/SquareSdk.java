/*
 * Public entry point of the SDK, with its state kept in static fields shared by every instance. An
 * init method checks the context and the INTERNET permission, reads the WebView user agent and
 * saves the user id with an optional channel. It then starts StartupRunnable, which ends in
 * onStartup: reportActivation, then flushPending. Each report method forwards to EventReporter,
 * adding the listener when one is set, and most then start SyncRunnable to resend stored failed
 * activations on a new thread. appContext is set only by the init methods, so one of them must run
 * before anything that reads it.
 */
package com.galvizo.square.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvizo.square.prefs.AdIdPrefs;
import com.galvizo.square.prefs.DeviceInfoPrefs;
import com.galvizo.square.prefs.NetworkPrefs;
import com.galvizo.square.prefs.OsPrefs;
import com.galvizo.square.prefs.ScreenPrefs;
import com.galvizo.square.utils.AppConfig;
import com.galvizo.square.utils.FailureStore;
import com.galvizo.square.utils.HttpClient2;
import com.galvizo.square.utils.Order;
import com.galvizo.square.utils.PrefUtils;
import com.galvizo.square.utils.CommonUtils;
import com.galvizo.square.utils.Reflection;
import com.galvizo.square.utils.SpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareSdk {
    /**
     * Package-visible so that StartupRunnable can read it directly.
     */
    static Context appContext = null;

    private static SpHelper activeSpHelper = null;
    private static SpHelper otherSpHelper = null;

    /**
     * Static even though it is read as this.callback, so every instance shares one listener and
     * the last setListener call wins.
     */
    private static ResultCallback callback = null;
    /**
     * Each init call replaces this with a new DefaultLogger instance.
     */
    static DefaultLogger logger = null;
    private static EventReporter eventReporter = null;

    public static SdkLogger getLogger() {
        if (logger == null) {
            logger = new DefaultLogger();
        }
        return logger;
    }

    /**
     * The ids are written on the caller's thread before the startup thread starts. A null or empty
     * channel stores only the user id.
     */
    private void saveToPrefs(String uid, String channel) {
            if (TextUtils.isEmpty(channel)) {
                AdIdPrefs.getInstance(appContext).setM2id(uid);
            } else {
                AdIdPrefs.getInstance(appContext).setM2idAndChannel(uid, channel);
            }
        new Thread(new StartupRunnable(this)).start();
    }

    private void reportOrderList(String uid, ArrayList<Order> orders) {
        // An empty uid is reported only through onError, so with no listener set the call does
        // nothing.
        if (TextUtils.isEmpty(uid)) {
            if (this.callback != null) {
                callback.onError("userId cann't be null or empty!");
            }
        } else {
            if (this.callback != null) {
                eventReporter.report(uid, orders, CustomEvent.ADORDER, 0L, this.callback);
            } else {
                eventReporter.report(uid, orders, CustomEvent.ADORDER, 0L);
            }
            startSyncThread();
        }
    }

    private void reportPurchaseList(String uid, ArrayList<Order> orders) {
        if (TextUtils.isEmpty(uid)) {
            if (this.callback != null) {
                callback.onError("userId cann't be null or empty!");
            }
        } else {
            if (this.callback != null) {
                // Converts the orders into a JSONArray before reporting, so EventReporter gets an
                // array here and not the list.
                final JSONArray paySuccOrderList = Order.createPaySuccOrderList(orders);
                eventReporter.report(uid, paySuccOrderList, CustomEvent.ADPURCHASE, 0L, this.callback);
            } else {
                final JSONArray paySuccOrderList = Order.createPaySuccOrderList(orders);
                eventReporter.report(uid, paySuccOrderList, CustomEvent.ADPURCHASE, 0L);
            }
            startSyncThread();
        }
    }

    public void setDebugMode(boolean logable) {
        getLogger().setEnabled(logable);
    }

    private boolean checkPrerequisites(Context ctx) {
        return checkPermissions(ctx);
    }

    /**
     * The context is checked before the permission, so hasPermission never gets null. logger must
     * already be set, which the init methods do before calling this.
     */
    private boolean checkPermissions(Context ctx) {
        boolean passed = true;

        if (ctx == null) {
            passed = false;
            logger.logError("Missing context");
        } else if (CommonUtils.hasPermission(ctx, "android.permission.INTERNET") == false) {
            passed = false;
            logger.logError("Missing permission: INTERNET");
        }



        return passed;
    }
    
    /**
     * The activation or start report is issued before stored failures are resent.
     */
    final void onStartup() {
        reportActivation();
        flushPending();
    }

    /**
     * Android requires a WebView to be created on the app's UI thread, so the init methods run
     * this on the caller's thread and not on the startup thread. A failure is only printed, and
     * setUserAgent is then skipped.
     */
    private void collectUserAgent() {
        try {
            WebView webView = new WebView(appContext);
            WebSettings webSettings = webView.getSettings();
            String userAgent = webSettings.getUserAgentString();
            HttpClient2.getInstance().setUserAgent(userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSyncThread() {
        new Thread(new SyncRunnable(this)).start();
    }

    private void reportActivation() {
        // Three cases: an installed app reports ADSTART. Otherwise, if failed activations are
        // stored, RetryRunnable resends them and no new ADACTIVE is reported. If none are stored,
        // ADACTIVE is reported.
        if (isInstalled()) {
            if (this.callback != null) {
                eventReporter.report(null, null, CustomEvent.ADSTART, 0L, this.callback);
            } else {
                eventReporter.report(null, null, CustomEvent.ADSTART, 0L);
            }
        } else {
            SharedPreferences msp = FailureStore.getPreferences(appContext, "com.galvizo.convmobisdk.failed.active");
            if (msp != null && !msp.getAll().isEmpty()) {
                new Thread(new RetryRunnable(this)).start();

            } else {
                if (this.callback != null) {
                    eventReporter.report(null, null, CustomEvent.ADACTIVE, 0L, this.callback);
                } else {
                    eventReporter.report(null, null, CustomEvent.ADACTIVE, 0L);
                }
            }


        }

    }

    final void onActiveRetry() {
        flushPending();
    }

    private boolean isInstalled() {
        // Reads the "is_install" flag from the "sp_isActive" preferences.
        SpHelper sp = SpHelper.getInstance("sp_isActive", appContext);
        return sp.getBoolean("is_install");
    }

    public void initIdfa(Context context) {
        String androidID = PrefUtils.getValue(context, "androidIDFA",
                new String[0]);
        SpHelper sp = SpHelper.getInstance("sp_isActive", context);

        // Acts only when the "androidIDFA" preference is empty. If Play Services is available, it
        // asks for the advertising id and logs if it is null. If Play Services is unavailable or a
        // call throws, it stores an empty "idfa".
        if (TextUtils.isEmpty(androidID)) {
            try {
                if (Reflection.isGooglePlayServicesAvailable(context)) {
                    if (null == Reflection.getPlayAdId(context)) {
                        logger.logError("Unable to get Google Play Services Advertising ID at start time");
                    }
                } else {
                    sp.putString("idfa", "");
                    logger.logError("google play service is missing!!!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sp.putString("idfa", "");
                logger.logError("google play service is missing!!!");
            }
        }

    }

    public void initWithUserId(Context ctx, String userId) {
        appContext = ctx;
        logger = new DefaultLogger();

        // On failure, appContext and logger are already set, but nothing is saved and no startup
        // thread runs.
        if (checkPrerequisites(ctx) == false) {
            return;
        }

        collectUserAgent();

        saveToPrefs(userId, null);

    }

    public void initWithUserKey(Context ctx, String userId, String userKey) {
        appContext = ctx;
        logger = new DefaultLogger();

        if (checkPrerequisites(ctx) == false) {
            return;
        }

        collectUserAgent();
        // userKey is stored as the channel, through setM2idAndChannel, unless it is empty.
        saveToPrefs(userId, userKey);

    }

    /**
     * value is passed to EventReporter in its timer position, and no uid or order is sent.
     */
    public void reportEvent(CustomEvent event, long value) {
        if (this.callback != null) {
            eventReporter.report(null, null, event, value, this.callback);
        } else {
            eventReporter.report(null, null, event, value);
        }
        startSyncThread();
    }

    public void setListener(ResultCallback listener) {
        this.callback = listener;
    }

    /**
     * Unlike reportLogin, this does not start SyncRunnable afterwards.
     */
    public void reportRegister(String uid, long regId) {
        if (this.callback != null) {
            eventReporter.report(uid, null, CustomEvent.ADREG, regId, this.callback);
        } else {
            eventReporter.report(uid, null, CustomEvent.ADREG, regId);
        }
    }

    public void reportOrder(String uid, Order order) {

        if (TextUtils.isEmpty(uid)) {
            if (this.callback != null) {
                callback.onError("userId cann't be null or empty!");
            }
        } else {

            if (this.callback != null) {
                eventReporter.report(uid, order, CustomEvent.ADORDER, 0L, this.callback);
            } else {
                eventReporter.report(uid, order, CustomEvent.ADORDER, 0L);
            }

            startSyncThread();
        }
    }

    /**
     * Resends the stored failed activations; each one the server accepts is removed.
     */
    public synchronized void flushPending() {
        // synchronized on this instance, so flushes from SyncRunnable, RetryRunnable and onStartup
        // on one SquareSdk run one at a time. sendPending runs on the calling thread, not on the
        // MessageSender thread.
        new MessageSender("com.galvizo.convmobisdk.failed.active", appContext).sendPending();
    }

    public void reportLogin(String uid, long regId) {

        if (this.callback != null) {
            eventReporter.report(uid, null, CustomEvent.ADLOGIN, regId, this.callback);
        } else {
            eventReporter.report(uid, null, CustomEvent.ADLOGIN, regId);
        }
        startSyncThread();

    }

    public void reportPurchase(String uid, Order order) {
        if (TextUtils.isEmpty(uid)) {
            if (this.callback != null) {
                callback.onError("userId cann't be null or empty!");
            }
        } else {
            if (this.callback != null) {
                eventReporter.report(uid, order, CustomEvent.ADPURCHASE, 0L, this.callback);
            } else {
                eventReporter.report(uid, order, CustomEvent.ADPURCHASE, 0L);
            }
            startSyncThread();
        }
    }

    public void collectGarbage() {
        System.gc();
    }

    /**
     * Sends the crash with its stack trace. The process is about to end, so the send runs on its
     * own thread and is waited for a few seconds at most.
     */
    public void reportError(Throwable ex) {
        getLogger().logError("uncaught exception: %s", ex);
        final JSONObject body = new JSONObject();
        try {
            // The body carries the stored user id and channel, the "aderror" type, the current
            // time in milliseconds as a string, and the full stack trace.
            body.put("m2id", AdIdPrefs.getInstance(appContext).getM2id());
            body.put("ch", AdIdPrefs.getInstance(appContext).getChannel());
            body.put("type", "aderror");
            body.put("at", String.valueOf(System.currentTimeMillis()));
            body.put("exception", Log.getStackTraceString(ex));
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent.
            return;
        }
        Thread sender = new Thread(new Runnable() {
            public void run() {
                // Posts to AppConfig.getUrl(), not to the getServerUrl() that MessageSender uses.
                HttpClient2.getInstance().post(AppConfig.getUrl(), body.toString());
            }
        });
        sender.start();
        try {
            // Waits at most 3000 ms. A slower post leaves the sender thread running after
            // reportError returns.
            sender.join(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued dispatch (EventHandler): device facts are collected before an activation or start
     * is reported, and stored failures are resent after it.
     */
    void prepare() {
        // The same device facts StartupRunnable gathers, without its call to onStartup.
        initIdfa(appContext);
        DeviceInfoPrefs.getInstance(appContext).saveAll();
        NetworkPrefs.getInstance(appContext).saveAll();
        OsPrefs.getInstance(appContext).saveAll();
        ScreenPrefs.getInstance(appContext).saveAll();
    }

    void finish() {
        flushPending();
    }

    /**
     * Unlike the public reportEvent, this passes uid and order through and does not start
     * SyncRunnable. The sdk argument is not read.
     */
    void reportEvent(SquareSdk sdk, String uid, Order order, long timer, CustomEvent event) {
        if (this.callback != null) {
            eventReporter.report(uid, order, event, timer, this.callback);
        } else {
            eventReporter.report(uid, order, event, timer);
        }
    }

    void handleLog(String message) {
        getLogger().logMessage(message);
    }

}
