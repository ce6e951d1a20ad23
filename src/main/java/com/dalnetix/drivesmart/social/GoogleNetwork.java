/*
 * Keeps one shared instance that gets an OAuth token for a Google account and opens share intents
 * for the app link, a trip score, a badge or a record. Each share method stores its content, its
 * callback and a mode, then calls beginSharing, which starts getAccessToken. getAccessToken uses a
 * saved token, a saved account name or the account picker, and GetTokenAsyncTask may send the user
 * to a consent screen. Activity results come back through onActivityResult, sorted by request
 * code. When onConnected runs, it switches on mode to build the matching share intent. initialize
 * must run first, because the preferences and context are set there.
 */
package com.dalnetix.drivesmart.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.widget.Toast;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.ImageCache;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleNetwork extends SocialNetwork implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = GoogleNetwork.class.getSimpleName();
    /**
     * Distinct request codes let onActivityResult tell which started activity has returned. The
     * hosting activity passes every result here, so these values must not clash with its own
     * codes.
     */
    private static final int PICK_ACCOUNT_REQUEST = 53278;
    private static final int REQUEST_CODE_TOKEN_AUTH = 53279;
    private static final int REQUEST_CODE_RESOLVE_ERR = 53280;
    /**
     * Mode values tell onConnected which share branch to run.
     */
    public static final int MODE_SHARE_APP = 0;
    public static final int MODE_SHARE_SCORE= 1;
    public static final int MODE_SHARE_BADGE = 2;
    public static final int MODE_SHARE_RECORD= 3;
    private static GoogleNetwork instance;
    private static final int REQUEST_CODE_SHARED = 53281;


    /**
     * Callback waiting on the current token request, kept across the picker, the consent screen
     * and the async fetch. It is set to null after a final success, error or cancel.
     */
    private AccessTokenCallback accessTokenCallback;
    private SharedPreferences preferences;
    private Context context;

    private GoogleApiClient mPlusClient;
    private ConnectionResult mConnectionResult;


    /**
     * Share state: the share methods set it before beginSharing, and onConnected and the dialog
     * builders read it later. A new share call overwrites it, so only the latest share is kept.
     */
    private int mode = MODE_SHARE_APP;
    private Trip shared_trip;
    private Bitmap shared_image;
    private Badge shared_badge;
    private Record shared_record;
    private ShareCallback shared_callback;
    private Activity activity;


    private GoogleNetwork() {}

    /**
     * Creates the instance on first use and sets the activity on every call. The latest caller's
     * activity then starts all activities for result and supplies string resources.
     */
    public static GoogleNetwork getInstance(Activity activity) {
        if(instance == null)
            instance = new GoogleNetwork();

        instance.activity = activity;
        return instance;
    }

    /**
     * commit() writes at once. Saving null makes getSavedToken return its null default, which
     * sends the next getAccessToken down a slower path.
     */
    private void saveToken(String token) {
        preferences.edit().putString("oauth_token", token).commit();
    }

    private String getSavedToken() {
        return preferences.getString("oauth_token", null);
    }

    private void saveAccountName(String name) {
        preferences.edit().putString("account_name", name).commit();
    }

    private String getSavedAccountName() {
        return preferences.getString("account_name", null);
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "connected");

        switch (mode){
            case MODE_SHARE_APP:
                if(shared_callback != null){
                    showShareAppDialog();
                }
                else{
                    if (shared_callback != null) {
                        shared_callback.onShareCancelled();
                    }
                }
                break;

            case MODE_SHARE_SCORE:
                if(shared_trip != null && shared_image != null && shared_callback != null){

                    showShareScoreDialog();
                }
                else{
                    if (shared_callback != null) {
                        shared_callback.onShareCancelled();
                    }
                }
                break;


            case MODE_SHARE_BADGE:
                if(shared_badge != null && shared_callback != null){

                    // The badge share runs in a background task because it loads the badge bitmap
                    // from a URL first.
                    new ShareBadgeTask ().execute();
                }
                else{
                    if (shared_callback != null) {
                        shared_callback.onShareCancelled();
                    }
                }
                break;

            case MODE_SHARE_RECORD:
                if(shared_record != null && shared_callback != null){

                    showShareRecordDialog();
                }
                else{
                    if (shared_callback != null) {
                        shared_callback.onShareCancelled();
                    }
                }
                break;
        }

        // Hides the connecting dialog after any branch, including the ones that cancel.
        WebServicesUtil.hideConnectingDialog();

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "disconnected");
        if(shared_callback != null)
            shared_callback.onShareCancelled();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed");
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                mConnectionResult = null;
                mPlusClient.connect();
            }
        }
        else {
            shared_callback.onShareError(new Exception());
        }
        // The result is stored on every path, which also replaces the null set in the catch block.
        mConnectionResult = connectionResult;

    }

    @Override
    public void initialize(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

    }

    @Override
    public String getDisplayName() {
        return "Google+";
    }

    @Override
    public void clearAccessToken() {
        GoogleAuthUtil.invalidateToken(context, getSavedToken());
        saveToken(null);
        saveAccountName(null);
    }

    @Override
    public void getAccessToken(final AccessTokenCallback callback) {
        String token = getSavedToken();
        String accountName = getSavedAccountName();
        if (token != null) {
            // This path calls back right away, with no network call and no stored callback.
            callback.onAccessToken(getSocialNetworkID(), token);
        }
        else if(accountName != null) {
            accessTokenCallback = callback;
            new GetTokenAsyncTask().execute(accountName);
        }
        else {
            accessTokenCallback = callback;
            Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            // With exactly one account the picker is skipped. The chosen name is saved here,
            // so REQUEST_CODE_TOKEN_AUTH can retry with it.
            if (accounts.length == 1) {
                saveAccountName(accounts[0].name);
                new GetTokenAsyncTask().execute(accounts[0].name);
            }
            else {
                String[] types = { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE };
                // Limits the picker to Google accounts, and the true argument makes it prompt even
                // if only one account exists.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, types, true, null, null, null, null);
                activity.startActivityForResult(intent, PICK_ACCOUNT_REQUEST);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_ACCOUNT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // The name is saved before the fetch, so a later REQUEST_CODE_TOKEN_AUTH retry can
                // read it back.
                saveAccountName(accountName);
                new GetTokenAsyncTask().execute(accountName);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                accessTokenCallback.onAccessTokenCancelled();
                accessTokenCallback = null;
            }
            else {
                accessTokenCallback.onAccessTokenError(null);
                accessTokenCallback = null;
            }
        }
        else if(requestCode == REQUEST_CODE_TOKEN_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                String accountName = getSavedAccountName();
                // After the user grants consent, the token fetch is repeated for the saved
                // account.
                new GetTokenAsyncTask().execute(accountName);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                accessTokenCallback.onAccessTokenCancelled();
                accessTokenCallback = null;
            }
            else {
                accessTokenCallback.onAccessTokenError(null);
                accessTokenCallback = null;
            }
        }else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            if (resultCode == Activity.RESULT_OK) {
                // The connection problem is resolved, so the stale result is dropped and the
                // client reconnects.
                mConnectionResult = null;
                mPlusClient.connect();
            }
            else {
                shared_callback.onShareError(new Exception());
            }
        }else if(requestCode == REQUEST_CODE_SHARED){
             // The result code is not checked here, so any return from the share activity is
             // reported as sent.
             if(shared_callback != null){
                 shared_callback.onShareSent();
             }
            else
             WebServicesUtil.hideConnectingDialog();
        }
    }

    @Override
    public void inviteFriendToApp(String userID, InviteFriendToAppCallback callback) {

        Toast.makeText(activity,"'Invite friend' not implemented for Google+", Toast.LENGTH_LONG).show();
        callback.onInviteCancelled();
        //TODO: Implementation should go here if neeed

    }

    @Override
    public void shareScore(Trip trip, Bitmap image, ShareCallback callback) {
        Log.d(TAG, "Trying to connect to google +!");
        // Records an event with two label strings and a key before sharing starts.
        ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Action","Trip_screen::Trip_analysis::Share_with_friends--Google+_button"
                    ,"Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Google+","drive_share_google_score");
        shared_trip = trip;
        shared_image = image;
        shared_callback = callback;
        mode = MODE_SHARE_SCORE;
        beginSharing();
    }

    @Override
    public void shareBadge(Badge badge, ShareCallback callback) {
        Log.d(TAG, "Trying to connect to google +!");
        // The #Badge_name# placeholder in both labels is replaced with the badge's name.
        ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Action","Badges::#Badge_name#::Share_with_friends--Google+_button".replace("#Badge_name#",badge.getName())
                ,"Insignias::#Badge_name#::Compartir_con_amigos\u2014Boton_Google+".replace("#Badge_name#",badge.getName()),"drive_share_google_badge");
        shared_badge = badge;
        shared_callback = callback;
        mode = MODE_SHARE_BADGE;
        beginSharing();
    }

    @Override
    public void shareRecord(Record record, ShareCallback callback) {
        Log.d(TAG, "Trying to connect to google +!");
        shared_record = record;
        shared_callback = callback;
        mode = MODE_SHARE_RECORD;
        beginSharing();
    }

    @Override
    public void shareApp(SocialNetwork.ShareCallback callback) {
        Log.d(TAG, "Trying to connect to google +!");
        shared_callback = callback;
        mode = MODE_SHARE_APP;
        beginSharing();
    }

    /**
     * Puts the global score into the message and writes the bitmap to a file named from the trip
     * id; for example, id 42 gives "42.png". Any exception, such as a missing trip, is passed to
     * onShareError.
     */
    protected void showShareScoreDialog(){


        try {

            String message = activity.getString(R.string.share_score_facebook_message,shared_trip.getScoreGlobal());
            String image_name =  ""+shared_trip.getId()+".png";
            Uri uri_image = UtilsFile.getURIFromBitmap(shared_image,image_name);

            // The HTML holds two paragraphs: the message, then the share link.
            String html_message = "<p>"+message+"</p><p>"+getLink()+"</p>";

            Log.d("googleNetwork","message -->"+html_message);
            Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                    .setHtmlText(html_message)
                    .setType("image/jpeg") //Use image/jpg for png too
                    .setStream(uri_image)
                    .getIntent()
                    .setPackage("com.google.android.apps.plus");
            // The intent is limited to one package and started under REQUEST_CODE_SHARED, so its
            // return is reported as sent.
            activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);
        } catch (Exception e) {
            shared_callback.onShareError(e);
        }
    }

    protected void showShareRecordDialog(){


        try {

            String message = activity.getString(R.string.share_record_google_message);
            // The record image is a drawable resource id. It is decoded to a bitmap and saved
            // under the record's own image name so it can be attached as a stream.
            Uri uri_image_record = UtilsFile.getURIFromBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    shared_record.getRecordImage()),shared_record.getImageName());


            String html_message = "<p>"+message+"</p><p>"+getLink()+"</p>";

            Log.d("googleNetwork","message -->"+html_message);

            Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                    .setHtmlText(html_message)
                    .setType("image/jpeg") //Use image/jpg for png too
                    .setStream(uri_image_record)
                    .getIntent()
                    .setPackage("com.google.android.apps.plus");
            activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);
        } catch (Exception e) {
            shared_callback.onShareError(e);
        }
    }

    /**
     * Shares only text: the type is text/plain and no stream is attached.
     */
    public void showShareAppDialog(){
        try {
            String message = activity.getString(R.string.share_app_message_social);
            String html_message = "<p>"+message+"</p><p>"+getLink()+"</p>";

            Log.d("googleNetwork","message -->"+html_message);
            Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                    .setType("text/plain")
                    .setHtmlText(html_message)
                    .setStream(null)
                    .getIntent()
                    .setPackage("com.google.android.apps.plus");
            activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);
        } catch (Exception e) {
            shared_callback.onShareError(e);
        }
    }
    /**
     * ***************************************************************
     * Sharing from that point
     * ****************************************************************
     */
    private void beginSharing(){
        // A token success does nothing in this callback. Only an error or a cancel is passed to
        // the share callback.
        this.getAccessToken(new AccessTokenCallback() {
            @Override
            public void onAccessToken(SocialNetworks.Network social, String token) {
            }
            @Override
            public void onAccessTokenError(Exception e) {
                shared_callback.onShareError(e);
            }
            @Override
            public void onAccessTokenCancelled() {
                shared_callback.onShareCancelled();
            }
        });

    }

    /**
     * *****************************************************************
     * Get token tasks
     * ****************************************************************
     */
    private class GetTokenAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            Object obj = null;
            try {
                String accountName = params[0];
                // Asks for the email and sign-in scopes in one oauth2 scope string, separated by a
                // space.
                String scopes = "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.login";
                String token = GoogleAuthUtil.getToken(activity, accountName, scopes);
                obj = token;
            } catch (UserRecoverableAuthException e) {
                // A recoverable error carries an intent that lets the user grant access;
                // onPostExecute starts it.
                obj = e.getIntent();
            } catch (Exception e) {
                Log.e(TAG, "GoogleAuthUtil", e);
                obj = e;
            }

            return obj;
        }

        @Override
        protected void onPostExecute(Object obj) {
            if(obj instanceof String) {
                String token = (String)obj;
                saveToken(token);
                // The token is saved before the callback, so the next getAccessToken returns it
                // with no fetch.
                accessTokenCallback.onAccessToken(getSocialNetworkID(), token);
                accessTokenCallback = null;
            }
            else if(obj instanceof Intent) {
                Intent intent = (Intent)obj;
                // The callback stays set here, because the REQUEST_CODE_TOKEN_AUTH result will
                // finish the request.
                activity.startActivityForResult(intent, REQUEST_CODE_TOKEN_AUTH);
            }
            else {
                Exception e = (Exception)obj;
                accessTokenCallback.onAccessTokenError(e);
                accessTokenCallback = null;
            }
        }
    }




    /**
     * *****************************************************************
     * Sharing tasks
     * ****************************************************************
     */

    private class ShareBadgeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try{


                 // Prepares a Looper on this worker thread because the calls that follow may need
                 // one. A reused thread that already has one keeps it.
                 if (Looper.myLooper() == null) {
                     Looper.prepare();
                 }

                String message;
                String html_message;
                // A null or empty description selects this branch.
                if((shared_badge.getDescription() == null || shared_badge.getDescription().equals(""))){
                    message = shared_badge.getName() + " - "
                            + activity.getString(R.string.share_badge_facebook_message);

                    html_message = "<p style=\"font-weight:bold;\">"+shared_badge.getName()+"</b></p><p>"
                            +activity.getString(R.string.share_badge_facebook_message)+"</p>";
                }
                else{
                    message = shared_badge.getName() + " - "
                            + shared_badge.getDescription()+". "
                            + activity.getString(R.string.share_badge_facebook_message);

                    html_message = "<p style=\"font-weight:bold;\">"+shared_badge.getName()+"</p><p>"
                            +activity.getString(R.string.share_badge_facebook_message)+"</p>";
                }

                // Each variant ends with the share link as a final paragraph.
                html_message = html_message+"<p>"+getLink()+"</p>";

                String badge_link = UtilsBadges.getBadgeSharingImageUrl(shared_badge);
                // The file name comes from the badge name; for example, "Eco" gives "Eco.png".
                String image_name =  shared_badge.getName()+".png";
                Uri uri_image = UtilsFile.getURIFromBitmap(ImageCache.getBitmapFromURL(badge_link),image_name);

                Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                        .setHtmlText(html_message)
                        .setType("image/jpeg") //Use image/jpg for png too
                        .setStream(uri_image)
                        .getIntent()
                        .setPackage("com.google.android.apps.plus");

                activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARED);
            } catch (Exception e) {
                // An exception from any step, including the image download, is reported here on
                // the worker thread.
                shared_callback.onShareError(e);
            }
            return null;
        }

    }

    @Override
    public void onStop() {
        // The client is only disconnected if one exists.
        if (mPlusClient != null) {
            mPlusClient.disconnect();
        }
    }

    @Override
    public int getConnectingMessage() {
        return R.string.message_connecting_googleplus;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Uses the context stored by initialize, not the activity, so it works once initialize has
     * run.
     */
    public String getLink(){
        return context.getResources().getString(R.string.share_link_google_plus);

    }

}
