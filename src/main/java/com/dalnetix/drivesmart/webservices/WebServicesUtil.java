package com.dalnetix.drivesmart.webservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServicesUtil {

	private static final String TAG = WebServicesUtil.class.getSimpleName();
	
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = 
		    Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
	/**
	 *  The progress bar displayed while sending async requests
	 */
	private static ProgressDialog progressView;
	

	/**
	 * Shows a dialog to inform to the user that the app is connecting to the server
	 */
	public static void showConnectingDialog(Context context) {
		showConnectingDialog(context, R.string.ws_connecting);
	}
	
	/**
	 * Shows a dialog to inform to the user that the app is processing something
	 */
	public static void showConnectingDialog(Context context, int msgResource) {
		// Only one dialog exists at a time; a second show call while one is up does nothing,
		// keeping the original message.
		if(progressView == null) {
			try {
				progressView = new ProgressDialog(context);
				progressView.setMessage(context.getString(msgResource));
				progressView.setCancelable(false);
				progressView.setCanceledOnTouchOutside(false);
				progressView.show();
			} catch (Exception e) { 
				progressView = null;
			}
			
		}
	}

	/**
	 * Hides the dialog to inform to the user that the app is connecting to the server
	 */
	public static void hideConnectingDialog() {
		// The reference is cleared only when the dialog is showing; one that was never shown stays
		// referenced and blocks new dialogs.
		if (progressView != null && progressView.isShowing()) {
			try { progressView.dismiss(); } catch (Exception e) { }
			progressView = null;
		}
	}

	/**
	 * Gets the default message string resource for a given service error
	 */
	public static int getDefaultMessageForServiceError(ServiceError error) {
		
		int messageId;
		
		if (error == ServiceError.ServiceErrorNone) {
			// -1 means no message; callers must not pass it to a resource lookup.
			messageId = -1;
		} else if (error == ServiceError.ServiceErrorAuthentication) {
			messageId = R.string.ws_incorrenct_password;
		} else if (error == ServiceError.ServiceErrorUserNotFound) {
			messageId = R.string.ws_incorrenct_user_or_password;
		} else if (error == ServiceError.ServiceErrorConnection) {
			messageId = R.string.ws_communication_error;
		} else if (error == ServiceError.ServiceErrorInvalidResponse
				|| error == ServiceError.ServiceErrorServerError) {
			messageId = R.string.ws_server_unavailable;
		} else if (error == ServiceError.ServiceErrorInvalidSocialUser) {
			messageId = R.string.login_error_social_net;
		} else if (error == ServiceError.ServiceErrorExistingMail) {
			messageId = R.string.create_account_error_email_in_use;
		} else if (error == ServiceError.ServiceErrorAccountNoActivated) {
			messageId = R.string.login_account_not_activated;
		} else {
			messageId = R.string.ws_unknown_error;
		}
		
		return messageId;
	}
	
	/**
	 * Shows an alert dialog with the error and OK button
	 */
	public static void showAlertWithDefaultErrorMessage(Activity activity, ServiceError Error) {
		if (activity != null && !activity.isFinishing()) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.general_error)
					.setMessage(getDefaultMessageForServiceError(Error))
					.setPositiveButton(R.string.general_ok, null).show();
		}
	}
	
	public static boolean validateEmail(String email) {
		
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
		
		// The pattern is anchored at both ends, so find() here checks the whole string just like
		// matches() would.
		return matcher.find();
	}
}
