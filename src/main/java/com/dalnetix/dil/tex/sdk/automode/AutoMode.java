/*
 * Starts and stops a background service for automatic trip detection, and passes its auto start
 * and auto stop broadcasts on to registered listeners. getService builds one instance per process
 * on the application context, and that instance registers one receiver with BroadcastHub for both
 * actions. The receiver updates mStartDetected and then calls each TrackingListener.
 * checkPlayServiceAvailability connects a Google API client for activity recognition. On success
 * it disconnects and restarts auto mode if one was requested; on failure
 * GoogleApiFailedVisualSolver starts Play's own resolution or shows an error dialog, and
 * dismissing ErrorDialogFragment clears the solver's resolving flag.
 */
package com.dalnetix.dil.tex.sdk.automode;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoMode {

    private final static Logger mLogger = LoggerFactory.getLogger(AutoMode.class);

    /**
     * Request code passed both to startResolutionForResult and to the error dialog, so the hosting
     * activity sees this code in its activity result.
     */
    public static int ACTIVITY_RESULT_REQUEST_CODE_PLAY = 1001;

    /**
     * Intent extra key that only startAutoModeSticky sets, with the value true, on the service
     * intent; startAutoMode leaves it unset.
     */
    static final String STICKY_MODE = "com.dalnetix.dil.tex.sdk.automode.STICKY_MODE";

    private static AutoMode sInstance = null;
    /**
     * Static and replaced on every checkPlayServiceAvailability call, so the connect callback and
     * the solver's retry both act on whichever client was built last.
     */
    private static GoogleApiClient sGoogleApiClient = null;

    private Context mContext;
    /**
     * One receiver is registered for both actions, so it branches on the action string and ignores
     * any other action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dalnetix.dil.tex.sdk.core.action_auto_start")) {
                mStartDetected = true;
                for (TrackingListener l : mTrackingListeners) {
                    l.didStartTracking();
                }
            } else if (intent.getAction().equals("com.dalnetix.dil.tex.sdk.core.action_auto_stop")) {
                mStartDetected = false;
                for (TrackingListener l : mTrackingListeners) {
                    l.didStopTracking();
                }
            }
        }
    };

    /**
     * True between a start call and stopAutoMode; checkPlayServiceAvailability reads it to decide
     * whether to restart the service once Play Services connect.
     */
    private boolean mAutoMode = false;
    private boolean mStartDetected = false;

    private List<TrackingListener> mTrackingListeners = new LinkedList<TrackingListener>();
    private List<ServiceStatusListener> mServiceStatusListeners = new LinkedList<ServiceStatusListener>();

    /**
     * Private and reached only through getService, so the two registrations below happen once per
     * process.
     */
    private AutoMode(Context context) {

        mContext = context;

        BroadcastHub.getHub(mContext).registerAutoStart(mBroadcastReceiver);
        BroadcastHub.getHub(mContext).registerAutoStop(mBroadcastReceiver);
    }

    public static synchronized AutoMode getService(Context context) {

        if (sInstance == null) {
            // The application context is kept so the long-lived singleton does not hold on to the
            // caller's activity.
            sInstance = new AutoMode(context.getApplicationContext());
        }

        return sInstance;
    }

    public void startAutoMode() {

        mAutoMode = true;
        Intent service = new Intent(mContext, AutoModeService.class);
        // Calling startService on a running service delivers a new start intent to it rather than
        // creating a second instance.
        mContext.startService(service);
    }

    public void startAutoModeSticky() {

        mAutoMode = true;
        Intent service = new Intent(mContext, AutoModeService.class);
        service.putExtra(STICKY_MODE, true);
        mContext.startService(service);
    }

    public void stopAutoMode() {

        mAutoMode = false;
        mContext.stopService(new Intent(mContext, AutoModeService.class));
    }

    public boolean isStartDetected() {

        return mStartDetected;
    }

    public void addTrackingListener(TrackingListener l) {

        mTrackingListeners.add(l);
    }

    public void removeTrackingListener(TrackingListener l) {

        mTrackingListeners.remove(l);
    }

    public void addServiceStatusListener(ServiceStatusListener l) {

        mServiceStatusListeners.add(l);
    }

    public void removeServiceStatusListener(ServiceStatusListener l) {

        mServiceStatusListeners.remove(l);
    }

    /**
     * Package-private, so only classes in this package can report a status; it calls listeners in
     * the order they were added.
     */
    void fireServiceStatus(ServiceStatus status) {

        for (ServiceStatusListener l : mServiceStatusListeners) {
            l.autoModeServiceStatus(status);
        }
    }

    public interface TrackingListener {

        public void didStartTracking();

        public void didStopTracking();
    }

    public enum ServiceStatus {
        disabled,
        playServiceError,
        enabled
    }

    public interface ServiceStatusListener {

        public void autoModeServiceStatus(ServiceStatus status);
    }

    /**
     * Check if play services are available; restarts auto mode on success if it was requested
     */
    public void checkPlayServiceAvailability(final Activity resolutionActivity) {

        // A new client is built on each call from the application context, while the activity is
        // used only to show resolution UI.
        sGoogleApiClient = new GoogleApiClient.Builder(resolutionActivity.getApplicationContext())
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {

                        mLogger.debug("checkPlayServiceAvailability() - connection to Play Services succedeed");
                        // The static field can be reassigned by a later call, so it is checked
                        // before disconnecting.
                        if (sGoogleApiClient != null) {
                            sGoogleApiClient.disconnect();
                            // This restarts through startAutoMode, so the restarted service intent
                            // has no sticky extra even if startAutoModeSticky was used first.
                            if (mAutoMode) {
                                startAutoMode();
                            }
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                        mLogger.debug("checkPlayServiceAvailability() - connection to Play Services suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiFailedVisualSolver(resolutionActivity))
                .build();

        sGoogleApiClient.connect();

    }

    /**
     * Handles failed connections by starting Play's resolution when one exists, otherwise by
     * showing an error dialog.
     */
    public static class GoogleApiFailedVisualSolver implements GoogleApiClient.OnConnectionFailedListener {
        private Activity _resolutionActivity;

        public GoogleApiFailedVisualSolver(Activity resolutionActivity) {
            _resolutionActivity = resolutionActivity;

        }

        /*
         * Resolving GooglePlayService errors
         */
        private boolean _resolvingError = false;

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {


            mLogger.trace("onConnectionFailed() - errorCode: {} hasResolution: {}", connectionResult.getErrorCode(), connectionResult.hasResolution());

            // Stops a second resolution or dialog while one is pending; within this code the flag
            // is cleared only when ErrorDialogFragment is dismissed.
            if (!_resolvingError) {
                if (connectionResult.hasResolution()) {
                    try {
                        _resolvingError = true;
                        connectionResult.startResolutionForResult(
                                _resolutionActivity, ACTIVITY_RESULT_REQUEST_CODE_PLAY);
                    } catch (IntentSender.SendIntentException e) {
                        // There was an error with the resolution intent. Try again.
                        sGoogleApiClient.connect();
                    }
                } else {
                    // With no resolution available, the error code alone picks the dialog content.
                    showErrorDialog(connectionResult.getErrorCode());
                    _resolvingError = true;
                }
            }
        }


        private void showErrorDialog(int errorCode) {
            // Create a fragment for the error dialog
            ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
            // Links the dialog back to this solver so its dismissal can clear the resolving flag.
            dialogFragment.solver = this;
            // Pass the error that should be displayed
            Bundle args = new Bundle();
            args.putInt(DIALOG_ERROR, errorCode);
            dialogFragment.setArguments(args);
            dialogFragment.show(_resolutionActivity.getFragmentManager(), "errordialog");
        }

        // Definition of a constant key for the error code
        private static final String DIALOG_ERROR = "dialog_error";
    }

    /**
     * Public and static, so the framework can rebuild it when the activity is recreated. A rebuilt
     * dialog has no solver: the solver of the new activity starts with no error being resolved.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * Set only by showErrorDialog and null in a dialog the framework rebuilds, hence the null
         * check in onDismiss.
         */
        private GoogleApiFailedVisualSolver solver;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog

            int errorCode = this.getArguments().getInt(GoogleApiFailedVisualSolver.DIALOG_ERROR);
            // The dialog reuses the same request code, so its activity result arrives under
            // ACTIVITY_RESULT_REQUEST_CODE_PLAY.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), ACTIVITY_RESULT_REQUEST_CODE_PLAY);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            if (solver != null) {
                solver._resolvingError = false;
            }
        }
    }
}
