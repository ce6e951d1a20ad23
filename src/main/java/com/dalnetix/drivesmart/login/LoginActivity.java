/*
 * Presents the sign-in screen and runs a chain of web service calls that ends with the user stored
 * as logged in. Email login checks the two text fields and calls login directly. Social login
 * first gets an access token from the chosen network, then sends the network's name as user name
 * and the token as password to the same login call. Each response arrives in onWebServiceResponse;
 * for a user other than the stored one it wipes local data and fetches account, experience, trips
 * and image in that order, each request started by the previous response. The fields userName,
 * password and socialLogin carry credentials between these asynchronous steps, and close hands
 * them to LoginManager before finishing.
 */
package com.dalnetix.drivesmart.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ad4screen.sdk.Tag;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.social.SocialNetwork;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.social.SocialNetworks.Network;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServices.RequestType;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.List;

import org.json.JSONObject;

@Tag(name = "LoginActivity")
public class LoginActivity extends Activity implements Constants, View.OnClickListener, WebServiceRequest.WebServicesCallback, SocialNetwork.AccessTokenCallback {

    private static final String TAG = LoginActivity.class.getSimpleName();

    // User to login
    private String userId;
    /**
     * For email login this is the typed address; for social login it is the network's name as
     * given by Network.toString(), which showAcceptTermsPopup compares with twitter and
     * LoginManager.isLoggedWithSocial later matches against the network names.
     */
    private String userName;
    /**
     * Either the typed password or the social access token; both are sent to login and later
     * persisted by close through LoginManager.userLogged.
     */
    private String password;
    private boolean remember;
    /**
     * Passed to userLogged, which stores it as loginAutoLogin; LoginManager's static initializer
     * reads that key, so leaving this true keeps the user logged in across restarts.
     */
    private boolean autoLogin = true;

    /**
     * Set by the account response and reused by the experience response, which adds the points and
     * saves it again, so that step relies on the account step having run first.
     */
    private UserProfile user;

    // Accept terms and conditions
    private AlertDialog alertAcceptTerms;

    private CheckBox checkTerms;
    private CheckBox checkNewsletter;
    private Button acceptTermsOK;

    /**
     * True once a social token arrives, false on email login; only when true does an
     * authentication failure on login open the terms popup instead of a plain error.
     */
    private boolean socialLogin;

    private EditText txtEmail;
    private EditText txtPassword;
    private TextView txtForgotPassword;

    /**
     * Helper for the most recent social attempt; activity results and new intents are forwarded to
     * it while it is set.
     */
    private SocialNetwork social;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdTracker.trackEvent("login", "Login screen");
        AdTracker.onActivityCreated(this);
        Ad4PushManager.getAd4PushManager((com.dalnetix.drivesmart.Application) getApplication()).setA4S(this);

        getWindow().setBackgroundDrawable(null);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this call has to stay above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_login);

        // If a new account has been created, a popup will be displayed indicating the user an activation mail has been sent.
        boolean needPopUp = false;
        String nameNewAccount = "";
        String emailNewAccount = "";

        // Without extras the popup flag stays false, so the name and email are never formatted
        // into a message.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            needPopUp = bundle.getBoolean("need_activation_popup", false);
            nameNewAccount = bundle.getString("created_user_name");
            emailNewAccount = bundle.getString("created_email");
        }

        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(R.string.login_sign_in);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        // Below API level 11 the text color of both fields is set to black explicitly; newer
        // levels keep the layout's color.
        if (Build.VERSION.SDK_INT < 11) {
            txtEmail.setTextColor(getResources().getColor(R.color.text_black));
            txtPassword.setTextColor(getResources().getColor(R.color.text_black));
        }
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);

        // Set listeners
        findViewById(R.id.btnFacebook).setOnClickListener(this);
        findViewById(R.id.btnTwitter).setOnClickListener(this);
        findViewById(R.id.btnGoogle).setOnClickListener(this);
        findViewById(R.id.btnWeibo).setOnClickListener(this);
        findViewById(R.id.btnWeChat).setOnClickListener(this);
        findViewById(R.id.btnDirect).setOnClickListener(this);
        findViewById(R.id.btnCreateAccount).setOnClickListener(this);
        UtilsView.underlineTextView(txtForgotPassword);
        txtForgotPassword.setOnClickListener(this);

        if (needPopUp) {
            // The created name and email are formatted into the message resource; the OK button
            // has no listener, so pressing it only dismisses the dialog.
            String message = getResources().getString(R.string.login_activate_account_popup_message, nameNewAccount, emailNewAccount);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.login_activate_account_popup_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.general_ok, null);

            dialogBuilder.show();
        }

        // The Google button is shown only when the developer build flag is set.
        if (!Config.DEVELOPER_VERSION) {
            findViewById(R.id.btnGoogle).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        AdTracker.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onPause() {

        // Stop Ad4push for this activity
        super.onPause();
        // The push manager is told to stop tracking this activity after the superclass pause has
        // run.
        Ad4PushManager.getAd4PushManager((com.dalnetix.drivesmart.Application) getApplication()).stopActivity(this);
    }

    @Override
    protected void onStop() {
        AdTracker.onActivityStop(this);
        // Any connecting dialog still on screen is dismissed when the activity stops, even if a
        // request is still pending.
        WebServicesUtil.hideConnectingDialog();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        AdTracker.trackEvent("login_cancel", "don't want to log in after all");
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // social stays null until a social button has been pressed, so email-only sessions forward
        // nothing.
        if (social != null) {
            social.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The txtTerms id belongs to the terms popup view, which registers this activity as its
        // click listener in showAcceptTermsPopup, so that branch fires only from the popup.
        int id = v.getId();
        if (id == R.id.btnFacebook) {
            AdTracker.trackEvent("login_facebook", "log in with facebook account");
            ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Facebook_button", "Cuenta::Login::--Boton_iniciar_sesion_Facebook", "login_facebook");
            loginWithSocial(Network.facebook);
        } else if (id == R.id.btnTwitter) {
            AdTracker.trackEvent("login_twitter", "log in with twitter account");
            ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Twitter_button", "Cuenta::Login::--Boton_iniciar_sesion_Twitter", "login_twitter");
            loginWithSocial(Network.twitter);
        } else if (id == R.id.btnGoogle) {
            AdTracker.trackEvent("login_google", "log in with Google+ account");
            loginWithSocial(Network.google);
        } else if (id == R.id.btnDirect) {
            AdTracker.trackEvent("login_email", "log in with email account");
            ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Email_button", "Cuenta::Login::--Boton_iniciar_sesion_Email", "login_email");
            loginDirect();
        } else if (id == R.id.txtForgotPassword) {
            AdTracker.trackEvent("login_forgot_pwd", "forgot password");
            forgotPassword();
        } else if (id == R.id.btnCreateAccount) {
            AdTracker.trackEvent("create_account", "create account with user and password");
            Intent intentCreate = new Intent(LoginActivity.this, CreateAccountActivity.class);
            startActivity(intentCreate);
        } else if (id == R.id.txtTerms) {
            Intent intent = new Intent(LoginActivity.this, LegalsActivity.class);
            intent.putExtra("titleId", R.string.settings_terms);
            intent.putExtra("folderName", "termsandconditions");
            intent.putExtra("name", "TermsAndConditions");
            startActivity(intent);
        } else if (id == R.id.btnWeibo) {
            AdTracker.trackEvent("login_weibo", "log in with weibo account");
            ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Weibo_button", "Cuenta::Login::--Boton_iniciar_sesion_Weibo", "login_weibo");
            loginWithSocial(Network.weibo);
        } else if (id == R.id.btnWeChat) {
            AdTracker.trackEvent("login_wechat", "log in with wechat account");
            ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::--Sign-in_Wechat_button", "Cuenta::Login::--Boton_iniciar_sesion_Wechat", "login_wechat");
            loginWithSocial(Network.wechat);
        }
    }

    /**
     * The answer comes back asynchronously through onAccessToken, onAccessTokenError or
     * onAccessTokenCancelled; the connecting dialog stays up until one of them or a web service
     * response hides it.
     */
    private void loginWithSocial(Network network) {
        // Show progress
        WebServicesUtil.showConnectingDialog(this, SocialNetworks.getSocialNetwork(network, this).getConnectingMessage());

        // Cleared so that close cannot store an id from an earlier attempt if this one finishes
        // without a successful login response.
        userId = null;

        social = SocialNetworks.getSocialNetwork(network, this);
        social.getAccessToken(this);
    }

    /**
     * Reads both fields, validates them and either starts the login request or shows the first
     * problem found in an alert.
     */
    private void loginDirect() {
        userId = null;
        socialLogin = false;
        userName = txtEmail.getText().toString();
        password = txtPassword.getText().toString();

        // Check email and password
        int error = -1;
        if (userName.isEmpty()) {
            error = R.string.create_account_required_email;
        } else if (password.isEmpty()) {
            error = R.string.create_account_required_password;
        } else if (!WebServicesUtil.validateEmail(userName)) {
            error = R.string.create_account_invalid_email;
        }

        if (error == -1) {
            WebServicesUtil.showConnectingDialog(this, R.string.message_connecting_server);
            WebServices.login(userName, password, this, 0);
        } else {
            // Show error
            new AlertDialog.Builder(this).setTitle(R.string.general_error).setMessage(error).setPositiveButton(R.string.general_ok, null).show();
        }
    }

    /**
     * Asks for an address in a dialog and sends a reset request only for an address that passes
     * validation; the reply is handled by the forgot password branch of onWebServiceResponse.
     */
    private void forgotPassword() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.login_forgot_password_email)
                .setView(input)
                .setNegativeButton(R.string.general_cancel_button, null)
                .setPositiveButton(R.string.general_send_button, null);

        // The dialog is created and shown before getButton is called because an AlertDialog's
        // buttons do not exist until it has been shown.
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alert.show();

        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Account::Login::Forgot_password_pop-up", "Cuenta::Login::Pop-up_contraseña_olvidada", "forgot_password_popup");

        // Replacing the positive button's listener after show keeps the dialog open on an invalid
        // address; with only the builder's null listener any press would dismiss it.
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String value = input.getText().toString();
                if (WebServicesUtil.validateEmail(value)) {
                    WebServicesUtil.showConnectingDialog(LoginActivity.this, R.string.message_connecting_server);
                    WebServices.forgotPassword(value, LoginActivity.this);
                    alert.dismiss();

                    ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::Forgot_password_pop-up--Send_button", "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_enviar", "forgot_password_send_button");
                } else {
                    Toast.makeText(LoginActivity.this, R.string.login_invalid_email, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Fires when the dialog is cancelled, for example with the back key; touches outside
        // cannot cancel it because that was disabled above.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::Forgot_password_pop-up--Cancel_button", "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_cancelar", "forgot_password_cancel_button");
            }
        });
    }

    @Override
    public void onAccessToken(Network social, String token) {
        Log.d(TAG, "token received");
        socialLogin = true;
        // The network's name stands in as user name and the token as password, so the same login
        // request and later storage serve both kinds of login.
        userName = social.toString();
        password = token;

        // Show progress before calling webservice
        WebServicesUtil.showConnectingDialog(this, SocialNetworks.getSocialNetwork(social, this).getConnectingMessage());

        WebServices.login(userName, password, this, 0);
    }

    @Override
    public void onAccessTokenError(Exception e) {
        WebServicesUtil.hideConnectingDialog();
        // A token failure hides the progress and shows a generic social network error; the
        // exception itself is not shown or logged.
        new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.general_error).setMessage(R.string.login_error_social_net).setPositiveButton(R.string.general_ok, null).show();
    }

    @Override
    public void onAccessTokenCancelled() {
        // A cancelled token request only hides the progress, leaving the screen ready for another
        // attempt.
        Log.d(TAG, "cancelled !!");
        WebServicesUtil.hideConnectingDialog();
    }

    @Override
    public void onWebServiceResponse(RequestType type, ServiceError error, byte[] data, JSONObject json) {
        if (error == ServiceError.ServiceErrorNone) {
            if (type == RequestType.RequestTypeLogin) {
                // User logged in, get user account
                userId = UtilsJSON.getUserIdFromJSON(json);
                Log.d("loginTest", "type --> " + type + " ; userId --> " + userId);
                boolean isNewUser = false;
                String _userId = LoginManager.getUserId();
                if (_userId != null) {
                    if (!_userId.equals(userId)) {
                        isNewUser = true;
                    }
                } else {
                    isNewUser = true;
                }

                if (isNewUser) {
                    Log.d("loginTest", "is New User!");
                    // Delete all stored data
                    Persistence.resetAllUserData();

                    WebServices.getUserAccount(this);
                } else {
                    close();
                }
            } else if (type == RequestType.RequestTypeGetUserAccount) {
                // Store user profile
                user = UtilsJSON.getUserProfileFromJSON(json);
                Persistence.saveUserProfile(user);

                // In multi-country builds the stored language gets the current country code
                // appended, e.g. "en" with country "GB" gives "en_GB"; otherwise the profile's
                // language is used as is.
                if (UtilsLanguage.isMultiCountry()) {
                    // Multi-country builds append the current country code to the language
                    UtilsLanguage.setUserLanguage(user.getLanguage() + "_" + UtilsLanguage.getCurrentCountryCode());
                } else {
                    UtilsLanguage.setUserLanguage(user.getLanguage());
                }

                // Get user points and badges
                WebServices.getUserExperience(this);
            } else if (type == RequestType.RequestTypeGetUserExperience) {
                // Store user points
                UserPoints userPoints = UtilsJSON.getUserPointsFromJSON(json);
                // Uses the profile kept from the account step, so this branch depends on that
                // response having been handled first.
                user.setUserPoints(userPoints);
                Persistence.saveUserProfile(user);

                List<UserBadge> userBadges = UtilsJSON.getUserBadgesFromJSON(json);
                Persistence.saveUserBadges(userBadges);

                // Get user trips
                WebServices.getUserTrips(this);

            } else if (type == RequestType.RequestTypeGetUserTrips) {
                // Store trips
                List<Trip> trips = UtilsJSON.getTripsFromJSON(json);
                Persistence.saveTrips(trips);

                // Get image
                WebServices.downloadImage(this);

            } else if (type == RequestType.RequestTypeDownloadImage) {
                // The image download is the last step of the chain; close then stores the
                // credentials and finishes.
                FileUtil.saveUserImage(data);
                close();
            } else if (type == RequestType.RequestTypeForgotPassword) {
                WebServicesUtil.hideConnectingDialog();
                new AlertDialog.Builder(this).setTitle(R.string.login_forgot_password_request_sent).setMessage(R.string.login_forgot_password_will_receive_mail).setPositiveButton(R.string.general_ok, null).show();
            } else if (type == RequestType.RequestTypeResendActivationEmail) {
                // Only a result of 1 shows the confirmation toast; any other result just hides the
                // progress.
                int result = UtilsJSON.getResult(json);
                if (result == 1) {
                    Toast.makeText(this, getResources().getString(R.string.login_email_resent), Toast.LENGTH_SHORT).show();
                }
                WebServicesUtil.hideConnectingDialog();
            } else if (type == RequestType.RequestTypeNewAccount) {
                // After an account is created the same userName and password are sent to login
                // again, so for social logins the network name and token go through the normal
                // success path.
                WebServices.login(userName, password, this, 0);
            }
        } else {
            // A missing profile image is not treated as a failure; the login completes as it would
            // after a successful download.
            if (type == RequestType.RequestTypeDownloadImage && error == ServiceError.ServiceErrorNoImageToDownload) {
                close();
            } else if (type == RequestType.RequestTypeLogin && error == ServiceError.ServiceErrorAuthentication && socialLogin) {
                WebServicesUtil.hideConnectingDialog();
                showAcceptTermsPopup();
            } else if (type == RequestType.RequestTypeLogin && error == ServiceError.ServiceErrorAccountNoActivated) {
                WebServicesUtil.hideConnectingDialog();
                showSendEmailActivationPopUp();
            } else if (error == ServiceError.ServiceErrorAccountAlreadyActivate) {
                WebServicesUtil.hideConnectingDialog();
                Toast.makeText(this, getResources().getString(R.string.activate_account_account_activated), Toast.LENGTH_LONG).show();
            } else {
                WebServicesUtil.hideConnectingDialog();
                WebServicesUtil.showAlertWithDefaultErrorMessage(this, error);

                // Every other failure shows the default error and logs out, except a failed
                // account creation, which leaves the login state unchanged.
                if (type != RequestType.RequestTypeNewAccount) {
                    LoginManager.logOut();
                }
            }
        }
    }

    /**
     * Offers to resend the activation mail to userName, the address of the last email login; the
     * negative button, labelled OK, just dismisses.
     */
    private void showSendEmailActivationPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.activate_account_title_popup).setMessage(R.string.activate_account_message_popup).setNegativeButton(R.string.general_ok, null).setPositiveButton(R.string.general_resend_button, null);

        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alert.show();

        // As in forgotPassword, the button is fetched after show and its listener replaced so the
        // resend request starts before the dialog is dismissed.
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebServicesUtil.showConnectingDialog(LoginActivity.this, R.string.message_connecting_server);
                WebServices.resendActivationLink(userName, LoginActivity.this);
                alert.dismiss();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Account::Login::Forgot_password_pop-up--Cancel_button", "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_cancelar", "forgot_password_cancel_button");
            }
        });
    }

    /**
     * The dialog and its views are built only on the first call and reused afterwards, so the
     * checkbox fields stay set once the popup has been shown.
     */
    private void showAcceptTermsPopup() {
        if (alertAcceptTerms == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View acceptTerms = inflater.inflate(R.layout.alert_accept_terms, null);

            TextView txtTerms = (TextView) acceptTerms.findViewById(R.id.txtTerms);
            checkTerms = (CheckBox) acceptTerms.findViewById(R.id.checkTerms);
            checkNewsletter = (CheckBox) acceptTerms.findViewById(R.id.checkNewsletter);

            UtilsView.underlineContainedStringInTextView(txtTerms, getResources().getString(R.string.create_account_terms_and_conditions_read_underline));
            txtTerms.setOnClickListener(LoginActivity.this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.create_account_accept_terms).setView(acceptTerms).setNegativeButton(R.string.general_cancel_button, null).setPositiveButton(R.string.general_ok, null);
            alertAcceptTerms = builder.create();
            alertAcceptTerms.setCanceledOnTouchOutside(false);
        }
        alertAcceptTerms.show();
        // For a twitter login the newsletter option is unchecked and hidden; for other networks it
        // is checked and shown again on every display.
        if (SocialNetworks.Network.twitter.toString().equals(userName)) {
            checkNewsletter.setChecked(false);
            checkNewsletter.setVisibility(View.GONE);
        } else {
            checkNewsletter.setChecked(true);
            checkNewsletter.setVisibility(View.VISIBLE);
        }
        // The OK listener is attached only once, after the first show; it reads userName, password
        // and the checkboxes at click time, so it stays correct for later attempts.
        if (acceptTermsOK == null) {
            acceptTermsOK = alertAcceptTerms.getButton(DialogInterface.BUTTON_POSITIVE);
            acceptTermsOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkTerms.isChecked()) {
                        // The new account is built from the social name and token held in userName
                        // and password, with the current language and the newsletter choice.
                        NewAccount account = new NewAccount();
                        account.setSocialId(userName);
                        account.setSocialToken(password);
                        account.setLanguage(UtilsLanguage.getCurrentLanguageCode());
                        account.setNewsletter(checkNewsletter.isChecked());

                        WebServicesUtil.showConnectingDialog(LoginActivity.this, R.string.message_connecting_server);
                        WebServices.createNewAccount(account, LoginActivity.this);
                        alertAcceptTerms.dismiss();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.create_account_accept_terms, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Ends the login screen, storing the credentials first when a login response has supplied a
     * user id.
     */
    private void close() {
        Log.d("loginTest", "-- CLOSE --");
        // With no id the activity finishes without changing the stored login state.
        if (userId != null) {
            LoginManager.userLogged(userId, userName, password, remember, autoLogin);
        }
        finish();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Replacing the intent makes later getIntent calls see the new one rather than the one
        // that started the activity.
        setIntent(intent);

        if (social != null) {
            social.onNewIntent(intent);
        }
    }
}
