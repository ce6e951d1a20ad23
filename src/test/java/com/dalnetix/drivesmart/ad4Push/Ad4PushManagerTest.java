/*
 * Drives MainActivity through start, a broadcast click and stop, and checks which actions the app
 * sends to the SDK's service and which fragment the click opens. sdkActions drains the
 * application's queue of started services, so each call sees only the services started since the
 * previous call.
 */
package com.dalnetix.drivesmart.ad4Push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ad4screen.sdk.A4SService;
import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.view.fragment.TipsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class Ad4PushManagerTest extends AppTestSupport {

    @Test
    public void mainScreenOpensAndClosesTheSessionAndAClickOpensTheScreenItNames() {
        MainActivity activity = startMain();
        // startMain runs the full setup (create, start, resume), so the session start must already
        // have been handed to the SDK.
        assertTrue(sdkActions().contains(A4SService.ACTION_SESSION_START));

        // a clicked in-app message or push whose "p" names the driving tips (6)
        app.sendBroadcast(new Intent("com.ad4screen.sdk.intent.action.CLICKED").setPackage(app.getPackageName()).putExtra("p", "6"));
        // idle runs the receiver, and whatever it posts to the main looper, before the fragment is
        // checked.
        idle();
        assertTrue(activity.currentFragment instanceof TipsFragment);

        main.pause().stop();
        assertTrue(sdkActions().contains(A4SService.ACTION_SESSION_STOP));
        main.destroy();
        // With main set to null, closeActivity does not pause, stop and destroy an activity that
        // is already destroyed.
        main = null;
    }

    /** The actions the app has handed to the SDK's service since the last call. */
    private List<String> sdkActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, and intents for other services are
        // dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (A4SService.class.getName().equals(intent.getComponent().getClassName())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }
}
