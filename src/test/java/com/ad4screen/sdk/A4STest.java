/*
 * Exercises the SDK's public entry points, A4S and A4SService, under Robolectric. Each test checks
 * the request bodies the StubServer receives, or the dialogs, broadcasts and notifications that
 * follow. An SDK call only queues a service intent, so every call is followed by runService, which
 * hands the queued intents to the service and idles the loopers. Most tests begin with
 * openSession: it starts the tagged activity, and the /track reply is stored in Configuration2.
 * Later requests must carry the sharedId from that reply. The in-app test stores its configuration
 * with put before the session opens.
 */
package com.ad4screen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.display.format.PopupDisplayFormat;
import com.ad4screen.sdk.service.modules.event.TrackingResponse;
import com.ad4screen.sdk.service.modules.inapp.config.InAppConfig;
import com.ad4screen.sdk.service.modules.inapp.config.Message;
import com.ad4screen.sdk.service.modules.inapp.config.Rule;
import com.ad4screen.sdk.service.modules.inapp.config.state.State;
import com.ad4screen.sdk.service.modules.inapp.config.state.StateCondition;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.StubServer;

/** The SDK's jobs, called as Ad4PushManager calls them. */
public class A4STest extends A4STestSupport {

    @Test
    public void doNotTrackSendsNothingAndTrackingStartsTheService() {
        assertFalse(A4S.isInA4SProcess(app));
        Activity activity = org.robolectric.Robolectric.buildActivity(TaggedActivity.class).setup().get();
        // Empty partner id: Ad4PushManager turns do-not-track on
        A4S.setDoNotTrackEnabled(app, true);
        A4S.get(activity).startActivity(activity);
        // With do-not-track on, starting the activity must queue no service intent at all;
        // getNextStartedService returns null when nothing was started.
        assertNull(shadowOf(app).getNextStartedService());

        A4S.setDoNotTrackEnabled(app, false);
        // A fresh activity is built for the second start, after do-not-track is turned off.
        Activity next = org.robolectric.Robolectric.buildActivity(TaggedActivity.class).setup().get();
        A4S.get(next).startActivity(next);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(A4SService.ACTION_SESSION_START, intent.getAction());
        // The view extra is the name in TaggedActivity's @Tag, not its class name.
        assertEquals("TestScreen", intent.getStringExtra("view"));
    }

    @Test
    public void sessionSendsTrackAndStoresTheReply() {
        openSession();
        // last returns null when the path got no request, so this assertion is the check that a
        // track request went out at all.
        StubServer.Received track = last("/track");
        assertNotNull(track);
        String body = track.bodyText();
        assertTrue(body, body.contains("<partnerId>drivesmart-build</partnerId>"));
        // One open is counted, because each Robolectric test starts from a fresh application and
        // empty stored state.
        assertTrue(body, body.contains("<openCount>1</openCount>"));
        Configuration2 config = Configuration2.getInstance(app);
        assertNotNull(config.sharedId);
        // The idfv sent must equal the one Configuration2 keeps, so the request and the stored
        // identity agree.
        assertTrue(body.contains("<idfv>" + config.idfv + "</idfv>"));
        assertNotNull(config.getDispatchRules());
        // One session gives a tracking count of one.
        assertEquals(1, config.trackingCount);
    }

    @Test
    public void startingTheSameScreenTwiceOpensOneSession() {
        Activity activity = openSession();
        // The count is taken after the first session, so the check below is relative and does not
        // depend on how many tracks openSession made.
        int tracks = received("/track").size();
        A4S.get(activity).startActivity(activity);
        runService();
        // Starting the same activity again must add no /track request.
        assertEquals(tracks, received("/track").size());
    }

    @Test
    public void userInfoUpdateSendsTheValues() {
        Activity activity = openSession();
        Bundle extras = new Bundle();
        extras.putString("userid", "u-42");
        extras.putString("trip", "12");
        // Every bundle entry is sent as a value element keyed by its name; "12" is sent as text,
        // the same as the user id.
        A4S.get(activity).updateDeviceInfo(extras);
        runService();
        String body = last("/user").bodyText();
        assertTrue(body, body.contains("<sharedId>" + Configuration2.getInstance(app).sharedId + "</sharedId>"));
        assertTrue(body, body.contains("<value key=\"userid\">u-42</value>"));
        assertTrue(body, body.contains("<value key=\"trip\">12</value>"));
    }

    @Test
    public void customEventIsSent() {
        Activity activity = openSession();
        A4S.get(activity).trackEvent(1001L, "trip");
        runService();
        String body = last("/event").bodyText();
        assertTrue(body, body.contains("<udid>" + Configuration2.getInstance(app).sharedId + "</udid>"));
        // Event type and details are matched as one unbroken fragment, so their order and nesting
        // are checked as well.
        assertTrue(body, body.contains("<eventType>1001</eventType><details><string>trip</string></details>"));
    }

    @Test
    public void eventBeforeAnyTrackReplyIsNotSent() {
        // No session is opened here, so no track reply is stored; the equal counts before and
        // after show that the event is not sent.
        int events = received("/event").size();
        A4S.get(app).trackEvent(1001L, "trip");
        runService();
        assertEquals(events, received("/event").size());
    }

    @Test
    public void leadOnLoginIsSent() {
        Activity activity = openSession();
        A4S.get(activity).trackLead(new Lead("registration", "YES"));
        runService();
        String body = last("/event").bodyText();
        // A Lead goes to /event with event type 10, and its two strings appear in order as
        // details.
        assertTrue(body, body.contains("<eventType>10</eventType><details><string>registration</string><string>YES</string></details>"));
    }

    @Test
    public void viewStateMatchingARuleShowsTheMessageAndItsClickOpensTheScreen() throws Exception {
        // The partner's in-app configuration: on the "profile" view, a popup whose click opens screen 3
        PopupDisplayFormat popup = new PopupDisplayFormat();
        popup.name = "Welcome";
        popup.message = "Check your profile";
        popup.buttons = new PopupDisplayFormat.Button[2];
        popup.buttons[0] = new PopupDisplayFormat.Button();
        popup.buttons[0].id = "0";
        popup.buttons[0].label = "Later";
        popup.buttons[1] = new PopupDisplayFormat.Button();
        popup.buttons[1].id = "1";
        popup.buttons[1].label = "Go";
        Message message = new Message();
        message.format = popup;
        message.params.putString("p", "3");
        Rule rule = new Rule();
        rule.message = "Welcome";
        // The rule matches when the state key "view" holds "profile"; rule.message names the key
        // of the message in config.messages.
        rule.conditions = new StateCondition[] {new State("view", "profile")};
        InAppConfig config = new InAppConfig();
        config.rules = new Rule[] {rule};
        config.messages.put("Welcome", message);
        // Stored before openSession, so the configuration is already on the server when the
        // session starts.
        put("/inapp", config.toJSON().toString());

        Activity activity = openSession();
        // the Application's start shows and hides its own connecting dialog
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // This key and value are exactly the rule's State condition.
        A4S.get(activity).putState("view", "profile");
        runService();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Check your profile", shadowOf(dialog).getMessage().toString());
        // Clicking the positive button and then idling every looper lets the click's broadcast go
        // out before it is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();
        Intent click = lastBroadcast();
        assertEquals("3", click.getStringExtra("p"));
        // The click intent is resolved against the manifest; get(0) requires at least one receiver
        // to match.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(click, 0);
        assertEquals("com.dalnetix.drivesmart.ad4Push.InAppHandler", receivers.get(0).activityInfo.name);
    }

    @Test
    public void pushOverAScreenShowsThePopupWithItsButtons() {
        openSession();
        Intent push = new Intent(app, A4SService.class).setAction(A4SService.ACTION_PUSH)
                .putExtra("id", "push-1").putExtra("content", "Drive safe today").putExtra("p", "2");
        app.startService(push);
        // A session has started a screen before this push arrives; the next test sends the same
        // kind of push with no screen and expects a notification instead of a popup.
        runService();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Drive safe today", shadowOf(dialog).getMessage().toString());
        // The intent gives no button labels, so these two texts come from the SDK itself.
        assertEquals("Dismiss", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Open", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();
        // The push's p extra reaches the click broadcast unchanged.
        assertEquals("2", lastBroadcast().getStringExtra("p"));
    }

    @Test
    public void pushWithNoScreenShowsANotification() {
        // No openSession and no activity here, so the push must become exactly one notification
        // carrying the content text.
        Intent push = new Intent(app, A4SService.class).setAction(A4SService.ACTION_PUSH)
                .putExtra("id", "push-2").putExtra("title", "DriveSmart").putExtra("content", "New badge");
        app.startService(push);
        runService();
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("New badge", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is the one checked; with none sent, get(-1) throws, and the test
        // fails.
        Intent click = sent.get(sent.size() - 1);
        assertEquals(A4S.ACTION_CLICKED, click.getAction());
        return click;
    }

    @Test
    public void trackReplyWithLineBreaksKeepsItsEvents() throws Exception {
        // Line breaks and indentation leave whitespace text nodes between the elements; the parser
        // must skip them and still find the single event.
        String reply = "<trackResponse xmlns:ns1=\"urn:a4s\">\n  <sharedId>s-1</sharedId>\n  <events>\n"
                + "    <event ns1:name=\"1001\" ns1:value=\"1\"/>\n  </events>\n</trackResponse>";
        TrackingResponse tracking = new TrackingResponse();
        // A default DocumentBuilderFactory is not namespace-aware, so the ns1:name attribute is
        // parsed under its prefixed name.
        tracking.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply))));
        assertEquals(1, tracking.dispatchRules.events.length);
        // The event id is taken from the ns1:name attribute.
        assertEquals("1001", tracking.dispatchRules.events[0].id);
    }
}
