/*
 * Singleton that asks the backend whether the logged-in user has accepted a contest and, if so,
 * opens a registration fragment in the slide menu activity. askForContestRegistration stores the
 * activity and sends the request. The asynchronous answer arrives in onWebServiceResponse, which
 * shows the screen. The fragment reports through the OnContestRegistrationScreen callbacks, which
 * set a flag that blocks both new requests and a second screen while one is shown.
 */
package com.dalnetix.drivesmart.contest;

import android.widget.Toast;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.recorder.DrivingService;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.fragment.RegisterContestFragment;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;

import org.json.JSONObject;

public class ContestManager implements WebServiceRequest.WebServicesCallback, OnContestRegistrationScreen {

	private final static String TAG = "ContestManager";
    /**
     * Set only by the fragment's callbacks, so it stays false until the fragment reports being
     * shown.
     */
    private boolean isRegistrationScreenShowed = false;
	private SlideMenuActivity activity;
	
	private static ContestManager instance = null;
	
	/**
	 * Created on first call and reused afterwards, keeping the last activity and the screen flag
	 * across calls.
	 */
	public static ContestManager getInstance() {
		if(instance == null) {
			instance = new ContestManager();
		}
		return instance;
	}
	
	public void askForContestRegistration(SlideMenuActivity activity) {
		this.activity = activity;
		
		// The activity is stored even when no request is sent, so a later response uses the most
		// recent activity.
		if(LoginManager.isUserLogged() && !DrivingService.isRecording && !isRegistrationScreenShowed) {
			WebServices.getContestAcceptance(this);
		}
	}
	
	public void setContestAcceptance(boolean accepted, String email) {
		WebServices.setContestAcceptance(accepted, email, this);
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
			byte[] rawData, JSONObject jsonData) {
        // A failed acceptance query is dropped quietly, while only a failed acceptance update
        // shows a toast.
        if (error == WebServices.ServiceError.ServiceErrorNone) {
            if (requestType == WebServices.RequestType.RequestTypeGetContestAcceptance) {
                if (UtilsJSON.isContestAccepted(jsonData) && this.activity != null) {
                    this.showContestScreen();
                }
            }
        } else if (requestType == WebServices.RequestType.RequestTypeSetContestAcceptance) {
            // The activity comes from the last askForContestRegistration call, because
            // setContestAcceptance does not set it.
            Toast.makeText(this.activity, R.string.contest_accept_decline_error,
                    Toast.LENGTH_LONG).show();
        }
		
	}

    private void showContestScreen() {
        // Checked again because the flag may have changed while the request was pending.
        if(!isRegistrationScreenShowed) {
            RegisterContestFragment registerContest = new RegisterContestFragment();
            registerContest.setScreenListener(this);
            this.activity.switchFragment(registerContest);
        }
    }

    @Override
    public void onRegistrationScreenShowed() {
        isRegistrationScreenShowed = true;
    }

    @Override
    public void onRegistrationScreenDismissed() {
        isRegistrationScreenShowed = false;
    }
}
