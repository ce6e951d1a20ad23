package com.ad4screen.sdk.service.modules.member;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The member (a login id of the partner's own) tied to this device, kept in preferences; none
 * until one logs in.
 */
public class Member {

    private static MemberManager instance;

    private final Context context;
    private String memberId;

    Member(Context context) {
        this.context = context;
        load();
    }

    public static Member getInstance(Context context) {
        return getInstance(context, false);
    }

    /** The member; with reload, read again from preferences. */
    public static synchronized Member getInstance(Context context, boolean reload) {
        // A new instance is built for a different application context. It is always a
        // MemberManager, which keeps MemberManager's cast valid.
        if (instance == null || ((Member) instance).context != context.getApplicationContext()) {
            instance = new MemberManager(context.getApplicationContext());
        } else if (reload) {
            ((Member) instance).load();
        }
        return instance;
    }

    private void load() {
        SharedPreferences prefs = context.getSharedPreferences("com.ad4screen.sdk.member", Context.MODE_PRIVATE);
        // null until an id has been stored.
        memberId = prefs.getString("memberId", null);
    }

    public boolean isLoggedIn() {
        return hasMemberId();
    }

    public boolean hasMemberId() {
        // An empty id counts as not logged in.
        return memberId != null && memberId.length() > 0;
    }

    public String getMemberId() {
        return memberId;
    }
}
