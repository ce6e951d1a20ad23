package com.dalnetix.dil.tex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnetix.dil.tex.sdk.automode.AutoMode;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;
import com.dalnetix.dil.tex.sdk.tripdb.TripDatabase;
import com.dalnetix.dil.tex.sdk.tripdb.TripDbSqliteHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the SDK's services as Android would under Robolectric: every started service gets one
 * instance, created on its first start and destroyed when it stops; the main looper is idled.
 */
public final class SdkHost {

    /**
     * One controller per service class name, as Android keeps at most one instance of a service.
     * reset() empties it and pump() fills it.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    /**
     * Start ids rise across every start, so each start command gets a new one. reset() leaves this
     * counter alone, so ids keep rising from test to test.
     */
    private static int sStartId;

    private SdkHost() {
    }

    /**
     * Ends the running services and forgets the process-wide singletons kept in static fields, as
     * when the process dies; tests call it before and after they run.
     */
    public static void reset() throws Exception {
        // Services are destroyed before the singletons below are cleared, so their onDestroy still
        // runs with the instances they were created with.
        for (ServiceController<? extends Service> controller : RUNNING.values()) {
            controller.destroy();
        }
        RUNNING.clear();
        // Field names are matched as written: a renamed field makes getDeclaredField throw
        // NoSuchFieldException, and reset fails.
        Object[][] statics = {{DataHandler.class, "sInstance"}, {BroadcastHub.class, "sInstance"},
                {AxaDataSqliteHelper.class, "sInstance"}, {TripDatabase.class, "sInstance"},
                {TripDbSqliteHelper.class, "sInstance"}, {AutoMode.class, "sInstance"},
                {LocalBroadcastManager.class, "mInstance"}};
        for (Object[] s : statics) {
            Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Delivers every started and stopped service intent, until none is left. */
    @SuppressWarnings("unchecked")
    public static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At most 50 rounds, so services that keep starting each other cannot loop forever. After
        // the 50th round pump returns, even if intents are still queued.
        for (int round = 0; round < 50; round++) {
            // Idling first queues whatever the last start command posted, such as stopSelf or
            // another startService, before the queues are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Stops are handled before starts, so a stop followed by a start gives a new instance,
            // as Android does once the service is destroyed.
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                ServiceController<? extends Service> controller = RUNNING.remove(stopped.getComponent().getClassName());
                // Null when the service was never started here or was already destroyed; that stop
                // is dropped.
                if (controller != null) {
                    controller.destroy();
                }
                continue;
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = RUNNING.get(name);
            // A service that stopped itself is destroyed, and its next start builds a new instance
            // through onCreate.
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                // Only explicit intents work here: a null component throws, and the class is
                // loaded by the component's name.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                RUNNING.put(name, controller);
            }
            // Pre-incremented, so the first start id is 1.
            controller.withIntent(intent).startCommand(0, ++sStartId);
        }
    }

    /** The running instance of the service, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = RUNNING.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /**
     * Lets the clock run a second at a time (delayed work of every looper depends on it) and
     * pumps, until the condition holds; fails after the timeout (wall clock).
     */
    public static void await(String what, long timeoutMs, BooleanSupplier condition) throws Exception {
        // The deadline uses the wall clock, because idleFor moves the simulated clock and would
        // never reach a simulated deadline.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Gives real threads, such as a socket's reader, time to run between steps.
            Thread.sleep(50);
            pump();
        }
    }
}
