/*
 * Queues analytics requests on one background thread, stores each in a disk cache, and, when the
 * device is online, sends the cached requests, removing each one after a 200 response. SaveRequest
 * submits a RequestLoader for each request. The loader caches the request through cacheData,
 * checks connectivity, drains the shared S4MStackData under its lock, and then saves what remains.
 * A failed request stays at index 0 and ends the drain, so it is retried by the next loader. The
 * track id and environment must be set before saving, and stopThread and enableThread control
 * whether new work is accepted.
 */
package com.dorvarix;

import android.content.Context;

import com.dorvarix.api.S4MAnalyticApi;
import com.dorvarix.model.S4MRequest;
import com.dorvarix.model.S4MStackData;
import com.dorvarix.sevices.S4MAnalyticConstants;
import com.dorvarix.utils.CacheManager;
import com.dorvarix.utils.Logr;
import com.dorvarix.utils.Utils;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manager for Request
 */
public class S4MCacheProcess {

    private Context mContext;                                   // App context
    /**
     * Loaded lazily from CacheManager on the first cacheData call and shared by every loader; code
     * that reads or changes its stack synchronizes on this object.
     */
    private S4MStackData data;                                  // Data from cache
    /**
     * Set by stopThread and requestStop and cleared by enableThread; both queueRequest and each
     * loader check it before doing any work.
     */
    private boolean stop = false;                               // Flag for Thread
    private ExecutorService executorService;                     // Thread
    private boolean mEnableHttps = false;                       // HTTPS request
    private String mTrackId;                                   // TrackId
    private S4MAnalyticConstants.LocalEnv mLocalEnv;                       // Environment
    private S4MAnalyticApi trackS4mApi;                       // API

    public S4MCacheProcess(Context context) {

        this(context, null, null, false);
    }

    /**
     * The single-thread executor runs requests one at a time in submission order. The one-argument
     * constructor leaves the track id and environment null, so setTrackId and setConfigEnv must be
     * called before any request can be queued.
     */
    public S4MCacheProcess(Context context, String trackId, S4MAnalyticConstants.LocalEnv localEnv, boolean enableHttps) {

        executorService = Executors.newSingleThreadExecutor();
        mContext = context;
        mTrackId = trackId;
        mLocalEnv = localEnv;
        mEnableHttps = enableHttps;
        trackS4mApi = new S4MAnalyticApi();
        stop = false;
    }

    public void SaveRequest(S4MRequest request, long timeStamp) {

        if (request != null) {
            queueRequest(request, timeStamp);
        }
    }

    /**
     * Add a new request into the queue
     */
    private void queueRequest(S4MRequest request, long timeStamp) {

        // Without both a track id and an environment the request is dropped with a log entry and
        // is never cached.
        if (mTrackId == null || mLocalEnv == null) {
            Logr.e(S4MAnalyticConstants.SESSION_NOT_AVAILABLE);
            return;
        }
        // After stopThread no request is submitted until enableThread provides a new executor.
        if (!stop) {
            if (request != null) {
                RequestToLoad p = new RequestToLoad(request, timeStamp);
                executorService.submit(new RequestLoader(p));
            }
        }
    }

    /**
     * Stop the queue manager & Close the service
     */
    public synchronized void stopThread() {

        // shutdown still lets already submitted loaders run, but each loader checks stop first and
        // returns. As a result, pending requests that have not started are neither cached nor
        // sent.
        if (executorService != null) {
            executorService.shutdown();
            stop = true;
            Logr.e("Close Service: status:" + stop);
        }
    }

    /**
     * Enable Thread
     */
    public synchronized void enableThread() {

        // The executor is replaced only if it is absent or shut down, so calling this while it is
        // running keeps the current queue.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        stop = false;
    }

    public void setTrackId(String trackId) {

        this.mTrackId = trackId;
    }

    public void setConfigEnv(S4MAnalyticConstants.LocalEnv configEnv) {

        this.mLocalEnv = configEnv;
    }

    public void setEnableHttps(boolean enableHttps) {

        this.mEnableHttps = enableHttps;
    }

    /**
     * Cache data
     */
    synchronized void cacheData(RequestToLoad requestToLoad) {

        // On first use the cache is read from disk, falling back to an empty stack when nothing is
        // stored. Because the method is synchronized, two loaders cannot both create the data
        // object.
        if (data == null) {
            data = CacheManager.getObject(mContext);
            if (data == null) {
                data = new S4MStackData();
            }
        }
        synchronized (data) {
            // The file is rewritten only when addRequest reports that the request was added, so a
            // rejected request leaves the disk copy unchanged.
            boolean isAdded = data.addRequest(requestToLoad.request);
            if (isAdded) {
                CacheManager.saveObject(mContext, data);
            }
        }
    }

    private static final int SUCCESS = 1;
    private static final int FAILURE = -1;

    /**
     * Methode to send request to analytic server
     *
     * @param request : Request to send
     * @return int : -1 for failure and 1 for success
     */
    int sendRequestToServer(S4MRequest request) {

        // Any outcome other than a non-null 200 status, including a null request or a null
        // response, yields FAILURE.
        int statusCode = FAILURE;
        if (request != null) {
            S4MAnalyticConstants.Events typeEvent = request.getType();
            S4MAnalyticConstants.RequestType requestType = request.getRequestType();
            HashMap<String, String> params = request.getHeadersParams();
            if (requestType != null)
                Logr.d("Sending request to server: " + requestType.toString());
            Integer responseCode = trackS4mApi.getTrackingEvent(mEnableHttps, requestType, typeEvent, mTrackId, mLocalEnv, params);
            if (trackS4mApi == null) {
                trackS4mApi = new S4MAnalyticApi();
            }
            if (responseCode != null) {
                if (responseCode == 200) {
                    statusCode = SUCCESS;
                } else {
                    Logr.e("Request failure !");
                }
            }
        } else {
            Logr.e("Request failure !");
        }
        return statusCode;
    }

    /**
     * Recursive methode to send http request to server until the cache is empty
     *
     * @param listOfRequest : list of all request
     */
    public void recursiveMethod(Stack<S4MRequest> listOfRequest) {

        // Works from index 0 and needs a non-empty stack, which run checks first. Example with
        // three entries where the second fails: the first is sent and removed, the recursion sends
        // the second, gets FAILURE and stops, and two entries remain for the caller to save.
        S4MRequest req = listOfRequest.get(0);
        if (req != null) {
            int statusCode = sendRequestToServer(req);
            if (statusCode != FAILURE) {
                try {
                    if (listOfRequest.size() >= 1) {
                        listOfRequest.remove(0);
                        if (listOfRequest.size() > 0) {
                            recursiveMethod(listOfRequest);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException out) {
                    Logr.e("Exception :" + out.getStackTrace());
                } catch (Exception e) {
                    Logr.e("Exception :" + e.getStackTrace());
                }
            }
        }
    }

    /**
     * Class Request Loader
     */
    class RequestLoader implements Runnable {

        private RequestToLoad requestToLoad;

        RequestLoader(RequestToLoad request) {

            requestToLoad = request;
        }

        public void run() {

            try {
                // If thread was killed return
                if (stop) {
                    return;
                }
                // Cache the request
                cacheData(requestToLoad);
                // Check if the internet connection is possible
                if (!Utils.isInternetOn(mContext)) {
                    Logr.e(S4MAnalyticConstants.CNX_NOT_AVAILABLE);
                    return;
                }
                // Access to catched request
                if (data != null) {
                    // Holding the data lock while sending keeps other threads from changing the
                    // stack mid-drain; the save that follows writes only the entries that were not
                    // sent.
                    synchronized (data) {
                        Stack<S4MRequest> listOfRequest = data.getListOfRequest();
                        if (listOfRequest != null && listOfRequest.size() > 0) {
                            recursiveMethod(listOfRequest);
                        }
                        if (mContext != null)
                            CacheManager.saveObject(mContext, data);
                    }
                }
            } catch (Throwable th) {
                // Any throwable is printed here and goes no further, so one failing loader does
                // not affect the requests queued after it.
                th.printStackTrace();
            }
        }

        public synchronized void requestStop() {

            stop = true;
        }
    }

    /**
     * Request waiting in the queue
     */
    private class RequestToLoad {

        public S4MRequest request;

        public RequestToLoad(S4MRequest request, long timeStamp) {

            this.request = request;
        }
    }
}
