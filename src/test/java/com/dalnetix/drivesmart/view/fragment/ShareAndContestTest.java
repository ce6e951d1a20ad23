/*
 * Covers three screens reached from the main activity: the share screen for a trip's score, the
 * contest registration prompt shown when a logged-in user reopens the app, and the NFC
 * instructions opened from the invite screen. Each test starts the main activity and works through
 * real button clicks. The share and contest tests check the intent or request the screen sends.
 */
package com.dalnetix.drivesmart.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;

import org.junit.Test;

import java.util.Date;

/** Sharing a score, the contest registration prompt and the NFC instructions. */
public class ShareAndContestTest extends AppTestSupport {

    @Test
    public void shareTheScore() {
        MainActivity activity = startMain();
        Trip trip = new Trip();
        trip.setStartDate(new Date());
        // The share text is expected to round 251.6 to 252.
        trip.setScoreGlobal(251.6);
        // As the score screen's share button does.
        ShareFragment share = new ShareFragment();
        share.setObjectToShare(trip);
        activity.currentFragment.doAddFragment(share);
        idle();

        activity.findViewById(R.id.btnWhatsApp).performClick();
        // The share button starts a chooser. The intent actually built is carried inside it as
        // EXTRA_INTENT and is aimed at one messaging app's package.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        // If the check fails, the assertion message shows the full shared text.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("252"));
    }

    @Test
    public void contestPromptAcceptedAfterLogIn() {
        startMain();
        String email = newEmail();
        logIn(email, "secret123");
        // The app is opened again by the logged-in user.
        main.pause().stop().destroy();
        // The new activity finds the session already logged in, opens the contest prompt, and
        // fills in the account's e-mail.
        MainActivity activity = startMain();
        waitFor(() -> activity.currentFragment instanceof RegisterContestFragment);
        assertEquals(email, ((TextView) activity.findViewById(R.id.edit_email)).getText().toString());

        // The request count before accepting lets the test see the acceptance request arrive.
        long before = requests("SetContestAcceptance");
        activity.findViewById(R.id.btn_accept).performClick();
        waitFor(() -> requests("SetContestAcceptance") > before);
        // After the server has answered, idle lets the prompt's callback switch to the home
        // screen.
        idle();
        assertTrue(activity.currentFragment instanceof HomeFragment);
    }

    @Test
    public void nfcInstructionsFromTheInviteScreen() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        // The test switches straight to the invite screen instead of going through the menu.
        activity.currentFragment.switchFragment(new InviteFriendsFragment());
        idle();
        // Robolectric's device has no NFC adapter, so the button is hidden; it still opens the instructions.
        activity.findViewById(R.id.btnNFC).performClick();
        idle();

        assertTrue(activity.currentFragment instanceof NFCInstructionsFragment);
        // The instructions text is checked only by its opening words.
        assertTrue(((TextView) activity.findViewById(R.id.txt_instructions)).getText().toString().startsWith("Invite with NFC"));
    }
}
