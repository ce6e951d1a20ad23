package com.dalnetix.drivesmart;

/**
 * Constantes globales de la aplicación.
 */
public interface Constants {

    public static final String TAG = "DD2";

    /**
     * These values are in seconds.
     */
    public static final int WAIT_SECONDS = 120;
    public static final int WAIT_SECONDS_STOP_DRIVING = 60;

    // Nivel de warning por conducir
    public static final float[] WARNING_LEVEL_THRESHOLD_ARRAY = {0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f};
    public static final float[] WARNING_LEVEL_SCORE_ARRAY = {1.0f, 5.0f, 7.5f, 10.0f, 15.0f, 20.0f, 30.0f};
    public static final int WARNING_LEVEL_LOW_INDEX = 1;
    public static final int WARNING_LEVEL_MEDIUM_INDEX = 4;
    public static final int WARNING_LEVEL_HIGH_INDEX = 6;
    public static final int MIN_SPEED_BACKGROUND=6;


    //Porcentaje battery para destectivar el server automatico
    public static final int BATTERY_MINIMUM_DISABLE_AUTO_DRIVING = 20;



    // Request codes for startActivityForResult calls
    public static final int REQUEST_CODE_LOGIN = 1;
    public static final int REQUEST_CODE_SELECT_PICTURE = 2;
    public static final int REQUEST_CODE_SEND_EMAIL = 3;
    public static final int REQUEST_CODE_PLAY_SERVICES = 4;

    //number of complete events for page in Event-array
    public static final int NUM_OF_EVENTS_PAGE = 5;




    //Constantes para eventos
    public static final int EVENT_TYPE_NONE = 0;  //discarded speed
    public static final int EVENT_TYPE_ACCELERATION = 1;  //acceleration
    public static final int EVENT_TYPE_TURNING_LEFT = 2;  //turning left
    public static final int EVENT_TYPE_TURNING_RIGHT = 3;  //turning right
    public static final int EVENT_TYPE_BRAKING = 4;  //Braking

    //Constantes de tipos de notificacion
    public static final int NOTIFICATION_FRIEND_ACCEPTED = 1;
    public static final int NOTIFICATION_SERVICE = 2;
    public static final int NOTIFICATION_ACTIVE_SESSION = 3;
    public static final int NOTIFICATION_USER_LIKE_EVENT = 5;
    public static final int NOTIFICATION_USER_SHARE_EVENT= 6;
    public static final int NOTIFICATION_SHARE_FRIENDS = 7;
    /**
     * The values 3 here and in NOTIFICATION_ACTIVE_SESSION are shared, so code that switches on
     * these constants cannot tell these types apart.
     */
    public static final int NOTIFICATION_START_DRIVING = 3;
    public static final int NOTIFICATION_STOP_DRIVING = 3;
    public static final int NOTIFICATION_WANT_DISABLE_START = 4;
    /**
     * This id must stay distinct from every other notification id above.
     */
    public static final int NOTIFICATION_ACTION_DISABLE_START_AUTOMATIC = 98765; //Tiene que ser un id distinto al resto

}
