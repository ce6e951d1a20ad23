// Stand-in for the Facebook SDK 3.x SessionState (the sign-in service can't be had here).
package com.facebook;

public enum SessionState {
    /**
     * Lacks the SDK's CREATED_TOKEN_LOADED state.
     */
    CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
