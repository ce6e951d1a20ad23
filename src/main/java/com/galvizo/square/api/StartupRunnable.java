/*
 * Runs SDK startup off the caller's thread. It resolves the advertising id state and saves device,
 * network, OS and screen facts, and only then calls onStartup, so activation is reported after
 * those facts are stored.
 */
package com.galvizo.square.api;

import com.galvizo.square.prefs.DeviceInfoPrefs;
import com.galvizo.square.prefs.NetworkPrefs;
import com.galvizo.square.prefs.OsPrefs;
import com.galvizo.square.prefs.ScreenPrefs;

class StartupRunnable implements Runnable {

    final SquareSdk host;

    StartupRunnable(SquareSdk self) {
        super();
        host = self;
    }

    public void run() {
        host.initIdfa(SquareSdk.appContext);
        DeviceInfoPrefs.getInstance(SquareSdk.appContext).saveAll();
        NetworkPrefs.getInstance(SquareSdk.appContext).saveAll();
        OsPrefs.getInstance(SquareSdk.appContext).saveAll();
        ScreenPrefs.getInstance(SquareSdk.appContext).saveAll();
        host.onStartup();
    }
}
