/*
 * A4S starts this service with an action and extras, and onStartCommand queues each one on a
 * single HandlerThread, so handle runs them one by one in arrival order. The session flag and the
 * state map are read and written on that thread. A session start bumps the open count, runs the
 * track request and then the in-app fetch, and sets the "view" state. Each state change checks the
 * in-app rules for ones that newly match. Anything to show is posted to the main thread and drawn
 * by A4S.show, while modules reach the service through the Controller, which queues on the same
 * worker.
 */
package com.ad4screen.sdk;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.common.DeviceIdentifiers;
import com.ad4screen.sdk.common.HttpRequests;
import com.ad4screen.sdk.common.StringUtils2;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.displayformat.DisplayFormat;
import com.ad4screen.sdk.service.modules.event.EventTrackingTask;
import com.ad4screen.sdk.service.modules.event.TrackingTask;
import com.ad4screen.sdk.service.modules.inapp.config.InAppConfig;
import com.ad4screen.sdk.service.modules.inapp.config.Message;
import com.ad4screen.sdk.service.modules.inapp.config.Rule;
import com.ad4screen.sdk.service.modules.inapp.config.state.State;
import com.ad4screen.sdk.service.modules.push.PopupFactory;
import com.ad4screen.sdk.service.modules.push.model.PushMessage;
import com.ad4screen.sdk.service.modules.tracking.facebook.FacebookTracker;
import com.ad4screen.sdk.service.modules.tracking.model.DispatchRules;
import com.ad4screen.sdk.service.modules.tracking.provider.TrackingProvider;
import com.ad4screen.sdk.service.modules.user.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's background service. It runs the calls A4S hands it, one at a time on its worker thread:
 * sessions (each new session posts the track request and fetches the in-app configuration), user
 * info, events, leads, in-app states, and pushes (the extras of a push intent).
 */
public class A4SService extends Service {

    /**
     * Actions that A4S sets on the intents it starts the service with; handle compares against
     * these, and an action it does not know has no effect.
     */
    public static final String ACTION_SESSION_START = "com.ad4screen.sdk.action.SESSION_START";
    public static final String ACTION_SESSION_STOP = "com.ad4screen.sdk.action.SESSION_STOP";
    public static final String ACTION_USER_INFO = "com.ad4screen.sdk.action.USER_INFO";
    public static final String ACTION_EVENT = "com.ad4screen.sdk.action.EVENT";
    public static final String ACTION_LEAD = "com.ad4screen.sdk.action.LEAD";
    public static final String ACTION_STATE = "com.ad4screen.sdk.action.STATE";
    public static final String ACTION_PUSH = "com.ad4screen.sdk.action.PUSH";

    /**
     * Extra keys written by A4S and read by handle, so both sides must use these same constants.
     */
    static final String EXTRA_VIEW = "view";
    static final String EXTRA_VALUES = "values";
    static final String EXTRA_EVENT_ID = "eventId";
    static final String EXTRA_DETAILS = "details";
    static final String EXTRA_LEAD = "lead";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_VALUE = "value";

    /** What the modules need of the service: its context and its worker. */
    public interface ServiceContext {
        Context getContext();

        /** Runs the runnable later on the worker. */
        void post(Runnable runnable);
    }

    public interface Controller extends ServiceContext {
        /** Runs the task later on the worker. */
        void submit(Runnable task);

        UpdateManager getUpdateManager();

        DeviceIdentifiers getIdentifiers();
    }

    /** Keeps the in-app configuration up to date with what the server knows of the user. */
    public class UpdateManager {
        /**
         * Runs the fetch directly on the caller's thread rather than queuing it on the worker.
         */
        public void onUserInfoUpdated() {
            fetchInAppConfig();
        }
    }

    /**
     * Single worker thread; handler queues on it, so handle and every controller post run one
     * after another.
     */
    private HandlerThread worker;
    private Handler handler;
    /**
     * Main-thread handler, used only by display.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UpdateManager updateManager = new UpdateManager();
    private DeviceIdentifiers identifiers;
    private TrackingProvider[] providers;

    /**
     * True between a session start and a stop; another start while it is true only updates the
     * view state.
     */
    private boolean sessionOpen;
    /**
     * Current value of each state by name; a later value for the same name replaces the earlier
     * one.
     */
    private final Map<String, State> states = new HashMap<String, State>();
    /**
     * Cached in-app configuration, null until getInAppConfig first loads it.
     */
    private InAppConfig inApp;

    private final TrackingTask.TrackingListener trackingListener = new TrackingTask.TrackingListener() {
        @Override
        public void onSharedId(String sharedId) {
            // fetchInAppConfig returns early until a shared id has been stored here.
            Configuration2 config = Configuration2.getInstance(A4SService.this);
            config.setSharedId(sharedId);
            config.incrementTrackingCount();
        }

        @Override
        public void onDispatchRules(DispatchRules rules) {
            // The event branch of handle reads these back to decide which events the providers
            // also get.
            Configuration2.getInstance(A4SService.this).setDispatchRules(rules);
        }

        @Override
        public void onFailure() {
            Log.warn("A4SService|Tracking failed, it is tried again at the next session");
        }

        @Override
        public void onRefused() {
            Log.warn("A4SService|Tracking refused by the server");
        }

        @Override
        public void onFacebookIdUpdated(String appId) {
            for (TrackingProvider provider : providers) {
                provider.trackInstall();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread("A4SService");
        worker.start();
        handler = new Handler(worker.getLooper());
        identifiers = new DeviceIdentifiers(this);
        // Providers get the controller, so their queued work shares this worker.
        providers = new TrackingProvider[] {new FacebookTracker(controller)};
    }

    @Override
    public void onDestroy() {
        // quitSafely runs the messages already due and drops later ones, so an action queued after
        // this point is never handled.
        worker.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, or one with no action, is ignored; when extras are missing, handle gets
        // an empty bundle.
        if (intent != null && intent.getAction() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handle(intent.getAction(), intent.getExtras() != null ? intent.getExtras() : new Bundle());
                }
            });
        }
        // Not sticky: if the process is killed, the service is not recreated until the next start
        // call.
        return START_NOT_STICKY;
    }

    private void handle(String action, Bundle extras) {
        Configuration2 config = Configuration2.getInstance(this);
        if (ACTION_SESSION_START.equals(action)) {
            // Only the first start of a session counts. It bumps the open count, then runs the
            // track request and then the in-app fetch, in that order on this thread. The view
            // state is set on every start, whether or not a session was already open.
            if (!sessionOpen) {
                sessionOpen = true;
                config.incrementOpenCount();
                new TrackingTask(controller, trackingListener).run();
                fetchInAppConfig();
            }
            setState("view", extras.getString(EXTRA_VIEW));
        } else if (ACTION_SESSION_STOP.equals(action)) {
            // The next start counts as a new session; nothing is sent here.
            sessionOpen = false;
        } else if (ACTION_USER_INFO.equals(action)) {
            Tracker.updateUserInfo(controller, extras.getBundle(EXTRA_VALUES), false);
        } else if (ACTION_EVENT.equals(action)) {
            long eventId = extras.getLong(EXTRA_EVENT_ID);
            String[] details = extras.getStringArray(EXTRA_DETAILS);
            new EventTrackingTask(this, config, eventId, details).run();
            // The dispatch rules of the track reply say which events the providers also get
            DispatchRules rules = config.getDispatchRules();
            // Example: if the rules list event 1001 with dispatch 1, index is its position and
            // each provider gets the event with an empty bundle. An unlisted event gives -1, as do
            // null rules before the first track reply, and then nothing is forwarded.
            int index = rules == null ? -1 : rules.indexOfEvent(eventId);
            if (index >= 0 && rules.events[index].dispatch != 0) {
                for (TrackingProvider provider : providers) {
                    provider.trackEvent(eventId, new Bundle(), details);
                }
            }
        } else if (ACTION_LEAD.equals(action)) {
            Lead lead = extras.getParcelable(EXTRA_LEAD);
            // The lead is tracked as an event of type Lead.EVENT_TYPE with its label and value,
            // then passed to every provider.
            new EventTrackingTask(this, config, Lead.EVENT_TYPE, lead.getLabel(), lead.getValue()).run();
            for (TrackingProvider provider : providers) {
                provider.trackLead(lead, new Bundle());
            }
        } else if (ACTION_STATE.equals(action)) {
            setState(extras.getString(EXTRA_NAME), extras.getString(EXTRA_VALUE));
        } else if (ACTION_PUSH.equals(action)) {
            // The extras of the push intent are parsed as the push itself.
            showPush(PushMessage.fromBundle(extras));
        }
    }

    /** Sets a state and shows the messages of the in-app rules it makes match. */
    private void setState(String name, String value) {
        // The snapshot lets only rules that go from not matching to matching fire. Example: a rule
        // for view=Cart fires when view changes from Home to Cart, but not when Cart is set again,
        // because it already matched before.
        Map<String, State> before = new HashMap<String, State>(states);
        states.put(name, new State(name, value));
        InAppConfig config = getInAppConfig();
        for (Rule rule : config.rules) {
            if (rule.matches(states) && !rule.matches(before)) {
                Message message = config.findMessage(rule.message);
                DisplayFormat format = config.resolveState(rule.message);
                // A rule whose message or format is not found in the configuration is skipped.
                if (message != null && format != null) {
                    display(format, message.params);
                }
            }
        }
    }

    private InAppConfig getInAppConfig() {
        // Loaded from the stored JSON once, then kept. A stored value that fails to parse is only
        // logged, and the object is still cached.
        if (inApp == null) {
            inApp = new InAppConfig();
            String stored = Configuration2.getInstance(this).getInAppConfig();
            try {
                if (stored != null) {
                    inApp.fromJSON(stored);
                }
            } catch (Exception e) {
                Log.internal("A4SService|Stored in-app configuration unreadable", e);
            }
        }
        return inApp;
    }

    /** Fetches the in-app configuration of this device and merges it into the stored one. */
    private void fetchInAppConfig() {
        ServiceManager services = ServiceManager.getInstance(this);
        Configuration2 config = Configuration2.getInstance(this);
        String url = services.getUrl(ServiceManager.WebserviceType.InAppWebservice);
        // Skipped when there is no url, no shared id yet, or the service manager reports the
        // webservice unavailable. A failed request is only logged.
        if (url == null || config.sharedId == null || !services.isAvailable(ServiceManager.WebserviceType.InAppWebservice)) {
            return;
        }
        try {
            String json = HttpRequests.send(StringUtils2.buildUrl(this, url), null, null);
            InAppConfig fetched = new InAppConfig().fromJSON(json);
            InAppConfig current = getInAppConfig();
            // The fetch is merged into the cached configuration, and the merged result is written
            // back, so the cache and the stored copy agree.
            current.mergeFrom(fetched);
            config.setInAppConfig(current.toJSON().toString());
            services.reportSuccess(ServiceManager.WebserviceType.InAppWebservice);
        } catch (Exception e) {
            Log.error("A4SService|Could not update the in-app configuration", e);
        }
    }

    /**
     * Shows a push: as a popup over the started activity, or else as a notification. A click on
     * either is broadcast to the app with the push's custom parameters.
     */
    private void showPush(final PushMessage push) {
        // hasActivity is read here on the worker; the popup itself is shown later on the main
        // thread through display.
        if (A4S.get(this).hasActivity()) {
            DisplayFormat template = PopupFactory.buildTemplate(this, push);
            display(PopupFactory.buildPopup(this, push, template), push.customParams);
        } else {
            // The notification id is the request code, so each notification keeps its own click
            // intent. With FLAG_UPDATE_CURRENT, a push with the same id replaces the old extras.
            PendingIntent click = PendingIntent.getBroadcast(this, push.notificationId, A4S.clickIntent(this, push.customParams),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            PopupFactory.showNotification(this, click, push, new PopupFactory.Callback() {
                @Override
                public void onDone() {
                    Log.debug("A4SService|Notification shown for push " + push.id);
                }
            });
        }
    }

    private void display(final DisplayFormat format, final Bundle params) {
        // A4S.show builds dialogs and starts activities, so it is posted to the main thread.
        main.post(new Runnable() {
            @Override
            public void run() {
                A4S.get(A4SService.this).show(format, params);
            }
        });
    }

    /** The service as the modules see it. */
    private final Controller controller = new Controller() {
        @Override
        public Context getContext() {
            return A4SService.this;
        }

        // post and submit both queue on the worker handler, so module work never runs at the same
        // time as handle.
        @Override
        public void post(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void submit(Runnable task) {
            handler.post(task);
        }

        @Override
        public UpdateManager getUpdateManager() {
            return updateManager;
        }

        @Override
        public DeviceIdentifiers getIdentifiers() {
            return identifiers;
        }
    };
}
