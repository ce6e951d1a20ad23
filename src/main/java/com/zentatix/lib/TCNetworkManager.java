/*
 * Receives request broadcasts through LocalBroadcastManager and runs each send on a single-thread
 * executor, so requests go out one after another in submission order. Whether a request is sent
 * now depends on the reachability last recorded by its TCNetworkReceiver; otherwise it joins the
 * pending list, which also takes back requests that could not connect. Results are broadcast back
 * as sent or error for hits, and as response or error for configurations. The pending list has its
 * own lock because both the main thread and the executor touch it. registerBroadcastReceiver must
 * run first, since execute broadcasts through appContext.
 */
package com.zentatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zentatix.lib.enums.ETCRequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the library's HTTP requests: hits ("HTTP Request") and configuration downloads
 * ("Configuration Request"), one at a time on a background thread. Requests made while the
 * Internet is down, or that cannot reach their server, wait for the next "Internet Up"; they are
 * written to storage when the app goes to the background.
 */
public class TCNetworkManager extends BroadcastReceiver implements ITCEventListener {

    /**
     * Created lazily by double-checked locking in getInstance; volatile makes the fully built
     * object visible to other threads.
     */
    private static volatile TCNetworkManager INSTANCE = null;

    private final TCNetworkReceiver networkReceiver = new TCNetworkReceiver();
    private final List<TCHTTPOperation> pending = new ArrayList<TCHTTPOperation>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Context appContext;

    private TCNetworkManager() {
    }

    public static TCNetworkManager getInstance() {
        if (INSTANCE == null) {
            synchronized (TCNetworkManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TCNetworkManager();
                }
            }
        }
        return INSTANCE;
    }

    public TCNetworkReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("TCNotification: HTTP Request".equals(action) || "TCNotification: Configuration Request".equals(action)) {
            // Both request kinds take the same path. The RequestType extra, not the action, later
            // decides whether the reply is treated as a configuration.
            send(new TCHTTPOperation(new TCHTTPOperationInformation(intent.getStringExtra("url"), intent.getStringExtra("RequestType"))));
        } else if ("TCNotification: Internet Up".equals(action)) {
            sendPending();
        } else if ("TCNotification: On Background".equals(action)) {
            synchronized (pending) {
                // Hands the waiting requests to the logger for storage, then empties the list, so
                // they are not sent twice once they are restored on foreground.
                TCLogger.getInstance().writeNetworkOfflineData(pending);
                pending.clear();
            }
        } else if ("TCNotification: On Foreground".equals(action)) {
            // Stored requests are added behind anything already waiting, and then everything
            // waiting is tried.
            for (TCHTTPOperationInformation information : TCLogger.getInstance().restoreNetworkManagerOfflineData()) {
                synchronized (pending) {
                    pending.add(new TCHTTPOperation(information));
                }
            }
            sendPending();
        }
    }

    private void send(final TCHTTPOperation operation) {
        // Configuration downloads ignore the block flag; only hits are dropped. A dropped hit is
        // logged but neither queued nor broadcast.
        if (!isConfiguration(operation) && TCState.getInstance().blockHTTPHitOperations) {
            TCLogger.getInstance().logMessage("Hit blocked: " + operation.information.url, Log.INFO);
        } else if (Boolean.TRUE.equals(networkReceiver.oldReachability)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    execute(operation);
                }
            });
        } else {
            synchronized (pending) {
                pending.add(operation);
            }
        }
    }

    private void sendPending() {
        List<TCHTTPOperation> operations;
        synchronized (pending) {
            // Copying and clearing under the lock, then sending outside it, lets send add requests
            // back to pending without the lock being held across the loop.
            operations = new ArrayList<TCHTTPOperation>(pending);
            pending.clear();
        }
        for (TCHTTPOperation operation : operations) {
            send(operation);
        }
    }

    /** Runs on the executor. Only a 2xx configuration body is handed on. */
    private void execute(TCHTTPOperation operation) {
        int status = operation.treatOperation();
        boolean ok = status >= 200 && status < 300;
        // Only a connection failure (-1) puts the request back for the next Internet Up, and an
        // error is still broadcast for it. A non-2xx status is reported as an error and dropped.
        if (status < 0) {
            synchronized (pending) {
                pending.add(operation);
            }
        }
        Intent result;
        if (isConfiguration(operation)) {
            result = new Intent(ok ? "TCNotification: Configuration Response" : "TCNotification: Configuration Error");
            if (ok) {
                result.putExtra("HTTPURLResponse", operation.response);
            }
        } else {
            result = new Intent(ok ? "TCNotification: HTTP Request Sent" : "TCNotification: HTTP Request Error");
        }
        result.putExtra("url", operation.information.url);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(result);
    }

    private boolean isConfiguration(TCHTTPOperation operation) {
        // Compares the request type as text, using the enum's number turned into a string, because
        // the request information stores the type as a string.
        return String.valueOf(ETCRequestType.CONFIGURATION.getValue()).equals(operation.information.requestType);
    }

    /**
     * Registers once. The first reachability check is posted, so that it reaches the parts that
     * register after this one.
     */
    @Override
    public void registerBroadcastReceiver(final Context c) {
        // The null check makes later calls do nothing. The context from the first call is kept and
        // used for every result broadcast.
        if (appContext == null) {
            appContext = c;
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
            lbm.registerReceiver(this, new IntentFilter("TCNotification: HTTP Request"));
            lbm.registerReceiver(this, new IntentFilter("TCNotification: Configuration Request"));
            lbm.registerReceiver(this, new IntentFilter("TCNotification: Internet Up"));
            lbm.registerReceiver(this, new IntentFilter("TCNotification: On Background"));
            lbm.registerReceiver(this, new IntentFilter("TCNotification: On Foreground"));
            c.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Posting to the main looper runs the first check only after the current work on that
            // thread returns, so its Internet Up reaches receivers that register later.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    networkReceiver.onReceive(c, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            });
        }
    }
}
