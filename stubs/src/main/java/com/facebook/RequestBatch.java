// Stand-in for the Facebook SDK 3.x RequestBatch (the Graph API service can't be had here): the
// requests answer through their callbacks, in the order they were added.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
    private final List<Request> mRequests = new ArrayList<Request>();

    public boolean add(Request request) {
        return mRequests.add(request);
    }

    /**
     * Returns void, unlike the SDK's RequestAsyncTask.
     */
    public void executeAsync() {
        final List<Request> requests = new ArrayList<Request>(mRequests);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.execute();
                }
            }
        });
    }
}
