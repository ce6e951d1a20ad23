// Stand-in for the Facebook SDK 3.x FacebookRequestError (the sign-in service can't be had here).
package com.facebook;

public final class FacebookRequestError {
    private final FacebookException mException;

    FacebookRequestError(String message) {
        mException = new FacebookException(message);
    }

    public String getErrorMessage() {
        return mException.getMessage();
    }

    public FacebookException getException() {
        return mException;
    }
}
