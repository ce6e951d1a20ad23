package com.zentatix.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zentatix.lib.enums.ETCApplicationState;

import java.util.ArrayList;
import java.util.List;

/**
 * Infers moves to foreground and background from the order of activity callbacks across all
 * activities. Each move is announced with a local broadcast.
 */
@TargetApi(14)
class TCLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks{

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ ENUM AND CONSTANT                                                                                        *
     * ----------------------------------------------------------------------------------------------------------- */

    //the application state
    static ETCApplicationState state;
    //keys to store the event in order to know if the application goes to background or to foreground
    private static String kTCOnActivityCreated = "onActivityCreated";
    private static String kTCOnActivityStarted = "onActivityStarted";
    private static String kTCOnActivityResumed = "onActivityResumed";
    private static String kTCOnActivityPaused = "onActivityPaused";
    private static String kTCOnActivityStopped = "onActivityStopped";
    private static String kTCOnActivitySaveInstanceState = "onActivitySaveInstanceState";
    private static String kTCOnActivityDestroyed = "onActivityDestroyed";

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ VARIABLES                                                                                                *
     * ----------------------------------------------------------------------------------------------------------- */

    //the list of events. used to know if the application is in background or in foreground.
    List<String> events;
    //last event date
    long lastEvent;
    //the context
    private final Context applicationContext;

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ CONSTRUCTOR                                                                                              *
     * ----------------------------------------------------------------------------------------------------------- */

    public TCLifeCycleCallbacks(Context context) {
        this.applicationContext = context;
        this.events = new ArrayList<String>();
        this.lastEvent = TCPredefinedVariables.getInstance().getNow();
    }

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ PRIVATE METHODS                                                                                          *
     * ----------------------------------------------------------------------------------------------------------- */

    /**
     * Add a new event to the event list.
     * If the last event is older than 3 time units, the events are cleared.
     * @param event The event to add.
     */
    private void addNewEvent(String event) {
        // A gap of more than 3 units of getNow() since the previous event starts a fresh list, so
        // stale events cannot complete a pattern.
        long now = TCPredefinedVariables.getInstance().getNow();
        if(now - lastEvent > 3) events.clear();
        events.add(event);
        lastEvent = now;
    }

    /**
     * Check if the application is in background.
     * The sequence is Paused, SaveInstanceState, Stopped
     */
    private Boolean checkIsBackground() {
        int size = events.size();
        Boolean result = false;
        if(size > 2) {
            // The three must be the last events, in this exact order. The list is cleared on a
            // match so the same trio cannot report background twice. After that, a plain Started,
            // Resumed pair reads as foreground.
            if(events.get(size-3).equals(kTCOnActivityPaused) && events.get(size-2).equals(kTCOnActivitySaveInstanceState) && events.get(size-1).equals(kTCOnActivityStopped)) {
                result = true;
                events.clear();
            }
        }
        return result;
    }

    /**
     * Check if the application is in foreground.
     * The sequence is Start then Resume; if these follow a Paused event, they are ignored
     */
    private Boolean checkIsForeground() {
        int size = events.size();
        Boolean result = false;
        if(size > 1) {
            // On first launch, Created, Started, Resumed match here with only three events. A
            // Paused four events back, as in Paused, Created, Started, Resumed, means one activity
            // replaced another, so the pair does not count.
            if (events.get(size - 2).equals(kTCOnActivityStarted) && events.get(size - 1).equals(kTCOnActivityResumed)) {
                result = true;
                if(size > 3) {
                    if (events.get(size - 4).equals(kTCOnActivityPaused)) result = false;
                }
            }
        }
        return result;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addNewEvent(kTCOnActivityCreated);
    }

    public void onActivityStarted(Activity activity) {
        addNewEvent(kTCOnActivityStarted);
    }

    public void onActivityResumed(Activity activity) {

        addNewEvent(kTCOnActivityResumed);
        // The check runs only after Resumed, because Resumed ends the foreground pattern.
        if(checkIsForeground()) {
            //Send local broadcast notification "On Foreground"
            Intent requestForeground = new Intent("TCNotification: On Foreground");
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(requestForeground);
            state = ETCApplicationState.FOREGROUND;
        }

    }

    public void onActivityPaused(Activity activity) {
        addNewEvent(kTCOnActivityPaused);
    }

    public void onActivityStopped(Activity activity) {
        addNewEvent(kTCOnActivityStopped);
        // The check runs only after Stopped, because Stopped ends the background pattern.
        if(checkIsBackground()) {

            //Send local broadcast notification "On Background"
            Intent requestBackground = new Intent("TCNotification: On Background");
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(requestBackground);
            state = ETCApplicationState.BACKGROUND;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        addNewEvent(kTCOnActivitySaveInstanceState);
    }

    public void onActivityDestroyed(Activity activity) {
        addNewEvent(kTCOnActivityDestroyed);
    }
}
