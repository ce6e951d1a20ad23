// Stand-in for Lotame's CrowdControl audience SDK (an ad-data service that can't be had here):
// it collects the behaviours added and lets bcp() drop them; there is no audience behind it.
package com.lotame.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CrowdControl {

    public enum Protocol { HTTP, HTTPS }

    private final Context mContext;
    private final int mClientId;
    private final List<String[]> mBehaviours = new ArrayList<String[]>();

    public CrowdControl(Context context, int clientId) {
        this(context, clientId, Protocol.HTTP);
    }

    /**
     * The protocol is ignored in this stub; the real SDK sends its requests with it.
     */
    public CrowdControl(Context context, int clientId, Protocol protocol) {
        mContext = context;
        mClientId = clientId;
    }

    public synchronized void add(String type, String value) {
        mBehaviours.add(new String[] { type, value });
    }

    public boolean isInitialized() {
        return mContext != null && mClientId != 0;
    }

    public void startSession() {
    }

    /** Sends the collected behaviours: the stand-in has nowhere to send them, so they are dropped. */
    public synchronized void bcp() {
        mBehaviours.clear();
    }

    public void bcpAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                bcp();
            }
        }).start();
    }

    /** No audience service stands behind the stand-in: there is no audience to return. */
    public String getAudienceJSON(long timeout, TimeUnit unit) {
        return null;
    }
}
