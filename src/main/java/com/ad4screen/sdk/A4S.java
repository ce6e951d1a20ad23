package com.ad4screen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.common.HttpRequests;
import com.ad4screen.sdk.display.format.PopupDisplayFormat;
import com.ad4screen.sdk.displayformat.DisplayFormat;
import com.ad4screen.sdk.displayformat.LandingPageDisplayFormat;
import com.ad4screen.sdk.displayformat.LaunchActivityDisplayFormat;
import com.ad4screen.sdk.displayformat.WebserviceDisplayFormat;
import com.ad4screen.sdk.model.displayformat.NamedFormat;

import java.lang.ref.WeakReference;

/**
 * The SDK as the app sees it. Each call is handed to {@link A4SService}; nothing is sent while do-not-track
 * is on. The service asks it back to show in-app messages and push popups over the started activity,
 * and a click on one is broadcast to the app as {@link #ACTION_CLICKED}, with the message's custom
 * parameters as extras.
 */
public class A4S {

    /** Broadcast when the user clicks an in-app message or a push. */
    public static final String ACTION_CLICKED = "com.ad4screen.sdk.intent.action.CLICKED";

    /**
     * Preferences file holding only the do-not-track flag. It is read again on every send, so a
     * change applies from the next call on.
     */
    private static final String PREFS = "com.ad4screen.sdk.A4S";

    private static A4S instance;

    private final Context context;

    /** The activity started last and not stopped yet. */
    private WeakReference<Activity> current = new WeakReference<Activity>(null);

    public interface Callback<T> {
        void onResult(T result);

        void onError(int code, String message);
    }

    private A4S(Context context) {
        this.context = context;
    }

    public static synchronized A4S get(Context context) {
        // A call with another application context replaces the instance, and the activity started
        // on the old one is forgotten.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new A4S(context.getApplicationContext());
        }
        return instance;
    }

    /** True when this process is the one the SDK's service runs in, apart from the app's own. */
    public static boolean isInA4SProcess(Context context) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(new ComponentName(context, A4SService.class), 0);
            // Before API 28 the process name is not read, so the check below is always false
            // there.
            String process = Build.VERSION.SDK_INT >= 28 ? android.app.Application.getProcessName() : null;
            return !info.processName.equals(context.getApplicationInfo().processName) && info.processName.equals(process);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setDoNotTrackEnabled(Context context, boolean enabled) {
        // apply() writes in the background, but reads in this process see the new value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("doNotTrack", enabled).apply();
    }

    static boolean isDoNotTrackEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("doNotTrack", false);
    }

    /**
     * The activity is shown: its {@link Tag} (or class name) becomes the "view" state, and a session
     * opens if none is open. Starting the same activity again does nothing.
     */
    public void startActivity(Activity activity) {
        if (current.get() == activity) {
            return;
        }
        // The activity is remembered before the do-not-track check in send, so popups can still be
        // shown over it.
        current = new WeakReference<Activity>(activity);
        Tag tag = activity.getClass().getAnnotation(Tag.class);
        Bundle extras = new Bundle();
        // With no Tag the simple class name is used, e.g. "MainActivity" for
        // com.example.MainActivity.
        extras.putString(A4SService.EXTRA_VIEW, tag != null ? tag.name() : activity.getClass().getSimpleName());
        send(A4SService.ACTION_SESSION_START, extras);
    }

    /** The activity is gone: the session closes. Only the started activity can stop it. */
    public void stopActivity(Activity activity) {
        if (current.get() != activity) {
            return;
        }
        // Once cleared, hasActivity is false, so pushes arriving now are shown as notifications.
        current.clear();
        send(A4SService.ACTION_SESSION_STOP, new Bundle());
    }

    /** Sends the user's profile fields. */
    public void updateDeviceInfo(Bundle values) {
        Bundle extras = new Bundle();
        extras.putBundle(A4SService.EXTRA_VALUES, values);
        send(A4SService.ACTION_USER_INFO, extras);
    }

    public void trackEvent(long eventId, String... details) {
        Bundle extras = new Bundle();
        extras.putLong(A4SService.EXTRA_EVENT_ID, eventId);
        extras.putStringArray(A4SService.EXTRA_DETAILS, details);
        send(A4SService.ACTION_EVENT, extras);
    }

    public void trackLead(Lead lead) {
        Bundle extras = new Bundle();
        extras.putParcelable(A4SService.EXTRA_LEAD, lead);
        send(A4SService.ACTION_LEAD, extras);
    }

    /** Sets a state (e.g. "view") that in-app rules target. */
    public void putState(String name, String value) {
        Bundle extras = new Bundle();
        extras.putString(A4SService.EXTRA_NAME, name);
        extras.putString(A4SService.EXTRA_VALUE, value);
        send(A4SService.ACTION_STATE, extras);
    }

    private void send(String action, Bundle extras) {
        // Checked per call, so nothing queued before the flag was set is held back here.
        if (isDoNotTrackEnabled(context)) {
            Log.debug("A4S|Do not track is enabled, " + action + " ignored");
            return;
        }
        context.startService(new Intent(context, A4SService.class).setAction(action).putExtras(extras));
    }

    /** True while an activity is started, so a popup can be shown over it. */
    boolean hasActivity() {
        return current.get() != null;
    }

    /** The intent broadcast when a message with these parameters is clicked. */
    static Intent clickIntent(Context context, Bundle params) {
        // setPackage keeps the broadcast within the app's own package.
        return new Intent(ACTION_CLICKED).setPackage(context.getPackageName()).putExtras(params);
    }

    /** Shows a format; a click on it broadcasts the params. Called on the main thread. */
    void show(DisplayFormat format, final Bundle params) {
        Activity activity = current.get();
        if (format instanceof PopupDisplayFormat) {
            if (activity == null) {
                Log.debug("A4S|No activity to show popup " + format.id + " over");
                return;
            }
            PopupDisplayFormat popup = (PopupDisplayFormat) format;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(popup.message);
            // At most three buttons are used: index 0 is negative, 1 positive and 2 neutral. Any
            // more are dropped.
            for (int i = 0; i < popup.buttons.length && i < 3; i++) {
                final PopupDisplayFormat.Button button = popup.buttons[i];
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Button "0" dismisses; any other is a click on the message
                        if (!"0".equals(button.id)) {
                            // The click is broadcast before the button's target is shown, and the
                            // target gets the same params.
                            context.sendBroadcast(clickIntent(context, params));
                            if (button.target != null) {
                                show(button.target, params);
                            }
                        }
                    }
                };
                if (i == 0) {
                    builder.setNegativeButton(button.label, listener);
                } else if (i == 1) {
                    builder.setPositiveButton(button.label, listener);
                } else {
                    builder.setNeutralButton(button.label, listener);
                }
            }
            builder.show();
        } else if (format instanceof LandingPageDisplayFormat) {
            LandingPageDisplayFormat landing = (LandingPageDisplayFormat) format;
            // getIdentifier returns 0 when no layout has this name, including a null name, which
            // becomes "null".
            int layout = context.getResources().getIdentifier(String.valueOf(landing.display.templateName), "layout", context.getPackageName());
            // The webview dialog needs a started activity and the layout. Without either, the url
            // opens in another app.
            if (landing.openType == LandingPageDisplayFormat.OpenType.Webview && activity != null && layout != 0) {
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(layout);
                ((WebView) dialog.findViewById(R.id.com_ad4screen_sdk_webview)).loadUrl(landing.display.url);
                dialog.show();
            } else {
                // NEW_TASK is needed because the application context, not an activity, starts it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landing.display.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (format instanceof LaunchActivityDisplayFormat) {
            context.startActivity(new Intent(((LaunchActivityDisplayFormat) format).intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (format instanceof WebserviceDisplayFormat) {
            final String url = ((WebserviceDisplayFormat) format).url;
            // Off the main thread, since show runs there. The reply is not used.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpRequests.get(url);
                }
            }, "A4S webservice").start();
        } else if (format instanceof NamedFormat) {
            // A named format is unwrapped and shown with the same params.
            show(((NamedFormat) format).value, params);
        } else if (format != null) {
            // A null format is skipped without a log.
            Log.warn("A4S|Format " + format.getType() + " cannot be shown here");
        }
    }
}
