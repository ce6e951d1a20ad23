/*
 * IntentService that starts a repeating timer which checks, every 2000 ms after a 100 ms delay,
 * whether the app's process is in the foreground and reports changes to the S4MAnalytic tracker.
 * The showIsFore and showIsBack flags alternate so that each change of state is logged once. On
 * foreground ticks the tracker learns whether the app has just come back and records the last-used
 * time. On the first background tick after a foreground tick it tracks a closing event.
 */
package com.dorvarix;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dorvarix.utils.Logr;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class S4MService extends IntentService {

    private static final String SERVICE = "S4MService";

    private boolean isServiceRunnig = true;
    private boolean showIsBack = true;
    private boolean showIsFore = true;

    /**
     * Static, so one timer is shared by every instance of the service; handleCommand cancels any
     * existing timer before scheduling a new task.
     */
    private static Timer timer;
    private static final int delay = 100;
    private static final int period = 2000;

    public S4MService() {
        super(SERVICE);
    }

    public static synchronized Timer getInstance() {
        if (timer == null)
            timer = new Timer();
        return timer;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleCommand(intent);
    }

    private void handleCommand(Intent i) {
        // Cancelling the previous timer means a repeated intent restarts the ticks rather than
        // adding a second repeating task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            timer = getInstance();
            timer.schedule(new TimerTask() {
                public void run() {
                    if (isAppOnForeground(getApplicationContext())) {
                        activityInForeground();
                    } else {
                        activityInBackground();
                    }
                }
            }, delay, period);
        }
    }

    protected void activityInForeground() {

        boolean comeFromBg = false;
        // Example: with showIsFore initially true, the first foreground tick passes comeFromBg as
        // true and sets showIsBack. Later foreground ticks pass false until a background tick sets
        // showIsFore again.
        if (showIsFore) {
            Logr.i("Application come to foreground");
            comeFromBg = true;
            showIsFore = false;
            showIsBack = !showIsFore ? true : false;
        }
        isServiceRunnig = true;
        S4MAnalytic tracker = null;
        tracker = S4MAnalytic.getInstance(getApplicationContext());
        if (tracker != null) {
            tracker.autoTrackInstall(comeFromBg);
            tracker.setLastUsedSession(System.currentTimeMillis(), getApplicationContext());
        }
    }

    protected void activityInBackground() {

        if (showIsBack) {
            Logr.i("Application moved to background");
            showIsBack = false;
            showIsFore = !showIsBack ? true : false;
        }
        // isServiceRunnig is set on every foreground tick and cleared here, so trackClosingEvent
        // and checkNextDate run once for each change from foreground to background; it also starts
        // true, so a first tick in the background runs them too.
        if (isServiceRunnig) {
            S4MAnalytic tracker = null;
            tracker = S4MAnalytic.getInstance(getApplicationContext());
            if (tracker != null) {
                tracker.trackClosingEvent();
                tracker.checkNextDate();

            }
            isServiceRunnig = false;
        }
    }

    private boolean isAppOnForeground(Context context) {
        boolean isOnForeGround = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return isOnForeGround;
        }
        String packageName = context.getPackageName();
        if (packageName == null)
            return isOnForeGround;
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            // The app counts as foreground only when the process named after the package has
            // IMPORTANCE_FOREGROUND; if there is no process list or no matching process, the
            // result is false.
            if (runningAppProcess.processName.equals(packageName)) {
                isOnForeGround = runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                break;
            }
        }
        return isOnForeGround;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
