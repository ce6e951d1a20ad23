/*
 * Application subclass whose onCreate only defers to the superclass; its private helpers start or
 * stop S4MService with an intent naming that class.
 */
package com.dorvarix;

import android.app.Application;
import android.content.Intent;

public  class S4MApplication extends Application {


    public void onCreate() {

        super.onCreate();

    }

    private void startService() {
        Intent serviceIntent = new Intent(this, S4MService.class);
        startService(serviceIntent);
    }

    private void stopService() {
        Intent serviceIntent = new Intent(this, S4MService.class);
        stopService(serviceIntent);
    }

}
