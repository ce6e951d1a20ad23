/*
 * Starts the given service class with an action and optional bundle extras, so callers can signal
 * a service in one call.
 */
package com.dalnetix.dil.tex.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ServiceMessager {

    public static void sendActionToService(Context context, Class clazz, String action, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startService(intent);
    }

}
