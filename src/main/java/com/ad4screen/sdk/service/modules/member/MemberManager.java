package com.ad4screen.sdk.service.modules.member;

import android.content.Context;

/**
 * The member under the name the push tasks use; the same instance as {@link Member}.
 */
public class MemberManager extends Member {

    MemberManager(Context context) {
        super(context);
    }

    public static MemberManager getInstance(Context context) {
        // This cast holds because Member.getInstance only ever creates MemberManager instances.
        return (MemberManager) Member.getInstance(context);
    }
}
