/*
 * Tests the main screen: the home fragment, the side menu as logged out or logged in, and menu
 * navigation. A menu item that needs an account must start the login screen and keep the current
 * fragment. The tests also cover logout through its confirmation dialog, and a relaunch. A deep
 * link delivered as a new intent must select a fragment, and a connectivity broadcast must make
 * another app-list request. menuTitles reads each row's title from the menu adapter, as a link
 * name or as a string resource.
 */
package com.dalnetix.drivesmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.slidemenu.MenuItem;
import com.dalnetix.drivesmart.view.fragment.HelpFragment;
import com.dalnetix.drivesmart.view.fragment.HomeFragment;
import com.dalnetix.drivesmart.view.fragment.TipsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsToTheHomeScreenLoggedOut() {
        MainActivity activity = startMain();

        assertTrue(activity.currentFragment instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.btnLogIn).isShown());
        List<String> menu = menuTitles(activity);
        // The home entry must come first; the other titles are only checked for presence.
        assertEquals(activity.getString(R.string.sidemenu_home), menu.get(0));
        assertTrue(menu.contains(activity.getString(R.string.sidemenu_tips)));
        assertFalse(menu.contains(activity.getString(R.string.sidemenu_logout)));
    }

    @Test
    public void startsToTheHomeScreenLoggedIn() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");

        assertTrue(LoginManager.isUserLogged());
        assertTrue(activity.currentFragment instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.profileIcon).isShown());
        assertTrue(texts(activity.findViewById(R.id.content_frame)).contains("Ana Test"));
        assertTrue(menuTitles(activity).contains(activity.getString(R.string.sidemenu_logout)));
    }

    @Test
    public void menuSwapsTheContentAndAsksForLoginWhereNeeded() {
        MainActivity activity = startMain();

        clickMenu(activity, R.string.sidemenu_tips);
        assertTrue(activity.currentFragment instanceof TipsFragment);
        assertTrue(started(LoginActivity.class).isEmpty());

        // Profile needs an account, so when logged out it launches the login activity and leaves
        // tips in place.
        clickMenu(activity, R.string.sidemenu_profile);
        assertEquals(1, started(LoginActivity.class).size());
        assertTrue(activity.currentFragment instanceof TipsFragment);
    }

    @Test
    public void logOutReturnsToTheLoginScreenOnce() {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");

        // The result is dropped before the logout, so the size check after it counts only the
        // launch the logout makes.
        started(LoginActivity.class);
        clickMenu(activity, R.string.sidemenu_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Logout happens only once the positive button of the confirmation dialog is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(LoginManager.isUserLogged());
        assertEquals(1, started(LoginActivity.class).size());
        assertFalse(menuTitles(activity).contains(activity.getString(R.string.sidemenu_logout)));
    }

    @Test
    public void aRelaunchedHomeScreenShowsTheSameMenuAndLogsOutOnce() {
        // The first instance's menu is kept, then its controller is paused, stopped and destroyed
        // before a second start.
        List<String> first = menuTitles(startMain());
        main.pause().stop().destroy();
        MainActivity activity = startMain();
        assertEquals(first, menuTitles(activity));

        logIn(newEmail(), "secret123");
        started(LoginActivity.class);
        clickMenu(activity, R.string.sidemenu_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Exactly one login launch shows the destroyed first instance did not also respond to the
        // logout.
        assertEquals(1, started(LoginActivity.class).size());
    }

    @Test
    public void deepLinkOpensTheScreenItNames() {
        MainActivity activity = startMain();

        // The link reaches the running activity through newIntent, not through a fresh start.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("drivesmart://ad4push/8")));
        idle();

        assertTrue(activity.currentFragment instanceof HelpFragment);
    }

    @Test
    public void networkBackReloadsTheAppLinks() {
        startMain();
        // The request count is taken first, so the wait only passes on a request made after the
        // broadcast.
        long before = requests("GetApplicationsList");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> requests("GetApplicationsList") > before);
    }

    private static List<String> menuTitles(MainActivity activity) {
        List<String> titles = new java.util.ArrayList<>();
        ListAdapter adapter = menu(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            MenuItem item = (MenuItem) adapter.getItem(i);
            // A row tied to a link shows the link's name; any other row shows its title resource.
            titles.add(item.getAxaLink() != null ? item.getAxaLink().getName() : activity.getString(item.getTitleResourceId()));
        }
        return titles;
    }

    private static ListView menu(MainActivity activity) {
        // The menu ListView is the standard list id inside the menu frame.
        return (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
    }
}
