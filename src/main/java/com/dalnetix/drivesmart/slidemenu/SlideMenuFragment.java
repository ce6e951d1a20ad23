/*
 * Base class for content screens hosted by SlideMenuActivity. When its activity is created it
 * checks the host's type and resets the action bar to no logo, no right button and an enabled
 * sliding menu, so subclasses change these after that step. In onStart it registers itself as the
 * host's current fragment. Most other methods forward navigation and action-bar requests to the
 * host. needsLogin, onRightButtonClicked and onBackPressed are hooks for subclasses. It also
 * carries one Serializable across instance state.
 */
package com.dalnetix.drivesmart.slidemenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public class SlideMenuFragment extends Fragment {

    private static final String TAG = "SlideMenuFragment";
    /**
     * Set in onActivityCreated; every forwarding method dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    private SlideMenuActivity sideMenuActivity;
    // Variable used to save different objects on fragment navigation
    private Serializable savedObject;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!(getActivity() instanceof SlideMenuActivity)) {
            throw new RuntimeException(String.format("Activity %s must implement interface %s", getActivity().getClass().getSimpleName(), SlideMenuActivity.class.getName()));
        }
        this.sideMenuActivity = (SlideMenuActivity) getActivity();
        disableLogo();
        disableRightButton();
        enableSlidingMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null.
        outState.putSerializable("savedObject", savedObject);

    }

    @Override
    public void onStart() {
        super.onStart();
        sideMenuActivity.registerCurrentFragment(this);
    }

    protected void saveObject(Serializable object) {
        this.savedObject = object;
    }

    protected Serializable recoverObject(Bundle savedInstanceState) {
        // The value held in memory wins; the bundle is read only when the field is null, as after
        // the fragment is recreated.
        if (savedObject == null && savedInstanceState != null) {
            savedObject = savedInstanceState.getSerializable("savedObject");
        }
        return savedObject;
    }

    protected final void enableSlidingMenu() {
        this.sideMenuActivity.enableSlidingMenu();
    }

    protected final void disableSlidingMenu() {
        this.sideMenuActivity.disableSlidingMenu();
    }

    protected void enableLogo() {
        this.sideMenuActivity.enableLogo();
    }

    protected void disableLogo() {
        this.sideMenuActivity.disableLogo();
    }

    protected final void enableRightButton(int textId) {
        // This overload uses the transparent style.
        this.sideMenuActivity.enableRightButton(textId, SlideMenuActivity.STYLE_TRANSPARENT);
    }

    protected final void enableRightButton(int textId, int buttonStyle) {
        this.sideMenuActivity.enableRightButton(textId, buttonStyle);
    }

    protected final void enableRightButton(CharSequence text, int buttonStyle) {
        this.sideMenuActivity.enableRightButton(text, buttonStyle);
    }

    protected final void disableRightButton() {
        this.sideMenuActivity.disableRightButton();
    }

    protected final void switchToHome() {
        this.sideMenuActivity.switchToHome();
    }


    protected final void forceOrientation(SlideMenuActivity.OrientationTypes modeOrientation) {
        this.sideMenuActivity.forceOrientation(modeOrientation);
    }

    /**
     * Navigate back from the active fragment
     */
    protected final void navigateBack() {
        this.sideMenuActivity.navigateBack();
    }

    protected final void switchToMenuItem(int position) {
        this.sideMenuActivity.switchToMenuItem(position);
    }

    public final void switchFragment(SlideMenuFragment _f) {
        this.sideMenuActivity.switchFragment(_f);
    }

    public final void doAddFragment(SlideMenuFragment _f) {
        this.sideMenuActivity.doAddFragment(_f);
    }

    public final void doSwitchFragment(SlideMenuFragment _f) {
        this.sideMenuActivity.doSwitchFragment(_f);
    }


    /**
     * When this returns true, SlideMenuActivity runs LoginManager.checkLogin before showing the
     * fragment.
     */
    protected boolean needsLogin() {
        return false;
    }

    protected void onRightButtonClicked() {
        // To be implemented in subclasses
    }

    /**
     * Return to true if the fragment allow navigation to back
     */
    public boolean onBackPressed() {
        // Returning false makes the activity's onBackPressed skip navigateBack, so back does
        // nothing.
        return true;
    }

    protected void setNotificationsForMenuItem(int menuItemIndex, int count) {
        // Forwards to the host, which updates the count and redraws the menu.
        sideMenuActivity.setNotificationsForMenuItem(menuItemIndex, count);
    }

}
