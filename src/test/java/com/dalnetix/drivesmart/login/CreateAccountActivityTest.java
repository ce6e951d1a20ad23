/*
 * Walks from the home screen's log-in button to LoginActivity and on to CreateAccountActivity. It
 * checks that submitting with the terms unaccepted shows a prompt, then accepts the terms through
 * LegalsActivity's result. Finally it checks that exactly one newaccount request is sent and that
 * the next LoginActivity asks the user to activate the account.
 */
package com.dalnetix.drivesmart.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.cn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.util.List;

public class CreateAccountActivityTest extends AppTestSupport {

    @Test
    public void createsTheAccountOnceTheTermsAreAcceptedAndAsksToActivateIt() throws Exception {
        startMain();
        main.get().findViewById(R.id.btnLogIn).performClick();
        // The click queues LoginActivity on the application; started drains that queue, and the
        // first match is built.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class).get(0)).setup();
        login.get().findViewById(R.id.btnCreateAccount).performClick();
        // LoginActivity starts the create screen itself, so its intent is taken from that
        // activity's shadow, not the application's.
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup().get();
        String email = newEmail();
        type(create, R.id.txtName, "Ana");
        type(create, R.id.txtSurname, "Test");
        type(create, R.id.txtEmail, email);
        type(create, R.id.txtPassword, "secret123");
        type(create, R.id.txtConfirm, "secret123");

        // First submit: every field is filled but the terms box is unticked.
        create.findViewById(R.id.btnDirect).performClick();
        assertEquals(create.getString(R.string.create_account_accept_terms), message());

        // The terms screen shows the terms the app downloaded, and accepting them ticks the box.
        create.findViewById(R.id.txtTerms).performClick();
        // The terms screen is started for a result, so its answer can be fed back with
        // receiveResult below.
        Intent termsIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        LegalsActivity terms = Robolectric.buildActivity(LegalsActivity.class, termsIntent).setup().get();
        String url = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL's four slashes after "file:" are cut to three before it becomes a File. waitFor
        // then polls until the downloaded terms exist on disk.
        waitFor(() -> new File(URI.create(url.replace("file:////", "file:///"))).exists());
        terms.findViewById(R.id.actionBarRightButton).performClick();
        assertTrue(terms.isFinishing());
        // Robolectric does not deliver the result by itself, so LegalsActivity's code and intent
        // are passed to the create screen by hand.
        shadowOf(create).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertTrue(((CheckBox) create.findViewById(R.id.checkTerms)).isChecked());

        // The server keeps requests across tests, so the count is taken relative to this moment.
        long before = requests("newaccount");
        create.findViewById(R.id.btnDirect).performClick();
        waitFor(() -> create.isFinishing());
        assertEquals(before + 1, requests("newaccount"));

        // A successful creation finishes the screen and starts LoginActivity exactly once.
        List<Intent> logins = started(LoginActivity.class);
        assertEquals(1, logins.size());
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, logins.get(0)).setup().get();
        assertEquals(next.getString(R.string.login_activate_account_popup_message, "Ana", email), message());
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String message() {
        // Returns the latest alert dialog's message; String.valueOf turns a missing message into
        // "null".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
