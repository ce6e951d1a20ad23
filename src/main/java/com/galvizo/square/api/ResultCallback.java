package com.galvizo.square.api;

/**
 * Listener of one report: the body sent, the raw reply (null after a failure) and input errors.
 */
public interface ResultCallback {

    public void onRequest(String body);

    public void onResult(String response);

    public void onError(String message);
}
