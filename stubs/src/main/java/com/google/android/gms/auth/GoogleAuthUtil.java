// Stand-in for Google Play services' GoogleAuthUtil (a sign-in service that can't be had here):
// getToken issues a fresh access token for an account and scope and keeps giving it until it is
// invalidated.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> sTokens = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // There is no main-thread check here. Play services throws IllegalStateException for a
        // main-thread call.
        if (accountName == null || accountName.isEmpty()) {
            throw new IllegalArgumentException("Account name cannot be empty");
        }
        if (scope == null || scope.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        synchronized (sTokens) {
            String key = accountName + "\n" + scope;
            String token = sTokens.get(key);
            if (token == null) {
                token = UUID.randomUUID().toString();
                sTokens.put(key, token);
            }
            return token;
        }
    }

    public static void invalidateToken(Context context, String token) {
        synchronized (sTokens) {
            sTokens.values().remove(token);
        }
    }
}
