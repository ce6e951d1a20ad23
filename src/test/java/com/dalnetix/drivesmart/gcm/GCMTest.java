/*
 * Covers two flows after logging in. In the first, a push broadcast is handed to GCMIntentService,
 * which posts a notification whose content intent opens FindFriendsFragment. In the second,
 * registering sends the device token to the web-service host.
 */
package com.dalnetix.drivesmart.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.view.fragment.FindFriendsFragment;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class GCMTest extends AppTestSupport {

    @Test
    public void pushShowsTheNotificationThatOpensItsScreen() throws Exception {
        MainActivity activity = startMain();
        logIn(newEmail(), "secret123");

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("notificationType", "0").putExtra("alert", "Ana wants to be your friend"));
        idle();
        // Skips services started earlier, such as during login, until the one the push receiver
        // started for GCMIntentService.
        Intent handed;
        do {
            handed = shadowOf(app).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(handed.getComponent().getClassName()));
        // create() only runs onCreate, so the intent is handled by calling onHandleIntent directly
        // on the test thread.
        Robolectric.buildService(GCMIntentService.class, handed).create().get().onHandleIntent(handed);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its id, 7.
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals(app.getString(R.string.friend_push_notification_title), shadowOf(shown).getContentTitle().toString());
        assertEquals("Ana wants to be your friend", shadowOf(shown).getContentText().toString());

        // Delivers the notification's saved intent to the running MainActivity, as a tap on the
        // notification would.
        main.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        idle();
        assertTrue(activity.currentFragment instanceof FindFriendsFragment);
    }

    @Test
    public void registrationSendsTheTokenToTheServer() throws Exception {
        startMain();
        logIn(newEmail(), "secret123");
        String token = GoogleCloudMessaging.getInstance(app).register("sender");

        GCMManager.registerId(app);
        // Polls until an updateDeviceData request carries the same token that register returned
        // above.
        waitFor(() -> StubServer.received(WS_HOST).stream()
                .anyMatch(r -> r.path.endsWith("/updateDeviceData") && token.equals(r.param("deviceToken"))));
    }
}
