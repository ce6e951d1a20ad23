/*
 * Runs the change-password screen: it inflates a form with old, new and confirmation fields, and
 * saving validates them before sending a change request for the stored user's email. onCreateView
 * must run first because it loads the user profile that the Save handler reads. The Save handler
 * stores the new password in a field before the request goes out, so that the response callback
 * can hand it to LoginManager once the server accepts the change.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsLogin;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import org.json.JSONObject;

/**
 * This class represents the Change Password fragment.
 */
public class ChangePasswordFragment extends SlideMenuFragment implements WebServiceRequest.WebServicesCallback {

    private static final String TAG = ChangePasswordFragment.class.getSimpleName();

    private EditText txtOldPassword;
    private EditText txtNewPassword;
    private EditText txtConfirmPassword;

    private String newPassword;
    private UserProfile user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	AdTracker.trackEvent("password_reset", "resetting password");
	getActivity().setTitle(R.string.my_account_profile_password);

	View gv = inflater.inflate(R.layout.fragment_change_password, null);

	txtOldPassword = (EditText) gv.findViewById(R.id.txtOldPassword);
	txtNewPassword = (EditText) gv.findViewById(R.id.txtNewPassword);
	txtConfirmPassword = (EditText) gv.findViewById(R.id.txtConfirmPassword);

	UtilsView.removeHintOnFocus(txtOldPassword);
	UtilsView.removeHintOnFocus(txtNewPassword);
	UtilsView.removeHintOnFocus(txtConfirmPassword);

	user = Persistence.getUserProfile();

	return gv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        disableSlidingMenu();
        enableRightButton(R.string.general_save_button, 1);
    }
    
    @Override
    protected void onRightButtonClicked() {
	String oldPass = txtOldPassword.getText().toString();
	String newPass = txtNewPassword.getText().toString();
	String confirmation = txtConfirmPassword.getText().toString();

	// A result of 0 means the new password passes the rule, and any other value is later shown
	// directly as a message resource. It is computed up front but only consulted when the earlier
	// checks pass.
	int error = UtilsLogin.isCorrectPassword(newPass, false);
	// -1 marks that no validation failure was found; any other value is a string resource for the
	// error dialog.
	int message = -1;

	// Checks run in a fixed order and only the first failure is reported. For example, old "", new
	// "abc", confirm "abd" reports "all fields required", not the mismatch.
	if (oldPass.isEmpty() || newPass.isEmpty() || confirmation.isEmpty()) {
	    message = R.string.change_password_error_all_fields_required;
	}
	else if (!newPass.equals(confirmation)) {
	    message = R.string.change_password_error_passwords_dont_match;
	}
	else if (error != 0) {
	    message = error;
	}

	if (message == -1) {
	    // The response carries no password, so the value is kept here for onWebServiceResponse to
	    // pass to LoginManager.
	    newPassword = newPass;
	    WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
	    WebServices.changePassword(oldPass, newPass, user.getEmail(), this);
	}
	else {
	    new AlertDialog.Builder(getActivity())
		    .setTitle(R.string.general_error)
		    .setMessage(message)
		    .setPositiveButton(R.string.general_ok, null)
		    .show();
	}
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
	// The connecting dialog opened before the request is closed on both success and failure.
	WebServicesUtil.hideConnectingDialog();
	if(error == WebServices.ServiceError.ServiceErrorNone) {
	    AdTracker.trackEvent("password_reseted", "password reseted");
	    Toast.makeText(getActivity(), R.string.change_password_succesfull_message, Toast.LENGTH_SHORT).show();
	    LoginManager.passwordChanged(newPassword);
	    navigateBack();
	} else {
	    WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
	}
    }

    /**
     * These are inner classes, so each instance needs an enclosing ChangePasswordFragment. Phone3
     * inherits doIt from Electronic, which already satisfies Device.
     */
    class Phone3 extends Electronic implements Device {
	Phone3() {
	    super();
	}

	public void doStuff() {}
    }

    abstract class Phone2 extends Electronic {
	Phone2() {
	    super();
	}

	/**
	 * Takes an int, so this overloads doIt rather than overriding Device's no-argument doIt.
	 */
	public void doIt(int x) {}
    }

    abstract class Phone1 extends Electronic {
	Phone1() {
	    super();
	}
    }

    /**
     * Supplies the empty doIt that Device requires, so the Phone subclasses need not declare it.
     */
    public class Electronic implements Device {
	@Override
	public void doIt() {}
    }

    interface Device {
	void doIt();
    }
}
