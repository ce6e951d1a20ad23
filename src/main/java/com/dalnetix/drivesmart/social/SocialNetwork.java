/*
 * Base type for every social network. It defines the callback interfaces for tokens, invites and
 * shares, keeps the network's enum id, and declares the operations that each network implements.
 */
package com.dalnetix.drivesmart.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;

public abstract class SocialNetwork {
    /**
     * The download URL is built once from the server URL and app id in Config.
     */
    public static final String APP_DOWNLOAD_URL = Config.SERVER_URL + "downloadApplication?appId=" + Config.APP_ID;

    /**
     * Returns the share link string resource from the context that is passed in.
     */
    public String getLink(Context context){
        return context.getResources().getString(R.string.share_link_google_plus);
    }

    /**
     * Each request should end in exactly one of these three calls.
     */
    public static interface AccessTokenCallback {
        public void onAccessToken(SocialNetworks.Network social, String accessToken);
        public void onAccessTokenError(Exception e);
        public void onAccessTokenCancelled();
    }

    public static interface InviteFriendToAppCallback {
        public void onInviteSent();
        public void onInviteError(Exception e);
        public void onInviteCancelled();
    }

    public static interface ShareCallback {
        public void onShareSent();
        public void onShareError(Exception e);
        public void onShareCancelled();
    }

    /**
     * Set by the two-argument initialize and given to token callbacks, so it stays null until that
     * runs.
     */
    private SocialNetworks.Network socialNetworkID;

    /**
     * The id is stored before the subclass initialize, so the subclass can already read
     * getSocialNetworkID.
     */
    public void initialize(Context context, SocialNetworks.Network socialNetworkID) {
        this.socialNetworkID = socialNetworkID;
        this.initialize(context);
    }

    protected SocialNetworks.Network getSocialNetworkID() {
        return this.socialNetworkID;
    }

    public abstract void initialize(Context context);

    public abstract String getDisplayName();

    public abstract void clearAccessToken();

    public abstract void getAccessToken(AccessTokenCallback callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void inviteFriendToApp(String socialID, InviteFriendToAppCallback callback);

    public abstract void shareScore(Trip trip, Bitmap image, ShareCallback callback);

    public abstract void shareBadge(Badge badge, ShareCallback callback);

    public abstract void shareRecord(Record record, ShareCallback callback);

    public abstract void shareApp(ShareCallback callback);

    public abstract int getConnectingMessage();

    public abstract void onStop();

    public abstract void onNewIntent(Intent intent);

}
