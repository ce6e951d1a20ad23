/*
 * Lets the user type feedback and send it through WebServices together with a contact email.
 * onClick rejects empty text, then uses the stored profile email if it is present and passes
 * WebServicesUtil.validateEmail; otherwise askForEmail prompts for one. Both paths end in
 * sendFeedback, which shows a progress dialog before starting the request. onWebServiceResponse
 * hides that dialog, reports the outcome and leaves the screen only on success.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import org.json.JSONObject;

public class SendFeedbackFragment extends SlideMenuFragment implements Constants, View.OnClickListener,
        WebServiceRequest.WebServicesCallback {
    @SuppressWarnings("unused")
    private static final String TAG = SendFeedbackFragment.class.getSimpleName();

    private EditText edit_response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.sidemenu_feedback);
        View gv = inflater.inflate(R.layout.fragment_send_feedback, null);
        gv.findViewById(R.id.btn_send).setOnClickListener(this);
        edit_response = (EditText) gv.findViewById(R.id.edit_response);
        return gv;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            if ((edit_response.getText().toString() == null) || edit_response.getText().toString().equals("")) {
                Toast.makeText(
                        getActivity(),
                        getActivity().getResources().getString(R.string.feedback_empty_field),
                        Toast.LENGTH_SHORT).show();
            } else {
                // A null profile, a missing or empty email, and an email that fails validation all
                // lead to the prompt.
                UserProfile user = Persistence.getUserProfile();
                if ((user == null) || (user.getEmail() == null) || user.getEmail().isEmpty()
                        || !WebServicesUtil.validateEmail(user.getEmail())) {
                    askForEmail();
                } else {
                    sendFeedback(user.getEmail());
                }
            }
        }
    }

    private void askForEmail() {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.feedback_provide_email_popup_title)
                .setMessage(R.string.feedback_provide_email_popup_text)
                .setView(input)
                .setPositiveButton(R.string.feedback_provide_email_popup_button, null)
                .setCancelable(false);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        // Opens the soft keyboard as soon as the prompt appears, so the user can type into the
        // field directly.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
        // The button exists only after show(), and replacing its click listener here bypasses the
        // builder's automatic dismiss, so the dialog closes only through alert.dismiss() below.
        Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // not dismissing the dialog until a good email is set
                String email = input.getText().toString();
                // Only non-empty text that fails validation is rejected; an empty entry passes and
                // is sent as an empty email.
                if ((email == null) || (!email.isEmpty() && !WebServicesUtil.validateEmail(email))) {
                    Toast.makeText(
                            getActivity(),
                            R.string.feedback_provide_email_email_message,
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // sendFeedback reads the feedback text from edit_response, which is still on
                    // screen behind this dialog.
                    sendFeedback(email);
                    alert.dismiss();
                }
            }
        });
    }

    private void sendFeedback(String email) {
        WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_sending);
        WebServices.sendFeedback(getActivity(), edit_response.getText().toString(), email, this);
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject response) {
        // Runs for both success and failure, so the progress dialog and the keyboard are cleared
        // before any message is shown.
        WebServicesUtil.hideConnectingDialog();
        UtilsView.hideKeyboard(getActivity(), edit_response);
        if (error == WebServices.ServiceError.ServiceErrorNone) {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources()
                            .getString(R.string.feedback_sent), Toast.LENGTH_SHORT)
                    .show();
            navigateBack();
        }
        else {
            // On failure the screen stays open with the typed text intact, so the user can send
            // again.
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(R.string.cannot_send_feedback),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onStop() {
    	// The cast requires the host activity to be MainActivity, and the shake flag is cleared
    	// every time this screen stops.
    	super.onStop();
    	(((MainActivity)getActivity())).setShakeCalled(false);
    }
}
