/*
 * Connects a screen to one social network so it can list friends and send invites. getContacts
 * shows a connecting dialog and asks the network for a token; once the token arrives, the friend
 * list is requested from the app's web service and parsed into Friend objects. inviteFriendToApp
 * passes the request to the network, and the invite callbacks end it. Every ending path hides the
 * connecting dialog.
 */
package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * One object acts as the token, web-service and invite callback, so it handles one request of each
 * kind at a time.
 */
public class SocialContacts implements SocialNetwork.AccessTokenCallback,
        WebServiceRequest.WebServicesCallback, SocialNetwork.InviteFriendToAppCallback {
    
    private static final String TAG = SocialContacts.class.getSimpleName();

    public interface SocialContactsCallback {
        void onSocialContacts(List<Friend> friends);
    }

    public interface SocialContactsInviteCallback {
        void onInviteSent();
    }

    private SocialNetwork socialNetwork;
    private Activity activity;

    private SocialContactsCallback friendsCallback;
    private SocialContactsInviteCallback inviteCallback;

    public SocialContacts(Activity activity, SocialNetworks.Network source) {
        this.activity = activity;
        // The network object comes from the activity passed in, so that activity receives any
        // results the network starts.
        this.socialNetwork = SocialNetworks.getSocialNetwork(source, activity);
    }

    /**
     * The hosting activity must pass its results here, or the account picker and consent steps
     * never finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.socialNetwork.onActivityResult(requestCode, resultCode, data);
    }

    public void getContacts(SocialContactsCallback callback) {
        this.friendsCallback = callback;
        WebServicesUtil.showConnectingDialog(this.activity, R.string.message_connecting_connecting);
        this.socialNetwork.getAccessToken(this);
    }

    public void inviteFriendToApp(String socialID, SocialContactsInviteCallback callback) {
        this.inviteCallback = callback;
        WebServicesUtil.showConnectingDialog(this.activity, R.string.message_connecting_connecting);
        this.socialNetwork.inviteFriendToApp(socialID, this);
    }

    @Override
    public void onInviteSent() {
        WebServicesUtil.hideConnectingDialog();
        // inviteCallback must have been set by inviteFriendToApp before an invite reports success.
        this.inviteCallback.onInviteSent();
    }

    @Override
    public void onInviteError(Exception e) {
        WebServicesUtil.hideConnectingDialog();
        // A null exception shows the unknown-error message; any other exception shows the
        // communication-error message.
        int messageId = e == null ? R.string.ws_unknown_error : R.string.ws_communication_error;
        new AlertDialog.Builder(this.activity)
            .setTitle(R.string.general_error)
            .setMessage(messageId)
            .setPositiveButton(R.string.general_ok, null)
            .show();
    }

    @Override
    public void onInviteCancelled() {
        WebServicesUtil.hideConnectingDialog();
    }

    @Override
    public void onAccessToken(SocialNetworks.Network social, String accessToken) {
        // The enum name, such as "google", tells the web service which network the token belongs
        // to.
        WebServices.getFindFriendsList(social.toString(), accessToken, this);
    }

    @Override
    public void onAccessTokenError(Exception e) {
        WebServicesUtil.hideConnectingDialog();
        WebServicesUtil.showAlertWithDefaultErrorMessage(this.activity, WebServices.ServiceError.ServiceErrorGenericError);
    }

    @Override
    public void onAccessTokenCancelled() {
        WebServicesUtil.hideConnectingDialog();
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
            byte[] data, JSONObject response) {

        // On success the dialog is hidden before friendsCallback runs. On any other error the
        // default alert for that error is shown.
        if (error == WebServices.ServiceError.ServiceErrorNone) {
            List<Friend> friends = UtilsJSON.getFriendsListFromJSON(response, true);
            WebServicesUtil.hideConnectingDialog();
            this.friendsCallback.onSocialContacts(friends);
            return;
        }
        WebServicesUtil.hideConnectingDialog();
        WebServicesUtil.showAlertWithDefaultErrorMessage(this.activity, error);
    }

}
