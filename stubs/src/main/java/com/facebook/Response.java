// Stand-in for the Facebook SDK 3.x Response (the sign-in service can't be had here): the
// answer a request hands to its callback.
package com.facebook;

public class Response {
    private final Request mRequest;
    private final FacebookRequestError mError;

    Response(Request request, FacebookRequestError error) {
        mRequest = request;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
