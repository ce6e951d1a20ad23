/*
 * Constants shared by the analytics code: status strings, messages, SharedPreferences keys, the
 * referrer parameter name, environment codes, and enums for extras, environments, protocols,
 * events and request types. It also holds short parameter codes grouped by prefix: u for user, d
 * for device and e for event data. The referrer receiver matches incoming pairs against
 * S4M_REFERRER and stores the value under REFERRER_ID. Protocol and Events each carry a string
 * that toString returns and equalsName compares.
 */
package com.dorvarix.sevices;

public class S4MAnalyticConstants {

    public static final String ERROR = "NOK";
    public static final String SUCCESS = "OK";

    public static final String OPEN_REQUEST_ON_CACHE = "open_request_on_cache";

    /**
     * Unlike most fields here, this one and the three messages below are not final, so any class
     * can reassign them at runtime.
     */
    public static int SLEEP_TASK = 500;

    public static String CNX_NOT_AVAILABLE = "Connexion not available";
    public static String SESSION_NOT_AVAILABLE = "Session must be intialized use init method";
    public static String SESSION_RUNNING = "TrackInstall is already launched";

    // referrer
    public static final String S4M_REFERRER = "s4m_clicktoapp";
    public static final String S4M_HEADER = "S4M";

    // EXTRAS
    public static enum EXTRA {
        ACTIVATION_EVENT,
        DEACTIVATION_EVENT
    }

    public final static String DEFAULT_CHARSET = "gzip";
    /**
     * Holds null, not an empty string.
     */
    public final static String EMPTY_CHARSET = null;

    /*
     * Sharedpreferences keys
     */
    public final static String TRACK_ID = "trackId";
    public final static String FIRST_RUN = "firstrun";
    public final static String LAST_DATE = "last_date";
    public final static String SERVICE_NEXT_DATE_VALUE = "next_date_value";
    public final static String SERVICE_STATUS = "service_status";
    public final static String TRACK_INSTALL = "install";

    /**
     * The referrer receiver stores the s4m_clicktoapp value under this key. The parameter name is
     * matched ignoring case, while the key is written exactly as given.
     */
    public static final String REFERRER_ID = "referrerId";

    public static final String EVENT = "event";
    public static final String APP_VERSION = "app_version";
    public static final String CRM_APP_ID = "crm_app_id";
    public static final String BUNDLE_ID = "bundleId";

    public static final int TIME_OUT = 10000;

    public static final String APP_TRACK_TYPE = "app";

    public static final String IS_FROM_BACKGROUND = "from_backround_app";

    public static final String CONFIG_ENV_EU = "eu";
    public static final String CONFIG_ENV_US = "us";
    public static final String CONFIG_ENV_DEV = "dev";
    public static final String CONFIG_ENV_BR = "br";
    public static final String CONFIG_ENV_SG = "sg";

    /**
     * Follows the five CONFIG_ENV_ codes above in the same order, but name() is upper case (EU)
     * while those strings are lower case (eu), so converting between them needs a case change.
     */
    public static enum LocalEnv {
        EU, US, DEV, BR, SG
    };

    public static enum Protocol {
        HTTP("http"), HTTPS("https");

        /**
         * This field is separate from Enum.name(): HTTP.name() gives "HTTP", while toString()
         * returns this "http".
         */
        private final String name;

        private Protocol(String s) {
            name = s;
        }

        /**
         * The match is exact and case-sensitive, and null gives false instead of throwing, so
         * HTTPS.equalsName("https") is true and HTTPS.equalsName("HTTPS") is false.
         */
        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        @Override
        public String toString() {
            return this.name;
        }

    }

    /**
     * Each stored string equals the constant's identifier, so toString matches name() here;
     * equalsName works as in Protocol.
     */
    public static enum Events {
        install("install"), //
        open("open"), //
        update("update"), //
        purchase("purchase"), //
        subscription("subscription"), //
        unsubscription("unsubscription"), //
        connection("connection"), //
        disconnection("disconnection"), //
        search("search"), //
        action("action"), //
        browsing("browsing"), //
        close("close"), //
        share("share"), //
        lead("lead"),
        txActivation("txActivation"),
        txDeactivation("txDeactivation");

        private final String name;

        private Events(String s) {
            name = s;
        }

        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        @Override
        public String toString() {
            return this.name;
        }
    };

    public static enum RequestType {
        EVENT_CREATE, USER_UPDATE,
    }

    /**
     * Joining "a" + equal + "1" + and + "b" + equal + "2" gives "a=1&b=2", the same shape the
     * referrer receiver splits.
     */
    public static final String and = "&";
    public static final String equal = "=";

    public static final String DATA = "data";

    public static final String IS_ACTIVATED = "sdk_is_activated";

    // Sdk Configuration Constants
    public static final String CONFIG_UID = "uid";
    public static final String CONFIG_DEVICE_OS_name = "Android";
    public static final String SDK_VERION_NUMBER = "2.2";

    // Service config

    public final static String SID = "sid";
    public final static String TID = "tid";
    public final static String TT = "tt";
    public final static String CID = "cid";
    public final static String CTAID = "ctaid";

    // User config U
    public final static String U_CONFIG_USER_CRM_ID = "u";
    public final static String S_CONFIG_USER_SESSION_ID = "s";
    public final static String UA_CONFIG_APP_USER_ID = "ua";
    public final static String UB_CONFIG_IDFA = "ub";
    public final static String UC_CONFIG_REFFERER_ID = "uc";
    public final static String UD_CONFIG_FACEBOOK_ATTR_ID = "ud";
    public final static String UE_CONFIG_TOKEN = "ue";
    public final static String UF_CONFIG_LATITUDE = "uf";
    public final static String UG_CONFIG_LONGITUDE = "ug";
    public final static String UH_UPDATE_USER_EMAIL = "uh";
    public final static String UI_UPDATE_USER_PHONE_NUMBER = "ui";
    public final static String UJ_UPDATE_USER_FIRSTNAME = "uj";
    public final static String UK_UPDATE_USER_LASTNAME = "uk";
    public final static String UL_UPDATE_USER_BIRTHDAY = "ul";
    public final static String UM_UPDATE_USER_THEMATICS = "um";
    public final static String UN_UPDATE_USER_OPTIN = "un";
    public final static String UO_UPDATE_USER_COUNTRY = "uo";
    public final static String UP_UPDATE_USER_REGION = "up";
    public final static String UQ_UPDATE_USER_CITY = "uq";
    public final static String UR_UPDATE_USER_LANGUAGE = "ur";
    public final static String US_UPDATE_USER_GENRE = "us";
    public final static String UT_CONFIG_IDFV = "ut";
    public final static String UU_STORE_CONTRY_CODE = "uu";
    public final static String UV_CONFIG_TRUSTeID = "uv";
    public final static String UW_CONFIG_OPEN_UDID = "uw";
    public final static String UX_CONFIG_OPEN_IDFA = "ux";
    public final static String UY_CONFIG_FACEBOOK_USER_ID = "uy";
    /**
     * These three-letter codes are separate keys from "ua", so an exact-key lookup keeps "uaa"
     * apart from it.
     */
    public final static String UAA_CONFIG_GOOGLE_USER_ID = "uaa";
    public final static String UAB_CONFIG_TWITTER_USER_ID = "uab";
    public final static String UAC_CONFIG_AD_TRUTHID = "uac";
    public final static String UZ_CONFIG_JSON_DATA = "uz";

    // Device Configuration D
    public final static String DA_CONFIG_USER_AGENT = "da";
    public final static String DB_CONFIG_DEVICE_MARK = "db";
    public final static String DC_CONFIG_DEVICE_MODEL = "dc";
    public final static String DD_CONFIG_DEVICE_SCREEN_WIDTH = "dd";
    public final static String DE_CONFIG_DEVICE_SCREEN_HEIGHT = "de";
    public final static String DF_CONFIG_DEVICE_RATIO = "df";
    public final static String DG_CONFIG_DEVICE_DATE_TIME = "dg";
    public final static String DH_CONFIG_DEVICE_LANGUAGE = "dh";
    public final static String DI_CONFIG_DEVICE_OS = "di";
    public final static String DJ_CONFIG_DEVICE_OS_VERSION = "dj";
    public final static String DK_CONFIG_DEVICE_OS_BUILD = "dk";

    public final static String DM_CONFIG_ENV_ACCEPT_ENCODING = "dm";
    public final static String DN_CONFIG_DEVICE_ACCEPT_CHARSET = "dn";
    public final static String DO_CONFIG_DEVICE_CARRIER = "do";
    public final static String DP_CONFIG_DEVICE_NETWORK_OPERATOR = "dp";

    // ConfigInformation E
    public final static String EA_CONFIG_EVENT_DATE_TIME = "ea";
    public final static String EB_CONFIG_APP_VERSION_NUMBER = "eb";
    public final static String EC_CONFIG_PURCAHSE_CURRENCY = "ec";
    public final static String ED_CONFIG_PURCAHSE_TYPE = "ed";
    public final static String EE_CONFIG_PURCAHSE_PRODUCTS = "ee";
    public final static String EF_CONFIG_PURCAHSE_PRICE = "ef";
    public final static String EG_CONFIG_SEARCH_QUERY = "eg";
    public final static String EH_CONFIG_ACTION_LABEL = "eh";
    public final static String EI_CONFIG_BROWSING_TITLE = "ei";
    public final static String EJ_CONFIG_BROWSING_URI = "ej";
    public final static String EL_SDK_VERION_NUMBER = "el";
    public final static String EM_UNIQUE_REQUEST_ID = "em";
    public final static String EN_CONFIG_SHARE_TYPE = "en";
    public final static String EO_CONFIG_SHARE_LABEL = "eo";
    public final static String EP_CONFIG_SHARE_URI = "ep";
    public final static String EQ_CONFIG_SUBSCRIPTION_LABEL = "eq";
    public final static String ER_CONFIG_LEAD_LABEL = "er";
    public final static String ES_CONFIG_LEAD_URI = "es";
    public final static String ET_CONFIG_UNSUBSCRIPTION_LABEL = "et";
    /**
     * This has the same text as CONFIG_ENV_EU, so the two compare equal as strings;
     * US_UPDATE_USER_GENRE and CONFIG_ENV_US share "us" in the same way.
     */
    public final static String EU_CONFIG_ACTION_URI = "eu";
    public final static String EV_CONFIG_PAYMENT_TYPE = "ev";
    public final static String EW_CONFIG_CREDITS = "ew";
    public final static String EX_CONFIG_PROMO_CODE = "ex";
    public final static String EY_CONFIG_PRICE_GIFT_VOUCHER = "ey";
    public final static String EZ_CONFIG_CREDITS_GIFT_VOUCHER = "ez";

}
