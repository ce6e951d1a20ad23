package com.dalnetix.drivesmart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.dil.tex.sdk.DataHandler;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.encryption.EncryptionManager;
import com.dalnetix.drivesmart.login.LoginActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.NewAccount;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.DriveRecorderEventRefinement;
import com.dalnetix.drivesmart.recorder.DrivingService;
import com.dalnetix.drivesmart.slidemenu.MenuItem;
import com.dalnetix.drivesmart.webservices.WebServices;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the app as Android does (the Application named in the manifest, then the launcher MainActivity through its
 * lifecycle) against the stand-in server. Robolectric keeps static fields between tests, where Android would start a new
 * process: each test starts with the app's process-wide state of a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * The host the server records requests under. requests() counts only this host's requests.
     */
    protected static final String WS_HOST = "proofs.intranet.example";

    protected Application app;
    protected ActivityController<MainActivity> main;

    /** The server is up before Robolectric creates the Application of the first test. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void newProcess() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Cleared before each test too, since tests of other classes may have left state behind.
        clearProcessState();
        // Must follow the clearing, which drops every listener.
        LoginManager.addListener(app);
        // Binding the driving service hands over the real service's binder, as Android does.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DrivingService.class),
                Robolectric.buildService(DrivingService.class).create().get().onBind(null));
    }

    /** Later tests, of this class or others, start logged out as a new process does. */
    @After
    public void closeActivity() throws Exception {
        // Null when the test never opened the main screen.
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Cleared after the activity is destroyed, so onDestroy still sees the state it ran with.
        clearProcessState();
    }

    private static void clearProcessState() throws Exception {
        setStatic(LoginManager.class, "_listeners", null);
        setStatic(LoginManager.class, "_loginLauncher", null);
        // Set to false rather than null: setting null on a primitive field throws.
        setStatic(LoginManager.class, "_userLogged", false);
        setStatic(MainActivity.class, "menuItems", null);
        setStatic(DrivingServicePreferences.class, "instance", null);
        setStatic(DilManager.class, "instance", null);
        setStatic(DriveRecorderEventRefinement.class, "instance", null);
        // Named by string, so a rename only shows up at run time as ClassNotFoundException.
        setStatic(Class.forName("com.dalnetix.drivesmart.recorder.PathTracker"), "_instance", null);
        setStatic(DataHandler.class, "sInstance", null);
        setStatic(EncryptionManager.class, "instance", null);
        DrivingService.isServiceActive = false;
        DrivingService.isRecording = false;
    }

    /** Opens the app from the launcher. */
    protected MainActivity startMain() {
        // The package manager's launch intent, so MainActivity gets what the launcher would send.
        main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.setup();
        idle();
        return main.get();
    }

    /** Creates the account "Ana Test" on the server through the app's web services. */
    protected void createAccount(String email, String password) {
        // An array, because the callback lambda can only write to an effectively final variable.
        final boolean[] created = new boolean[1];
        NewAccount account = new NewAccount();
        account.setName("Ana");
        account.setSurname("Test");
        account.setUserName(email);
        account.setPassword(password);
        account.setLanguage("en");
        WebServices.createNewAccount(account, (type, error, data, json) -> created[0] = true);
        waitFor(() -> created[0]);
    }

    /** Creates an account on the server through the app's web services, then logs in from the login screen. */
    protected void logIn(String email, String password) {
        createAccount(email, password);

        // MainActivity may already have opened the login screen at start-up. Reading the queue
        // also empties it.
        List<Intent> logins = started(LoginActivity.class);
        if (logins.isEmpty()) {
            // The home screen's log-in button asks MainActivity to open the login screen.
            main.get().findViewById(com.dalnetix.drivesmart.cn.R.id.btnLogIn).performClick();
            logins = started(LoginActivity.class);
        }
        // With no login screen started, get(0) throws and the test fails.
        Intent login = logins.get(0);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, login).setup();
        ((EditText) screen.get().findViewById(com.dalnetix.drivesmart.cn.R.id.txtEmail)).setText(email);
        ((EditText) screen.get().findViewById(com.dalnetix.drivesmart.cn.R.id.txtPassword)).setText(password);
        // The main screen is paused and later resumed around the login screen, as Android does for
        // the activity below.
        main.pause();
        screen.get().findViewById(com.dalnetix.drivesmart.cn.R.id.btnDirect).performClick();
        // The login screen finishes once the log-in succeeds.
        waitFor(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
        main.resume();
        idle();
    }

    /** Takes the activities started so far, and keeps those of the given screen. */
    protected List<Intent> started(Class<?> screen) {
        List<Intent> out = new ArrayList<>();
        Intent intent;
        // Emptying the queue drops the other screens' intents too, so later calls see only newer
        // starts.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                out.add(intent);
            }
        }
        return out;
    }

    /** Opens the screen of the side menu's item with the given title. */
    protected static void clickMenu(MainActivity activity, int title) {
        ListView list = (ListView) activity.findViewById(com.dalnetix.drivesmart.cn.R.id.menu_frame).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitleResourceId() == title) {
                // Position and id are both i.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    protected static String newEmail() {
        // Each call gives a new address, since the server and its accounts outlive a single test.
        return "user" + System.nanoTime() + "@example.com";
    }

    /** Runs what the main looper holds, and what the background tasks post to it, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of wall clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                // Lets background threads, such as network calls, post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs work posted just as the condition turned true.
        idle();
    }

    protected static void idle() {
        // Three passes, so work that one looper posts to another is run as well. The loopers are
        // copied, because idling may create new ones; those are idled on the next pass.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The requests the app's web-service host got, by service name. */
    protected static long requests(String service) {
        // Matching "/" plus the name counts only the whole last path segment, not any longer name
        // that ends the same way.
        return StubServer.received(WS_HOST).stream().filter(r -> r.path.endsWith("/" + service)).count();
    }

    /** The texts of the views shown on screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not shown hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
