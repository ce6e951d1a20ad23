/*
 * Reads build settings from Android resources once, when the class loads: environment name, app
 * id, feature flags, speed thresholds and a server URL picked by environment. Because the static
 * initializers call Application.getContext(), the class must not be loaded before
 * Application.onCreate has stored the context.
 */
package com.dalnetix.drivesmart;

import android.content.res.Resources;
import android.util.Log;

import com.dalnetix.drivesmart.cn.R;

public class Config {

    private static final String SERVER_URL_TEST = "https://uat.telematics.example/ws/3_0/";
    private static final String SERVER_URL_DEV = "http://192.168.62.65:2375/DriveSmart/ws/3_0/";
    private static final String SERVER_URL_PROD = "https://prod.telematics.example/ws/3_0/";

    private static final String SERVER_URL_INT = "http://proofs.intranet.example/ws/3_0/";

    private static final String SERVER_URL_JENKINS = "http://192.168.62.105:275/DriveSmart/ws/3_0/";

    /**
     * This is resolved during class initialisation, so a null context at that point fails the
     * whole class load.
     */
    private static final Resources RESOURCES = Application.getContext().getResources();

    private static final String ENVIRONMENT = RESOURCES.getString(R.string.app_environment);

    public static final String APP_ID = RESOURCES.getString(R.string.app_id);

    // Indica si estamos en modo desarrollo
    public static final boolean DEVELOPER_VERSION = RESOURCES.getBoolean(R.bool.developer_version);

    // Indica si se permiten mostrar viajes con puntuación baja
    public static final boolean ALLOW_LOW_SCORE = RESOURCES.getBoolean(R.bool.allow_low_score);

    // Indica si se permiten mostrar viajes con puntuaciones muy bajas de uso
    public static final boolean ALLOW_SMALL_USE = RESOURCES.getBoolean(R.bool.allow_small_use);

    // Velocidad de activacion grabadora
    public static final boolean DISABLE_MIN_SPEED = RESOURCES.getBoolean(R.bool.disable_min_speed);
    public static final boolean SIMULATE_GPS = RESOURCES.getBoolean(R.bool.simulate_gps);

    public static final boolean ENABLE_SEND_DATA = RESOURCES.getBoolean(R.bool.enable_send_data);

    public static final String SEND_DATA_EMAIL = RESOURCES.getString(R.string.send_data_email);

    /**
     * Converts km/h to m/s, rounded to two decimals: 10 km/h gives 2.777…, times 100 gives 277.7…,
     * which rounds to 278 and yields 2.78.
     */
    public static final float MIN_SPEED = (float) (Math.round(RESOURCES.getInteger(R.integer.min_speed_kmh) * 1000.0f / 3600.0f * 100.0) / 100.0);

    /**
     * The integer resource is widened to float without any unit conversion.
     */
    public static final float MIN_AUTOSTART_SPEED = RESOURCES.getInteger(R.integer.min_autostart_speed_ms);

    public static final boolean ENVIRONMENT_DEV = "dev".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_TEST = "test".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_JENKINS = "jenkins".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_INT = "int".equals(ENVIRONMENT);
    public static final boolean ENVIRONMENT_PROD = "prod".equals(ENVIRONMENT);

    /**
     * Checked in order dev, test, jenkins, int; any other value, including an unknown name, falls
     * through to the production URL.
     */
    public static final String SERVER_URL = ENVIRONMENT_DEV ? SERVER_URL_DEV : ENVIRONMENT_TEST ? SERVER_URL_TEST : ENVIRONMENT_JENKINS ? SERVER_URL_JENKINS : ENVIRONMENT_INT ? SERVER_URL_INT : SERVER_URL_PROD;

    // Variable para saber que hay que reiniciar app.
    public static boolean mustRestart = false;

    static {
        // Logged for every environment other than "prod", including unrecognised names.
        if (!ENVIRONMENT_PROD) {
            Log.w("ENVIRONMENT", ENVIRONMENT);
            Log.w("SERVER_URL", SERVER_URL);
        }
    }
}
