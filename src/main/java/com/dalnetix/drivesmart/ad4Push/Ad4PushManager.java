/*
 * Wraps the A4S SDK behind a lazily created singleton that decides once, from the partner id
 * string resource, whether tracking is active. When that resource is empty, the SDK's do-not-track
 * is switched on and each instance method below does nothing, because each is guarded by
 * isAd4PushActivated. Activities call setA4S to store the SDK instance, then onResume and
 * stopActivity around their lifecycle. The update, track and state methods send user attributes,
 * events, leads and view tags through that stored instance. The manager also registers with
 * LoginManager and records a registration lead whenever a login is reported.
 */
package com.dalnetix.drivesmart.ad4Push;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.analytics.Lead;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;

public class Ad4PushManager implements LoginManager.LoginListener {

    // Constantes
    private final String TAG = "a4s";

    // Singleton
    private static Ad4PushManager sharedAd4PushManager;

    // Variables / Objets
    private Application application;
    /**
     * Stays null until setA4S runs with tracking active; onResume and stopActivity check for null,
     * while the other senders rely on setA4S having run first.
     */
    private A4S mA4S = null;
    /**
     * Set only in initialize, which runs once from the constructor, so the decision holds for the
     * life of the singleton.
     */
    private boolean isAd4PushActivated;

    // Constante que simboliza que el usuario ha dado el OPTIN (Para el AXA acceptance) el 'Y'= YES
    private static final String OPTIN_AXA_VALUE = "Y";


    /**
     * Initialization runs before registering as a login listener, so the activation flag is
     * already set when the first onLoginChanged arrives.
     */
    private Ad4PushManager(Application application){
        initialize(application);
        LoginManager.addListener(this);
    }

    //////////////////////////////////////////////
    ////     INITIALIZE AD4PUSH
    //////////////////////////////////////////////
    private void initialize(Application application) {
        this.application = application;

        // The partner id is only tested for emptiness here; this class does not pass it on to the
        // SDK.
        String partnerId = application.getResources().getString(R.string.add4screen_partner_id);

        // A null or empty id turns tracking off in two places: in this manager through the flag,
        // and in the SDK through do-not-track.
        if(partnerId == null || partnerId.equals("")) {
            isAd4PushActivated = false;
            // OPTIONS FOR NOT ACTIVATING AD4PUSH
            A4S.setDoNotTrackEnabled(application, true);
        }else {
            isAd4PushActivated = true;
            A4S.setDoNotTrackEnabled(application, false);
        }

        Log.d(TAG, "Ad4Push is activated? ---> " + isAd4PushActivated);
    }


    //////////////////////////////////////////////
    ////     GET SINGLETON
    //////////////////////////////////////////////
    public static Ad4PushManager getAd4PushManager(Application application) {
        // Only the first call creates the instance; later calls ignore their argument and return
        // the existing manager.
        if (sharedAd4PushManager == null) {
            sharedAd4PushManager = new Ad4PushManager(application);
        }
        return sharedAd4PushManager;
    }

    /**
     * Returns null until the one-argument overload has created the manager.
     */
    public static Ad4PushManager getAd4PushManager() {
        if (sharedAd4PushManager != null) {
            return sharedAd4PushManager;
        }
        return null;
    }


    //////////////////////////////////////////////
    ////     SET A4S
    //////////////////////////////////////////////
    public void setA4S(Activity activity) {
        if(isAd4PushActivated) {
            // The SDK instance is taken from this activity and kept for all later calls, including
            // onResume and stopActivity for other activities.
            mA4S = A4S.get(activity);
            Log.d(TAG, "setA4S");
        }
    }

    //////////////////////////////////////////////
    ////     ON RESUME
    //////////////////////////////////////////////
    public void onResume(Activity activity) {
        if(isAd4PushActivated && mA4S != null) {
            mA4S.startActivity(activity);
            Log.d(TAG, "onResume");
        }
    }

    //////////////////////////////////////////////
    ////     ON STOP
    //////////////////////////////////////////////
    public void stopActivity(Activity activity) {
        if(isAd4PushActivated && mA4S != null) {
            mA4S.stopActivity(activity);
            Log.d(TAG, "stopActivity");
        }
    }

    //////////////////////////////////////////////
    ////     UPDATE DEVICE INFO
    //////////////////////////////////////////////
    public void updateDeviceInfo(Bundle extras){
        // Hands the bundle straight to the SDK without checking mA4S, so setA4S must have run
        // first.
        if(isAd4PushActivated)
            mA4S.updateDeviceInfo(extras);
    }

    //////////////////////////////////////////////////////////////////////
    ////     UPDATE DEVICE INFO LOGIN HOME
    /////////////////////////////////////////////////////
    // * Llamar al método para actualizar el userId. Y el opt in para render axa
    public void updateDeviceInfoHome(String axaId, int numberOfTrips, int numberOfPoints){
        // Sends the user id, the fixed opt-in value "Y" and both counters as text; for example 12
        // trips and 340 points become "12" and "340".
        if(isAd4PushActivated) {
            Bundle extras = new Bundle();
            extras.putString("userid", axaId);
            extras.putString("optinaxa", OPTIN_AXA_VALUE);
            extras.putString("trip", "" + numberOfTrips);
            extras.putString("points", "" + numberOfPoints);
            updateDeviceInfo(extras);
            Log.d(TAG, "UPDATE LOGIN --> id:" + axaId + " -- " + numberOfTrips + " trips -- " + numberOfPoints + " pts");
        }
    }


    //////////////////////////////////////////////////////////////////////
    ////     UPDATE DEVICE INFO TRIP
    /////////////////////////////////////////////////////
    // * Llamar al método para actualizar los viajes
    public void updateDeviceInfoTrip(int numberOfTrips){
        if(isAd4PushActivated) {
            Bundle extras = new Bundle();
            // Only the trip key is in this bundle, so no other attribute is part of this update.
            extras.putString("trip", "" + numberOfTrips);
            updateDeviceInfo(extras);
            Log.d(TAG, "UPDATE TRIPS --> " + numberOfTrips + " trips");
        }
    }

    public void updateDeviceInfoFriends(int number){
        if(isAd4PushActivated) {
            Bundle extras = new Bundle();
            // Uses the friend key, which updateDeviceInfoResetUser also clears.
            extras.putString("friend", "" + number);
            updateDeviceInfo(extras);
            Log.d(TAG, "UPDATE NUMBER OF FRIENDS --> " + number);
        }
    }

    //////////////////////////////////////////////////////////////////////
    ////     UPDATE DEVICE RESET USER
    /////////////////////////////////////////////////////
    public void updateDeviceInfoResetUser(){
        // Clears the user id and every counter by sending empty strings, but keeps the opt-in at
        // "Y".
        if(isAd4PushActivated) {
            Bundle extras = new Bundle();
            extras.putString("userid", "");
            extras.putString("optinaxa", OPTIN_AXA_VALUE);
            extras.putString("trip", "");
            extras.putString("points", "");
            extras.putString("friend", "");
            updateDeviceInfo(extras);
            Log.d(TAG, "UPDATE DEVICE --> RESET USER");
        }
    }


    //////////////////////////////////////////////////////////////////////
    ////     TRACK EVENT
    /////////////////////////////////////////////////////
    public void trackEvent() {
        if(isAd4PushActivated){
            Log.d(TAG, "TRIP TRACK EVENT --> 1001" );
            // Like the other senders, this relies on mA4S having been set by setA4S.
            mA4S.trackEvent(1001L, "trip");
        }
    }

    //////////////////////////////////////////////////////////////////////
    ////     TRACK LEAD
    /////////////////////////////////////////////////////
    // * Llamar al método cuando se conecte a axa
    public void trackLead() {
        if(isAd4PushActivated){
            // Records a lead named registration with value YES; onLoginChanged calls this on each
            // reported login.
            Lead lead = new Lead("registration", "YES");
            mA4S.trackLead(lead);
        }
    }

    //////////////////////////////////////////////
    ////     ADD STATE
    //////////////////////////////////////////////
    public void addState(String viewTag){
        if(isAd4PushActivated) {
            // Stores the given tag under the SDK state key view.
            mA4S.putState("view", viewTag);
        }
    }


    ///////////////////////////////////////////////////
    ////    Listener
    ///////////////////////////////////////////////////
    @Override
    public void onLoginChanged(boolean isLogged) {
        // A logout (isLogged false) triggers no call; each login triggers one lead.
        if(isAd4PushActivated) {
            if (isLogged)
                trackLead();
        }
    }

}
