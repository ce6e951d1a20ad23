/*
 * Callbacks a registration screen uses to report being shown or dismissed.
 */
package com.dalnetix.drivesmart.contest;

public interface OnContestRegistrationScreen {

    public void onRegistrationScreenShowed();
    public void onRegistrationScreenDismissed();

}
