// Stand-in for the Facebook SDK 3.x Session (a sign-in service that can't be had here): opening
// a session gives an open session with a fresh access token, and a permissions request grants
// the permissions asked for. State changes reach the StatusCallback on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private static Session sActiveSession;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mPermissions = new ArrayList<String>();
    private StatusCallback mCallback;
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * Ignores allowLoginUI and shows no login: the session opens at once with a random token,
     * whereas the Facebook SDK opens without login only from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        synchronized (Session.class) {
            sActiveSession = session;
        }
        session.mCallback = callback;
        session.setState(SessionState.OPENING);
        session.mAccessToken = UUID.randomUUID().toString();
        session.setState(SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public SessionState getState() {
        return mState;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    /**
     * Grants every permission asked for at once, with no dialog where the user could refuse.
     */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    private void grant(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        for (String permission : request.mPermissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /** The login screen is not shown by the stand-in, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void close() {
        if (!mState.isClosed()) {
            setState(SessionState.CLOSED);
        }
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mPermissions.clear();
        close();
    }

    private void setState(final SessionState state) {
        mState = state;
        final StatusCallback callback = mCallback;
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }
}
