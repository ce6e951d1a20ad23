/*
 * Exercises the user's own profile: badges and one badge's detail, editing the photo and uploading
 * it, changing the password and deleting the account. Each test starts from a new account logged
 * in by loggedIn. rightButton clicks the action bar button and idles, so the next fragment is
 * current before any assertion. Upload and password checks compare the server's request counts
 * before and after an action, so earlier requests don't matter. editedPhoto is shared setup that
 * leaves the edit screen with a new photo taken but not yet saved.
 */
package com.dalnetix.drivesmart.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

/** The own profile, its badges, editing it, the password and the account. */
public class ProfileScreensTest extends AppTestSupport {

    private MainActivity loggedIn() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");
        return activity;
    }

    private void rightButton(MainActivity activity) {
        activity.findViewById(R.id.actionBarRightButton).performClick();
        idle();
    }

    @Test
    public void profileShowsLevelAndBadgesAndOneBadgeOpens() {
        MainActivity activity = loggedIn();
        // Waits for the badge list to load before a badge is marked as won.
        waitFor(() -> Persistence.getBadges().size() > 1);
        // The server's reply to the first saved trip gives its badge; the app keeps it so.
        UserBadge won = new UserBadge();
        won.setId(1);
        won.setUnlocked(new Date());
        Persistence.saveUserBadges(Collections.singletonList(won));

        clickMenu(activity, R.string.sidemenu_profile);
        UserPoints points = Persistence.getUserProfile().getUserPoints();
        // The level name appears upper-cased on the profile.
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains(points.getLevelName().toUpperCase()));
        activity.findViewById(R.id.radioBtnBadges).performClick();
        idle();
        assertEquals(activity.getString(R.string.my_account_one_badge), ((TextView) activity.findViewById(R.id.txtNumBadges)).getText().toString());

        activity.findViewById(R.id.buttonAllBadges).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof BadgesFragment);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(Persistence.getBadges().size(), list.getAdapter().getCount());
        // Position 0 with no view; the detail that opens must be badge 1, so badge 1 is first in
        // the list.
        list.performItemClick(null, 0, 0);
        idle();

        assertTrue(activity.currentFragment instanceof BadgeFragment);
        assertEquals(Persistence.getBadge(1).getName(), ((TextView) activity.findViewById(R.id.txtName)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txtUnlocked)).getText().length() > 0);
    }

    /** Opens the profile's edit screen and takes a photo there. */
    private MainActivity editedPhoto() throws Exception {
        MainActivity activity = loggedIn();
        clickMenu(activity, R.string.sidemenu_profile);
        rightButton(activity);
        assertTrue(activity.currentFragment instanceof EditProfileFragment);

        activity.findViewById(R.id.btnChangePicture).performClick();
        // The photo chooser is started for a result; capturing its intent lets the result be sent
        // back below.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The camera writes its photo where the app asked, and returns no data.
        try (FileOutputStream out = new FileOutputStream(FileUtil.getUserImageTempFile())) {
            // A 400 by 300 image; PNG is lossless, so the quality argument of 0 has no effect.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        // With null data the app has to read the photo from the temp file written above.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        waitFor(() -> activity.findViewById(R.id.profileIcon).isShown());
        return activity;
    }

    @Test
    public void editProfileUploadsANewPhotoThatShowsAgain() throws Exception {
        MainActivity activity = editedPhoto();
        long uploads = requests("uploadimage");
        rightButton(activity);
        // Saving starts the upload; the wait needs both a new upload request and the app leaving
        // the edit screen.
        waitFor(() -> requests("uploadimage") > uploads && !(activity.currentFragment instanceof EditProfileFragment));

        assertTrue(FileUtil.getUserImageFile().exists());
        clickMenu(activity, R.string.sidemenu_home);
        clickMenu(activity, R.string.sidemenu_profile);
        // The avatar is a bitmap again after leaving and reopening the profile, so it comes from
        // the saved image file.
        assertTrue(((ImageView) activity.findViewById(R.id.imgAvatar)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aPhotoUploadCancelledByLeavingIsSentAtTheNextSave() throws Exception {
        MainActivity activity = editedPhoto();
        rightButton(activity);
        // Stopping the activity right after saving leaves the screen while the upload is running.
        main.pause().stop();
        // The cancelled upload has ended, sent or not, before the screen comes back.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        main.start().resume();
        long uploads = requests("uploadimage");
        rightButton(activity);
        // A new upload request at the next save shows the photo was still pending after the
        // cancelled one.
        waitFor(() -> requests("uploadimage") > uploads && !(activity.currentFragment instanceof EditProfileFragment));
    }

    @Test
    public void changePasswordRefusesAWrongOldOne() {
        MainActivity activity = loggedIn();
        clickMenu(activity, R.string.sidemenu_profile);
        rightButton(activity);
        activity.findViewById(R.id.changePassword).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof ChangePasswordFragment);

        ((TextView) activity.findViewById(R.id.txtOldPassword)).setText("wrong123");
        ((TextView) activity.findViewById(R.id.txtNewPassword)).setText("better456");
        ((TextView) activity.findViewById(R.id.txtConfirmPassword)).setText("better456");
        long before = requests("changepassword");
        rightButton(activity);
        // A wrong old password still makes a request; the screen stays and an alert is shown,
        // which is dismissed before trying again.
        waitFor(() -> requests("changepassword") > before);
        assertTrue(activity.currentFragment instanceof ChangePasswordFragment);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((TextView) activity.findViewById(R.id.txtOldPassword)).setText("secret123");
        rightButton(activity);
        waitFor(() -> !(activity.currentFragment instanceof ChangePasswordFragment));
        assertEquals(activity.getString(R.string.change_password_succesfull_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAccountLogsOut() {
        MainActivity activity = loggedIn();
        clickMenu(activity, R.string.sidemenu_settings);

        long before = requests("deleteAccount");
        activity.findViewById(R.id.btnDeleteUser).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !LoginManager.isUserLogged());

        // Exactly one delete request is sent, and logging out returns the app to home.
        assertEquals(before + 1, requests("deleteAccount"));
        assertTrue(activity.currentFragment instanceof HomeFragment);
    }
}
