/*
 * Routes log messages by level to the outputs TCState selects, can keep every message in a history
 * string, and saves or restores queued hits, app variables and HTTP operation info as serialized
 * lists in private app files. One shared instance is reached through getInstance.
 * registerBroadcastReceiver must run first: it stores the application context that every file
 * method uses, empties the log file, and subscribes to local notifications, which onReceive turns
 * into log messages.
 */
package com.zentatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zentatix.lib.enums.ETCLogOutput;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TCLogger extends BroadcastReceiver implements ITCEventListener {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile TCLogger INSTANCE = null;
    /**
     * Set only by the first registerBroadcastReceiver call, and also serves as its "already
     * registered" flag; every file read and write goes through it.
     */
    private volatile Context applicationContext;

    /**
     * @see TCLogger#setLogHistory(Boolean)
     */
    public String logHistory = "";

    /**
     * When true, logMessage appends each message to logHistory whatever its level.
     */
    private Boolean shouldLogHistory = false;
    /**
     * When true, onReceive also logs the action name of every received notification.
     */
    private Boolean logNotification = false;

    private TCLogger() {}

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static TCLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (TCLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TCLogger();
                }
            }
        }

        return INSTANCE;
    }

    private void logToConsole(String msg, int logLevel) {
        // Uses the caller's level as the Android log priority, under one fixed tag for all
        // messages.
        Log.println(logLevel, "ZentaTix", msg);
    }

    // Web output is not implemented
    private void logToWeb(String msg) {

    }

    /**
     * History is recorded before the level test, so with a minimum of Log.WARN (5), a Log.INFO (4)
     * message is kept in logHistory but sent to no output.
     */
    public void logMessage(String msg, int logLevel) {
        int minLevel = TCState.getInstance().getLogLevel();

        if (shouldLogHistory) {
            // Each entry gets a leading newline: messages "A" then "B" give "\nA\nB".
            logHistory += "\n" + msg;
        }

        if (logLevel >= minLevel) {
            Set<ETCLogOutput> outputs = TCState.getInstance().getLogOutputs();

            // If TCState returns an empty set, a message that passes the level test still goes
            // nowhere.
            for (ETCLogOutput logOutput : outputs) {
                switch (logOutput) {
                    case CONSOLE:
                        logToConsole(msg, logLevel);
                        break;
                    case WEB:
                        logToWeb(msg);
                        break;
                    case FILE:
                        logToFile(msg);
                        break;
                }
            }
        }
    }

    // Reset log file
    private void resetLogFile() {
        // Must be the same name logToFile appends to.
        String filename = "logToFile";
        FileOutputStream outputStream;

        try {
            // MODE_PRIVATE truncates the file, so opening and closing at once leaves it empty;
            // this runs only on the first registration.
            outputStream = applicationContext.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.close();
        } catch (Exception e) {
            // Reports to the console directly rather than through logMessage, so a failing file
            // cannot feed back into file output.
            logToConsole("Error while resetting log file", Log.ERROR);
        }
    }

    // Save log to file
    private void logToFile(String msg) {
        String filename = "logToFile";
        FileOutputStream outputStream;

        try {
            // MODE_APPEND adds to the end; the file is opened and closed for every message, and
            // the text is encoded with the platform default charset.
            outputStream = applicationContext.openFileOutput(filename, Context.MODE_APPEND);
            outputStream.write(msg.getBytes());
            outputStream.close();
        } catch (Exception e) {
            logToConsole("Error while writing logs in file", Log.ERROR);
        }
    }

    /**
     * Keeps only each operation's hit and stores it under the name restoreDispatcherOfflineData
     * reads.
     */
    public void writeDispatcherOfflineData(List<TCDispatchOperation> operations) {
        List<TCHit> hits = new ArrayList<TCHit>();
        for (TCDispatchOperation op : operations) {
            hits.add(op.hit);
        }

        writeOfflineData(hits, "offlineHits");
    }

    public void writeZentaTixOfflineData(List<TCAppVarsOperation> appVars, int siteID, int containerID) {
        List<TCAppVars> vars = new ArrayList<TCAppVars>();
        for (TCAppVarsOperation op : appVars) {
            vars.add(op.appVars);
        }

        // One file per site and container. For example, site 12 and container 3 give
        // "offlineAppVars12_3". Locale.US keeps the digits ASCII on any device locale.
        // restoreZentaTixOfflineData must build the same name.
        String filename = String.format(Locale.US, "offlineAppVars%d_%d", siteID, containerID);
        writeOfflineData(vars, filename);
    }

    public void writeNetworkOfflineData(List<TCHTTPOperation> operations) {
        List<TCHTTPOperationInformation> infos = new ArrayList<TCHTTPOperationInformation>();
        for (TCHTTPOperation op : operations) {
            infos.add(op.information);
        }

        // Keeps only each operation's information and stores it under the name
        // restoreNetworkManagerOfflineData reads.
        writeOfflineData(infos, "offlineHTTPOperations");
    }

    /**
     * An empty list writes nothing and leaves any earlier file in place; a non-empty list replaces
     * the file with the whole list as one serialized object. Elements that are not Serializable
     * make writeObject throw, which is caught here. Try-with-resources closes both streams.
     */
    public void writeOfflineData(List<?> data, String filename) {
        if (data.size() > 0) {
            try (FileOutputStream offline = applicationContext.openFileOutput(filename, Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(offline)) {

                oos.writeObject(data);
            } catch (Exception e) {
                // The list is known to be non-empty here, so get(0) is in range; only the first
                // element's class is reported.
                String itemType = data.get(0).getClass().getName();
                logToConsole("Error writing offline data of type: " + itemType + "(" + data.size() + ")", Log.ERROR);
            }
        }
    }

    /**
     * Reads the list written by writeDispatcherOfflineData and deletes the file only after a
     * successful read, so saved hits are returned once. A missing file gives an empty list at INFO
     * level; any other error gives an empty list at ASSERT level and leaves the file for the next
     * try.
     */
    public List<TCHit> restoreDispatcherOfflineData() {
        String filename = "offlineHits";
        List<TCHit> offlineHits;

        try {
            FileInputStream offline = applicationContext.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(offline);

            // Unchecked cast; it holds because the writer methods always serialize an ArrayList.
            offlineHits = (ArrayList<TCHit>) ois.readObject();
            applicationContext.deleteFile(filename);
        } catch (FileNotFoundException e) {
            offlineHits = new ArrayList<TCHit>();
            logToConsole("No offline hits", Log.INFO);
        } catch (Exception e) {

            offlineHits = new ArrayList<TCHit>();
            logToConsole("Error reading TCDispatcher's offline data", Log.ASSERT);
        }

        return offlineHits;
    }

    /**
     * Same read, delete and fallback rules as restoreDispatcherOfflineData, but the file is chosen
     * by site and container ID.
     */
    public List<TCAppVars> restoreZentaTixOfflineData(int siteID, int containerID) {
        // Must match the name built in writeZentaTixOfflineData for the same site and
        // container.
        String filename = String.format(Locale.US, "offlineAppVars%d_%d", siteID, containerID);
        List<TCAppVars> offlineAppVars;

        try {
            FileInputStream offline = applicationContext.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(offline);

            offlineAppVars = (ArrayList<TCAppVars>) ois.readObject();
            applicationContext.deleteFile(filename);
        } catch (FileNotFoundException e) {
            offlineAppVars = new ArrayList<TCAppVars>();
            logToConsole("No offline appVars", Log.INFO);
        } catch (Exception e) {

            offlineAppVars = new ArrayList<TCAppVars>();
            logToConsole("Error reading ZentaTix's offline data", Log.ASSERT);
        }

        return offlineAppVars;
    }

    /**
     * Same read, delete and fallback rules as restoreDispatcherOfflineData, for saved HTTP
     * operation info.
     */
    public List<TCHTTPOperationInformation> restoreNetworkManagerOfflineData() {
        String filename = "offlineHTTPOperations";
        List<TCHTTPOperationInformation> offlineData;

        try {
            FileInputStream offline = applicationContext.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(offline);

            offlineData = (ArrayList<TCHTTPOperationInformation>) ois.readObject();
            applicationContext.deleteFile(filename);
        } catch (FileNotFoundException e) {
            offlineData = new ArrayList<TCHTTPOperationInformation>();
            logToConsole("No offline HTTPOperations", Log.INFO);
        } catch (Exception e) {
            offlineData = new ArrayList<TCHTTPOperationInformation>();
            logToConsole("Error reading NetworkManager's offline data", Log.ASSERT);
        }

        return offlineData;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Four vendor actions get a specific message built from the "data" extra, which appears as
        // "null" if absent; any other action gets only the optional generic line below.
        String notification = intent.getAction();

        if (notification != null) {
            switch (notification) {
                case "TCNotification: Vendor Created":
                    String vendorName = intent.getStringExtra("data");
                    logMessage("Vendor created: " + vendorName, Log.INFO);

                    break;
                case "TCNotification: Vendor Error":
                    vendorName = intent.getStringExtra("data");
                    logMessage("Vendor error: " + vendorName, Log.INFO);

                    break;
                case "TCNotification: Vendor Found":
                    vendorName = intent.getStringExtra("data");
                    logMessage("Vendor found: " + vendorName, Log.INFO);

                    break;
                case "TCNotification: Vendor Initialized":
                    vendorName = intent.getStringExtra("data");
                    logMessage("Vendor initialized: " + vendorName, Log.INFO);

                    break;
            }
        }

        // Separate from the switch, so with this flag on a vendor action yields two log messages.
        if (logNotification) {
            logMessage("Notification: " + intent.getAction(), Log.INFO);
        }
    }

    @Override
    public void registerBroadcastReceiver(Context c) {
        // Later calls, even with another context, do nothing, so each action is registered only
        // once.
        if (applicationContext == null) {
            applicationContext = c;
            // Runs after the context is stored because resetLogFile opens the file through it.
            resetLogFile();

            // LocalBroadcastManager delivers only broadcasts sent through it inside this app
            // process; each action gets its own filter.
            LocalBroadcastManager LBM = LocalBroadcastManager.getInstance(c);
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Container Found"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Container Changed"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Vendor Created"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Vendor Error"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Vendor Found"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Hit Sent"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Hit Execute"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: HTTP Request"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: HTTP Request Sent"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: HTTP Request Error"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: HTTP Response"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Configuration Request"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Configuration Error"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Configuration Response"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Internet Up"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Internet Down"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Internet Changed"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: LocationAvailable"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: LocationUnavailable"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Orientation Portrait"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Orientation Landscape"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Orientation Changed"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Low Battery"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Battery Available"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: On Background"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: On Foreground"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Abstract Method not implemented"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Unknown notification"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Started sending data"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: Stopped sending data"));
            LBM.registerReceiver(this, new IntentFilter("TCNotification: IDFA Available"));
        }
    }

    public void setLogNotification(Boolean logNotification) {
        this.logNotification = logNotification;
    }

    /**
     * Set logging in a string of all activity made after the function call.
     * @param logHistory
     */
    public void setLogHistory(Boolean logHistory) {
        // Turning history off stops new entries but does not clear logHistory.
        shouldLogHistory = logHistory;
    }
}
