package com.ad4screen.sdk.plugins;

import com.ad4screen.sdk.Log;

/**
 * Loads an optional plugin by class name; a plugin that is not in the build gives null.
 */
public final class PluginLoader {

    private PluginLoader() {
    }

    /**
     * apiVersion only appears in the log line.
     */
    public static Object getPlugin(String className, int apiVersion) {
        try {
            // The class needs a no-argument constructor. A class that is not in the build is an
            // expected case and is logged quietly. Any other reflective failure is logged as an
            // error. Both cases return null.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.internal("PluginLoader|No plugin " + className + " (api " + apiVersion + ")");
        } catch (ReflectiveOperationException e) {
            Log.error("PluginLoader|Could not load plugin " + className, e);
        }
        return null;
    }
}
