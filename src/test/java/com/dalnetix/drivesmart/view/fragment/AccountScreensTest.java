/*
 * Each test opens a screen from the main activity and drives its controls, then checks the
 * fragment shown, the URL loaded into a WebView, or a toast. Other checks cover stored
 * preferences, the user's profile, services or activities started, and the number of requests of a
 * given name. Settings dialogs are found by fragment tag. Their list rows are tapped through
 * clickRow, which builds the row view from the adapter because the list is never laid out.
 */
package com.dalnetix.drivesmart.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.DrivingService;
import com.dalnetix.drivesmart.tutorials.TutorialActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The screens reached from the menu: tips, help, settings, feedback, and the developer tools. */
public class AccountScreensTest extends AppTestSupport {

    @Test
    public void tipsListOpensOneTip() {
        MainActivity activity = startMain();
        clickMenu(activity, R.string.sidemenu_tips);

        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertTrue(list.getAdapter().getCount() > 1);
        // Taps the second tip; the header check below reads the same index from app.getTips().
        list.performItemClick(null, 1, 1);
        idle();

        assertTrue(activity.currentFragment instanceof TipFragment);
        String header = ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString();
        // The header shows the tip's title upper-cased.
        assertEquals(activity.getString(app.getTips().get(1).getTitleResourceId()).toUpperCase(), header);
        assertTrue(((TextView) activity.findViewById(R.id.txtContent)).getText().length() > 0);
    }

    @Test
    public void helpOpensItsPages() {
        MainActivity activity = startMain();
        clickMenu(activity, R.string.sidemenu_help);

        activity.findViewById(R.id.btnHelpLevels).performClick();
        idle();

        assertTrue(activity.currentFragment instanceof HtmlFragment);
        assertEquals("file:///android_asset/help/PointsAndLevels.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void settingsOpenTheTermsAndPrivacyPages() {
        MainActivity activity = startMain();
        clickMenu(activity, R.string.sidemenu_settings);

        activity.findViewById(R.id.buttonTerms).performClick();
        idle();
        String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("termsandconditions/TermsAndConditions_en.html"));
        assertTrue(new java.io.File(url.substring("file://".length())).exists());
    }

    @Test
    public void emptyFeedbackIsRefusedAndTextIsSent() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        clickMenu(activity, R.string.sidemenu_feedback);
        assertTrue(activity.currentFragment instanceof SendFeedbackFragment);

        activity.findViewById(R.id.btn_send).performClick();
        // An empty field gives only the empty-field toast; the send request is counted from after
        // this point.
        assertEquals(activity.getString(R.string.feedback_empty_field), ShadowToast.getTextOfLatestToast());

        long before = requests("create");
        ((TextView) activity.findViewById(R.id.edit_response)).setText("The map is slow");
        activity.findViewById(R.id.btn_send).performClick();
        // The wait ends only when a create request has been made and the feedback fragment has
        // been replaced.
        waitFor(() -> requests("create") > before && !(activity.currentFragment instanceof SendFeedbackFragment));
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void developerScreenInvalidatesTheToken() {
        MainActivity activity = startMain();
        activity.switchFragment(new DeveloperFragment());
        idle();

        activity.findViewById(R.id.btnInvalidateToken).performClick();
        // The token is read straight from the "WebServicesPrefs" shared preferences under "token".
        assertEquals("00000000-0000-0000-0000-000000000000",
                app.getSharedPreferences("WebServicesPrefs", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void settingsChangeTheLanguage() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        clickMenu(activity, R.string.sidemenu_settings);
        long before = requests("updateaccount");

        activity.findViewById(R.id.buttonLanguage).performClick();
        idle();
        // The first row of the language list is the one whose choice is later stored as "zh".
        clickRow(dialogList(activity, "fragment_languagedialog"), 0);
        // the progress dialog shows first; the question to go home follows once the language is set
        String goHome = app.getString(R.string.language_select_app_exit_title);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && goHome.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Exactly one account update is made for the language change.
        assertEquals(before + 1, requests("updateaccount"));
        assertEquals("zh", Persistence.getUserProfile().getLanguage());
        assertTrue(activity.currentFragment instanceof HomeFragment);
    }

    @Test
    public void settingsSetCommunityPrivacyAndNotifications() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        clickMenu(activity, R.string.sidemenu_settings);

        activity.findViewById(R.id.buttonConfidentiality).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_countrydialog") != null);
        ListView privacy = dialogList(activity, "fragment_countrydialog");
        // The privacy dialog offers two rows and the notification dialog three, both under the
        // same tag.
        assertEquals(2, privacy.getAdapter().getCount());
        long before = requests("setTimeLineUserSettings");
        clickRow(privacy, 1);
        waitFor(() -> requests("setTimeLineUserSettings") > before);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_countrydialog")).dismiss();
        idle();

        activity.findViewById(R.id.buttonNotifications).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_countrydialog") != null);
        assertEquals(3, dialogList(activity, "fragment_countrydialog").getAdapter().getCount());
    }

    @Test
    public void settingsStartRecordingAutomatically() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        // GPS is turned on before the box is checked.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        clickMenu(activity, R.string.sidemenu_settings);

        ((CheckBox) activity.findViewById(R.id.checkStartService)).setChecked(true);
        idle();

        assertTrue(DrivingServicePreferences.getInstance(app).mustServiceStart());
        Intent service;
        // Skips other started services until this one is found; when none are left,
        // getNextStartedService returns null and the loop throws, failing the test.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!DrivingService.class.getName().equals(service.getComponent().getClassName()));
    }

    @Test
    public void settingsAutomaticStartUncheckedBeforeTheServiceIsBoundStaysOff() {
        DrivingServicePreferences.getInstance(app).setStartService(true);
        // Binding to the driving service is made to fail, so the box is unchecked while no service
        // is bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DrivingService.class));
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        clickMenu(activity, R.string.sidemenu_settings);

        ((CheckBox) activity.findViewById(R.id.checkStartService)).setChecked(false);
        idle();

        // The unchecked box must still store false, although the service was never bound.
        assertFalse(DrivingServicePreferences.getInstance(app).mustServiceStart());
    }

    @Test
    public void settingsReplayATutorial() {
        MainActivity activity = startMain();
        clickMenu(activity, R.string.sidemenu_settings);

        activity.findViewById(R.id.buttonTutorial).performClick();
        idle();
        dialogList(activity, "fragment_tutorialdialog").performItemClick(null, 0, 0);

        List<Intent> tutorials = started(TutorialActivity.class);
        assertEquals(1, tutorials.size());
        // The launched tutorial must carry the isMainTutorial extra.
        assertNotNull(tutorials.get(0).getSerializableExtra("isMainTutorial"));
    }

    /** Taps a row of a list that is not laid out, with the row view the adapter makes. */
    private static void clickRow(ListView list, int position) {
        // The row view from getView, with no view to reuse, is passed on, so an item listener gets
        // a real row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ListView dialogList(MainActivity activity, String tag) {
        // Looks the dialog up by tag; if no fragment has that tag, the cast and getView call
        // throw.
        return (ListView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.listView);
    }
}
