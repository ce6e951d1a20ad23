package com.ad4screen.sdk.common.webview;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.HttpRequests;

import java.nio.charset.StandardCharsets;

/**
 * Posts a body to a url, on the calling thread, and hands the reply to its hooks. A null body sends a
 * GET.
 * <p/>
 * The subclasses name the hooks in several ways; each name below falls back to its other names, so a
 * subclass overrides whichever it uses: prepare / buildMessage / buildRequest / prepareRequest,
 * getUrl / getEndpoint / getRequestUrl, getBody / getMessage / getRequestBody,
 * onSuccess / handleResponse / onResponse, onFailure / onError / handleError.
 */
public abstract class RequestTask extends AbstractTask {

    /** Does nothing: requests are always sent on the calling thread. */
    protected void setAsync(boolean async) {
    }

    @Override
    public void execute() {
        // When prepare returns false the request is skipped and no success or failure hook is
        // told.
        if (prepare()) {
            post(getUrl(), getBody());
        }
    }

    protected boolean prepare() {
        // Short-circuits: the first hook that returns false stops the later ones from running.
        return buildMessage() && buildRequest() && prepareRequest();
    }

    protected boolean buildMessage() {
        return true;
    }

    protected boolean buildRequest() {
        return true;
    }

    protected boolean prepareRequest() {
        return true;
    }

    protected String getUrl() {
        return getEndpoint();
    }

    protected String getEndpoint() {
        return getRequestUrl();
    }

    protected String getRequestUrl() {
        return null;
    }

    protected String getBody() {
        return getMessage();
    }

    protected String getMessage() {
        return getRequestBody();
    }

    protected String getRequestBody() {
        return null;
    }

    protected void onSuccess(String response) {
        handleResponse(response);
    }

    protected void handleResponse(String response) {
        onResponse(response);
    }

    protected void onResponse(String response) {
    }

    protected void onFailure(Throwable error) {
        onError(error);
    }

    protected void onError(Throwable error) {
        handleError(error);
    }

    protected void handleError(Throwable error) {
    }

    /**
     * Sends the request on the calling thread. A null url (an endpoint not set in this build) skips
     * it.
     */
    protected void post(String url, String body) {
        if (url == null) {
            Log.internal("RequestTask|No url, request skipped");
            return;
        }
        String response;
        try {
            // A null body gives null bytes, which is what makes the request a GET.
            byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            // Every body is sent as UTF-8 with an XML content type.
            response = HttpRequests.send(url, bytes, "text/xml; charset=utf-8");
        } catch (Exception e) {
            onFailure(e);
            return;
        }
        // Outside the try, so an exception thrown by a success hook propagates instead of being
        // reported as a failure.
        onSuccess(response);
    }
}
