/*
 * Drives the login screen the way a user reaches it: start the main activity, create an account on
 * the stub server, tap the home screen's log-in button, then build LoginActivity from the intent
 * that click started. The helpers type into fields and click with the looper idled. The submit
 * helper pauses main, clicks, waits for LoginActivity to finish, destroys it and resumes main.
 * Results are read from LoginManager, Persistence, the latest dialog message or toast, and counts
 * of stub-server requests.
 */
package com.dalnetix.drivesmart.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.view.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WebServicesPart;

public class LoginActivityTest extends AppTestSupport {

    /**
     * Set by openLogin, so every test calls openLogin before type, click or submit.
     */
    private ActivityController<LoginActivity> login;

    @Test
    public void logsInWithEmailAndPassword() {
        startMain();
        String email = newEmail();
        createAccount(email, "secret123");
        openLogin();

        type(R.id.txtEmail, email);
        type(R.id.txtPassword, "secret123");
        submit(R.id.btnDirect);

        assertTrue(LoginManager.isUserLogged());
        // The profile is expected to hold the address in lower case, so the typed address is
        // lowered before comparing.
        assertEquals(email.toLowerCase(), Persistence.getUserProfile().getEmail());
        assertTrue(main.get().currentFragment instanceof HomeFragment);
        assertTrue(main.get().findViewById(R.id.profileIcon).isShown());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsTheMessageAndStays() {
        startMain();
        String email = newEmail();
        createAccount(email, "secret123");
        openLogin();

        type(R.id.txtEmail, email);
        // The password is still empty here, so the required-password message is checked at once
        // with no wait.
        click(R.id.btnDirect);
        assertEquals(login.get().getString(R.string.create_account_required_password), latestMessage());

        type(R.id.txtPassword, "wrong");
        click(R.id.btnDirect);
        // The wrong-password answer comes back from the stub server, so the test polls until the
        // dialog shows it.
        waitFor(() -> login.get().getString(R.string.ws_incorrenct_password).equals(latestMessage()));

        assertFalse(login.get().isFinishing());
        assertFalse(LoginManager.isUserLogged());
    }

    @Test
    public void newSocialUserAcceptsTheTermsAndIsLoggedIn() {
        startMain();
        openLogin();
        // Baseline count, so the later check proves exactly one account was created by the social
        // login.
        long created = requests("newaccount");

        click(R.id.btnFacebook);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkTerms) != null);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The terms box is still unchecked, so this click only shows the accept-terms toast. The
        // same dialog stays open for the second click.
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(login.get().getString(R.string.create_account_accept_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) terms.findViewById(R.id.checkTerms)).setChecked(true);
        // Main is paused before the accepting click, as submit does, because finishLogin resumes
        // it once LoginActivity finishes.
        main.pause();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishLogin();

        assertEquals(created + 1, requests("newaccount"));
        assertTrue(LoginManager.isUserLogged());
        assertTrue(LoginManager.isLoggedWithSocial());
        assertTrue(main.get().findViewById(R.id.profileIcon).isShown());
    }

    @Test
    public void forgottenPasswordSendsTheRequest() {
        startMain();
        String email = newEmail();
        createAccount(email, "secret123");
        openLogin();

        click(R.id.txtForgotPassword);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the text field for the address.
        EditText input = (EditText) shadowOf(ask).getView();
        input.setText(email);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog replaces the prompt; its message is checked below.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);

        assertEquals(1, requests("forgottenpasword"));
        assertEquals(login.get().getString(R.string.login_forgot_password_will_receive_mail), latestMessage());
    }

    @Test
    public void resendsTheActivationMailOfAnAccountNotActivated() {
        startMain();
        String email = newEmail();
        // The try/finally switches activation back off even if createAccount throws, so later
        // tests get accounts that need no activation.
        WebServicesPart.requireActivation(true);
        try {
            createAccount(email, "secret123");
        } finally {
            WebServicesPart.requireActivation(false);
        }
        openLogin();
        type(R.id.txtEmail, email);
        type(R.id.txtPassword, "secret123");
        click(R.id.btnDirect);
        waitFor(() -> login.get().getString(R.string.activate_account_message_popup).equals(latestMessage()));

        // The positive button asks for the activation mail again, and the toast confirms the
        // resend.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> login.get().getString(R.string.login_email_resent).equals(ShadowToast.getTextOfLatestToast()));

        // With the mail resent, the same credentials now log in.
        submit(R.id.btnDirect);
        assertTrue(LoginManager.isUserLogged());
    }

    /** The home screen's log-in button opens the login screen. */
    private void openLogin() {
        // Called once before the click with its result dropped, so that the call after the click
        // is taken to return the button's intent first.
        started(LoginActivity.class);
        main.get().findViewById(R.id.btnLogIn).performClick();
        login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class).get(0)).setup();
    }

    private void type(int field, String text) {
        ((EditText) login.get().findViewById(field)).setText(text);
    }

    /**
     * Idles so work posted by the click runs. Unlike submit, it does not wait for the screen to
     * close.
     */
    private void click(int view) {
        login.get().findViewById(view).performClick();
        idle();
    }

    /** Clicks, and waits until the login screen closes and the main screen is back. */
    private void submit(int view) {
        main.pause();
        login.get().findViewById(view).performClick();
        finishLogin();
    }

    private void finishLogin() {
        // Polls because the login result arrives asynchronously. Then LoginActivity is taken
        // through pause, stop and destroy, and main is resumed as on return from it, with idle
        // running what the resume posts.
        waitFor(() -> login.get().isFinishing());
        login.pause().stop().destroy();
        main.resume();
        idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown. valueOf turns the CharSequence message into
        // a String for equals.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
