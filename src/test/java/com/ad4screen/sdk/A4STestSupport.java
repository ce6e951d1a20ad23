package com.ad4screen.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ad4screen.sdk.common.DeviceIdentifiers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Runs the SDK's service as Android would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class A4STestSupport {

    /**
     * Every SDK request in these tests goes to this host; StubServer records it and also accepts
     * the stored configurations.
     */
    protected static final String HOST = "a4s.sink.example";

    /** A screen of the app, named by its tag. */
    @Tag(name = "TestScreen")
    public static class TaggedActivity extends Activity {
    }

    protected Application app;
    private ServiceController<A4SService> service;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // The app's start-up (its encryption check) shows the connecting dialog; it is not this screen's.
        org.robolectric.shadows.ShadowAlertDialog.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopService() {
        // The service is built only when runService first gets an intent, so it is null when none
        // was started.
        if (service != null) {
            service.destroy();
        }
    }

    /** Hands every intent started for the service to it, then lets its work finish. */
    protected void runService() {
        Intent intent;
        // Looping until no intent is left covers work that starts the service again while it
        // handles an intent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // One instance serves the whole test, as Android keeps a started service alive
                // between commands.
                service = Robolectric.buildService(A4SService.class).create();
            }
            service.withIntent(intent).startCommand(0, 0);
            idleAll();
        }
        // This idle also runs when no intent was started.
        idleAll();
    }

    protected static void idleAll() {
        // Three passes let work that one looper posts to another run too; a longer chain would
        // stay pending. Copying the looper list keeps loopers created while idling from changing
        // the loop.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Starts a tagged screen, which opens a session (track request) for this device. */
    protected Activity openSession() {
        Activity activity = Robolectric.buildActivity(TaggedActivity.class).setup().get();
        A4S.get(activity).startActivity(activity);
        runService();
        return activity;
    }

    /** What the stand-in server got on the path, oldest first. */
    protected static List<StubServer.Received> received(String path) {
        List<StubServer.Received> out = new ArrayList<>();
        // Only requests to HOST are counted; other hosts such as the tracking URL are excluded.
        for (StubServer.Received r : StubServer.received(HOST)) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    protected static StubServer.Received last(String path) {
        List<StubServer.Received> all = received(path);
        // This is null when nothing was received on the path.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** What the partner does on the server: stores a configuration. */
    protected static void put(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + path).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // The server answers 204 once it has stored the body.
        assertEquals(204, connection.getResponseCode());
    }

    /** The service as a module sees it, running its work at once (for the SDK entries no app code calls). */
    protected A4SService.Controller controller() {
        final Context context = app;
        return new A4SService.Controller() {
            @Override
            public Context getContext() {
                return context;
            }

            // post and submit run inline, so a module's work has finished when its call returns
            // and tests can assert at once.
            @Override
            public void post(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void submit(Runnable task) {
                task.run();
            }

            @Override
            public A4SService.UpdateManager getUpdateManager() {
                // No update manager is given; the modules these tests call must not need one.
                return null;
            }

            @Override
            public DeviceIdentifiers getIdentifiers() {
                return new DeviceIdentifiers(context);
            }
        };
    }
}
