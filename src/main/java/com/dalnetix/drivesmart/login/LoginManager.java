/*
 * Keeps the app's login state in the private "UserLogin" shared preferences plus an in-memory
 * flag, and tells registered listeners when it changes. The flag is read once from loginAutoLogin
 * when the class is first used, set true by userLogged and false by logOut, and both then notify
 * every listener. checkLogin runs the callback at once when the user is logged or no launcher is
 * registered, otherwise hands it to the launcher.
 */
package com.dalnetix.drivesmart.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.social.SocialNetworks;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages Android Application Login status
 */
public class LoginManager {

    public interface LoginLauncher {
        void launchLogin(LoginCallback callback);
    }

    public interface LoginCallback {
        void onLogged();
    }

    public interface LoginListener {
        void onLoginChanged(boolean userIsLogged);
    }

    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Created lazily by addListener; duplicates are not filtered, so a listener added twice is
     * notified twice.
     */
    private static List<LoginListener> _listeners;
    private static LoginLauncher _loginLauncher;

    private static boolean _userLogged;

    public static void addListener(LoginListener listener) {
        if (listener != null) {
            if (_listeners == null) {
                _listeners = new ArrayList<LoginListener>();
            }
            _listeners.add(listener);
        }
    }

    public static void removeListener(LoginListener listener) {
        if (listener != null && _listeners != null) {
            _listeners.remove(listener);
        }
    }

    static {
        // Runs on first use of the class, so the logged state survives restarts only if the last
        // userLogged stored autoLogin as true; a missing key means not logged.
        SharedPreferences preferences = getSharedPreferences();
        _userLogged = preferences.getBoolean("loginAutoLogin", false);
    }

    public static boolean isUserLogged() {
        return _userLogged;
    }

    public static void logOut() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Only the autoLogin key is removed; id, name and password stay stored, so getUserId still
        // returns the previous id, which LoginActivity compares to detect a different user.
        sharedPreferences.edit().remove("loginAutoLogin").commit();
        _userLogged = false;

        // Reset user data
        DilManager.getDilManager(Application.getContext()).setUserId(null);
        notifyloginchanged();
    }

    public static void passwordChanged(String userPassword) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        sharedPreferences.edit().putString("loginPassword", userPassword).commit();
    }

    /**
     * Overwrites all five keys in a single commit before setting the flag and notifying listeners.
     */
    public static void userLogged(String userId, String userName, String userPassword, boolean remember, boolean autoLogin) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("loginUserId", userId);
        editor.putString("loginUserName", userName);
        editor.putString("loginPassword", userPassword);
        editor.putBoolean("loginRemember", remember);
        editor.putBoolean("loginAutoLogin", autoLogin);
        editor.commit();

        _userLogged = true;
        notifyloginchanged();
    }

    private static void notifyloginchanged() {
        if (_listeners == null) {
            return;
        }
        // Each listener receives the current flag, true after userLogged and false after logOut.
        for (LoginListener listener : _listeners) {
            listener.onLoginChanged(isUserLogged());
        }
    }

    /**
     * Social logins store the network name as user name, so a case-insensitive match against any
     * Network value marks the session as social.
     */
    public static boolean isLoggedWithSocial() {
        boolean ret = false;

        if (isUserLogged()) {
            String userName = LoginManager.getUserName();
            for (SocialNetworks.Network network : SocialNetworks.Network.values()) {
                if (network.toString().equalsIgnoreCase(userName)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public static String getUserId() {
        return getSharedPreferences().getString("loginUserId", null);
    }

    public static String getUserName() {
        return getSharedPreferences().getString("loginUserName", null);
    }

    public static String getUserPassword() {
        return getSharedPreferences().getString("loginPassword", null);
    }

    public static boolean getRememberMe() {
        return getSharedPreferences().getBoolean("loginRemember", false);
    }

    public static boolean getAutoLogin() {
        // Defaults to true when the key is absent, whereas the static initializer reads the same
        // key with a default of false.
        return getSharedPreferences().getBoolean("loginAutoLogin", true);
    }

    public static void setLoginLauncher(LoginLauncher loginLauncher) {
        _loginLauncher = loginLauncher;
    }

    /**
     * With no launcher registered the callback runs even for a logged-out user.
     */
    public static void checkLogin(LoginCallback callback) {
        if (LoginManager.isUserLogged()) {
            callback.onLogged();
        } else {
            if (_loginLauncher == null) {
                callback.onLogged();

            } else {
                _loginLauncher.launchLogin(callback);
            }
        }
    }

    public static SharedPreferences getSharedPreferences() {
        // Every read and write in this class goes through this private preferences file, which
        // requires Application.getContext() to be available.
        return Application.getContext().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
    }
}
