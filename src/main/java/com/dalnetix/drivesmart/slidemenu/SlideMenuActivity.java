/*
 * Hosts a sliding side menu: a MenuFragment fills the behind view and SlideMenuFragment screens
 * fill the content frame. Subclasses supply the menu items, the fragment for each item, and which
 * fragments count as initial screens. Content fragments call back here to switch screens and to
 * show or hide the action bar's logo, right button and menu button. currentFragment is the shared
 * state: fragments set it in onStart, instance state saves and restores it, and back handling and
 * right-button clicks act on it. Choosing a menu item clears the back stack down to
 * ROOT_FRAGMENT_TAG, while switchFragment pushes further screens on top.
 */
package com.dalnetix.drivesmart.slidemenu;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.view.fragment.RegisterContestFragment;
import com.dalnetix.drivesmart.view.fragment.SessionFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public abstract class SlideMenuActivity extends SlidingFragmentActivity implements View.OnClickListener {

    /**
     * Passed to enableRightButton: STYLE_BLUE selects the btn_add_friend background, and any other
     * value selects the standard one.
     */
    public static final int STYLE_TRANSPARENT = 0;
    public static final int STYLE_BLUE = 1;
    private static final String ROOT_FRAGMENT_TAG = "rootFragment";
    private static final String TAG = "SlideMenuActivity";

    /**
     * Tag used to save the active fragment
     */
    private static final String FRAGMENT_TAG = "mContent";

    /**
     * Reference to the active fragment
     */
    public SlideMenuFragment currentFragment;

    /**
     * The MenuFragment is the left menu
     */
    private MenuFragment sideMenuFragment;

    /**
     * Object to control the SlidingMenu behaviour
     */
    private SlidingMenu sm;

    private TextView actionBarTitle;
    private Button actionBarButton;
    private Button actionBarRightButton;
    private ImageView actionBarLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ad4PushManager.getAd4PushManager((Application) getApplication()).setA4S(this);
        getWindow().setBackgroundDrawable(null);

        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.content_frame);
        setBehindContentView(R.layout.slide_menu_frame);
        this.sideMenuFragment = new MenuFragment();
        // A new menu fragment is created on every onCreate and placed in menu_frame of the behind
        // view.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, sideMenuFragment).commit();

        // customize the SlidingMenu
        this.sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarButton = (Button) findViewById(R.id.actionBarButton);
        actionBarRightButton = (Button) findViewById(R.id.actionBarRightButton);
        actionBarLogo = (ImageView) findViewById(R.id.actionBarLogo);
        actionBarButton.setOnClickListener(this);
        actionBarRightButton.setOnClickListener(this);

        // Restore the fragment
        if (savedInstanceState != null) {
            // Restores the content fragment that onSaveInstanceState stored under FRAGMENT_TAG.
            currentFragment = (SlideMenuFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_TAG);
        }
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().attach(currentFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Ad4PushManager.getAd4PushManager((Application) getApplication()).onResume(this);
        // No fragment is shown yet, show the home screen
        if (currentFragment == null) {
            // Runs on the first resume, and after a restore that found no saved fragment.
            switchToHome();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ad4PushManager.getAd4PushManager((Application) getApplication()).stopActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                "App_event::::--Closing_app", "App_event::::--Cerrando_app",
                "close_app");
    }

    @Override
    public void onBackPressed() {
        // Back does nothing before any content fragment has started.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            // The fragment allows back
            navigateBack();
        }
    }

    /**
     * Three cases. An initial fragment finishes the activity. With more than one entry, the top
     * entry is popped: a menu item pushes the root entry (count 1), switchFragment pushes a detail
     * screen (count 2), and back pops the detail. Otherwise the app returns to home.
     */
    public void navigateBack() {
        if (isInstanceOfInitialFragment(currentFragment)) {
            // One of the first fragments, we are leaving the app
            finish();
        } else if( getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // If the number of entries is > 1 we already have an intermediate fragment
            super.onBackPressed();
        } else {
            // We need to go back to the home screen.
            switchToHome();
        }
    }

    /**
     * Removes any fragment already tagged "dialog" in the same transaction, so only one is shown.
     * The back-stack entry lets back dismiss it, and show commits the transaction.
     */
    public void showDialog(DialogFragment dialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        dialog.show(ft, "dialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Throws if currentFragment is not added to the fragment manager.
        if (this.currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT_TAG, this.currentFragment);
        }
        // The default state saving is skipped while a map view is shown
        if (findViewById(R.id.map) == null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A SessionFragment is replaced by a new instance through switchFragment, which also
        // pushes it onto the back stack.
        if(currentFragment instanceof SessionFragment) {
            currentFragment = new SessionFragment();
            switchFragment(currentFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // The left action bar button opens or closes the menu and logs a click event.
        if (v.getId() == R.id.actionBarButton) {
            toggle();

            //1. zentaTix Click Event
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent(
                    "Menu::::Navbar_button--",
                    "Menu::::boton_Navbar--",
                    "navbar_button");

        } else if (v.getId() == R.id.actionBarRightButton) {
            // The right button's action belongs to whichever fragment is current.
            currentFragment.onRightButtonClicked();
        }

    }

    @Override
    public void setTitle(int title) {
        super.setTitle(title);
        actionBarTitle.setText(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        actionBarTitle.setText(title);
    }

    /**
     * Called from SlideMenuFragment.onStart, so the most recently started content fragment becomes
     * current.
     */
    void registerCurrentFragment(SlideMenuFragment fragment) {
        AdTracker.onFragmentAdded(fragment);

        currentFragment = fragment;
    }

    void enableLogo() {
        // The logo and the right button share a slot: enabling one hides the other, as
        // enableRightButton(int) does too.
        actionBarLogo.setVisibility(View.VISIBLE);
        actionBarRightButton.setVisibility(View.GONE);
    }

    void disableLogo() {
        actionBarLogo.setVisibility(View.GONE);
    }

    void disableRightButton() {
        actionBarRightButton.setVisibility(View.GONE);
    }

    void enableRightButton(int textId, int buttonStyle) {
        actionBarRightButton.setText(textId);
        enableRightButton(buttonStyle);
    }

    void enableRightButton(CharSequence text, int buttonStyle) {
        actionBarRightButton.setText(text);
        enableRightButton(buttonStyle);
    }

    private void enableRightButton(int buttonStyle) {
        int backgroundRes;
        if (buttonStyle == STYLE_BLUE) {
            backgroundRes = R.drawable.btn_add_friend;
        } else {
            backgroundRes = R.drawable.btn_background_standard;
        }
        actionBarRightButton.setBackgroundResource(backgroundRes);
        actionBarRightButton.setVisibility(View.VISIBLE);
        actionBarLogo.setVisibility(View.GONE);
    }

    /**
     * Sliding and the menu button are switched together, so the menu cannot be opened by swipe or
     * by tap while disabled.
     */
    void enableSlidingMenu() {
        getSlidingMenu().setSlidingEnabled(true);
        actionBarButton.setVisibility(View.VISIBLE);
    }

    void disableSlidingMenu() {
        getSlidingMenu().setSlidingEnabled(false);
        actionBarButton.setVisibility(View.GONE);
    }

    /**
     * Some methods required by the subclass
     */
    protected abstract SlideMenuFragment getFragmentForItem(MenuItem menuItem);

    /**
     * Index 0 is treated as home by switchToHome; MenuFragment shows only the items not marked
     * hidden.
     */
    protected abstract List<MenuItem> getMenuItems();

    /**
     * May return null; setNotificationsForMenuItem skips the update in that case.
     */
    protected abstract MenuItem getMenuItem(int position);

    /**
     * When selecting a menu item this will be called
     * @param menuItem
     */
    protected abstract void onMenuItemClicked(MenuItem menuItem);

    protected abstract boolean isInstanceOfInitialFragment(Fragment fragment);

    /**
     * Refresh the side menu content
     */
    protected void refreshMenu() {
        // Needed after an item's hidden flag or notification count changes, so the list rereads
        // the items.
        sideMenuFragment.refresh();
    }

    /**
     *  Switches to the home screen: enables the side menu, selects the first menu item and closes the side menu
     */
    protected void switchToHome() {
        enableSlidingMenu();
        // Takes the first item of the full list, hidden or not.
        switchToMenuItem(getMenuItems().get(0));
    }

    protected void switchToMenuItem(int position) {
        switchToMenuItem(getMenuItems().get(position));
    }


    /**
     * For a fragment that needs login, the switch happens only inside onLogged; until then the
     * current screen stays.
     */
    public void switchToMenuItem(final MenuItem menuItem) {
        final SlideMenuFragment fragment = getFragmentForItem(menuItem);
        // This fragment requires login, performing login check
        if (fragment.needsLogin()) {
            LoginManager.checkLogin(new LoginManager.LoginCallback() {
                @Override
                public void onLogged() {
                    doSwitchToMenuItem(menuItem, fragment);
                }
            });
        } else {
            doSwitchToMenuItem(menuItem, fragment);
        }
    }

    private void doSwitchToMenuItem(MenuItem menuItem, SlideMenuFragment fragment) {
        // Highlight the selected item
        sideMenuFragment.highlightItem(menuItem);

        // replace intermediate fragments
        getSupportFragmentManager().popBackStack(ROOT_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Change the fragment to the one of the selected item
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Records the entry under ROOT_FRAGMENT_TAG so the next menu switch can pop down to it.
        transaction.addToBackStack(ROOT_FRAGMENT_TAG);
        transaction.commit();
        getSlidingMenu().showContent();
    }

    public void switchFragment(final SlideMenuFragment fragment) {
        // This fragment requires login, performing login check
        if (fragment.needsLogin()) {
            LoginManager.checkLogin(new LoginManager.LoginCallback() {
                @Override
                public void onLogged() {
                    doSwitchFragment(fragment);
                }
            });
        } else {
            doSwitchFragment(fragment);
        }
    }

    public void doSwitchFragment(SlideMenuFragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            // A RegisterContestFragment replacement is not recorded, so back cannot undo it.
            if (!(fragment instanceof RegisterContestFragment)) {
                transaction.addToBackStack(fragment.getClass().getName());
            }
            // Allows the commit after onSaveInstanceState, at the cost of the change being lost if
            // state is later restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the fragment on top of the one already in the frame, without removing it, and listens
     * for back-stack changes.
     */
    public void doAddFragment(SlideMenuFragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .addToBackStack(fragment.getClass().getName())
                    .commitAllowingStateLoss();
            getSupportFragmentManager().addOnBackStackChangedListener(getListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the back navigation: the fragment shown in the content frame becomes the current one and its onResume is called.
     * @return The listener to attach to the FragmentManager
     */
    private FragmentManager.OnBackStackChangedListener getListener()
    {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener()
        {
            public void onBackStackChanged()
            {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null)
                {
                    // findFragmentById returns the most recently added fragment in the frame, so
                    // after a pop the fragment underneath becomes current. onResume is then called
                    // on it directly.
                    currentFragment = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if(currentFragment != null){
                        Log.d("CHECK MAP", "OnBackStackChangedListener");
                        ((SlideMenuFragment)currentFragment).onResume();
                    }
                }
            }
        };

        return result;
    }

    protected void forceOrientation(OrientationTypes modeOrientation) {
        // Maps each enum value to the matching ActivityInfo orientation constant; FREE_ROTATION
        // follows the sensor.
        switch (modeOrientation) {
            case FREE_ROTATION:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case ORIENTATION_REVERSE_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ORIENTATION_REVERSE_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    protected final SlideMenuFragment getFragment() {
        return this.currentFragment;
    }

    protected void setNotificationsForMenuItem(int menuItemIndex, int count) {
        MenuItem menuItem = getMenuItem(menuItemIndex);
        // An index with no item is ignored; otherwise the count is stored and the menu list is
        // refreshed.
        if (menuItem != null) {
            menuItem.setNotifications(count);
            refreshMenu();
        }
    }

    protected void closeMenu() {
        // Toggles only while the menu is showing, so this never opens it.
        if (sm.isMenuShowing()) {
            sm.toggle();
        }
    }

    public enum OrientationTypes {
        ORIENTATION_PORTRAIT,
        ORIENTATION_REVERSE_PORTRAIT,
        ORIENTATION_LANDSCAPE,
        ORIENTATION_REVERSE_LANDSCAPE,
        FREE_ROTATION
    }

    /**
     * HockeyApp configuration
     */
    private void checkForUpdates() {
        // Registers HockeyApp update checks with the app id read from resources.
        UpdateManager.register(this, getResources().getString(R.string.hockeyapp_appid));
    }

    private void checkForCrashes() {
        CrashManager.register(this, getResources().getString(R.string.hockeyapp_appid));
    }

    public interface OnDialogListener {
        public void handleLikeDialogButton(Event currentEvent, int userAction);
    }

}
