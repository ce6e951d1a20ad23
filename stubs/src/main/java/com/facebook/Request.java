// Stand-in for the Facebook SDK 3.x Request (the Graph API service can't be had here): a
// request answers through its callback on the main thread; it fails when its session is not
// open, and otherwise succeeds with nothing published anywhere.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private Callback mCallback;
    private String mBatchEntryName;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = callback;
    }

    public static Request newUploadStagingResourceWithImageRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("file", image);
        return new Request(session, "me/staging_resources", parameters, HttpMethod.POST, callback);
    }

    public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject openGraphObject, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("object", openGraphObject.toString());
        return new Request(session, "me/objects/" + openGraphObject.getType(), parameters, HttpMethod.POST, callback);
    }

    public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction openGraphAction, Callback callback) {
        return new Request(session, "me/" + openGraphAction.getType(), openGraphAction.toBundle(), HttpMethod.POST, callback);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setBatchEntryName(String batchEntryName) {
        mBatchEntryName = batchEntryName;
    }

    /**
     * Nothing goes over the network: execute runs later on the main thread, whereas the Facebook
     * SDK sends the request from a background task.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    /**
     * With an open session the Response carries no error and no result data, since no Graph API
     * server is asked.
     */
    Response execute() {
        FacebookRequestError error = null;
        if (mSession == null || !mSession.isOpened()) {
            error = new FacebookRequestError("An open Session must be provided for " + mGraphPath);
        }
        Response response = new Response(this, error);
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }
}
