/*
 * Builds analytics tag events and hands them to the ZentaTix library. Three public constant
 * catalogues name each tracked screen or control: a default business name, a local-language
 * business name and a short technical name. Callers pass one name from each catalogue to a tag
 * method. A single instance, created on the first sharedTCDemoTagManager() call, fixes the
 * environment, country and language once from resources, the package name and UtilsLanguage.
 * initZentatix(Context) must then build the ZentaTix client; until it has, clickEvent,
 * clickProfileEvent and executeEvent send nothing. Once it has, each call fills a new TCAppVars
 * with the shared context, the three names, the login state and its own extra fields, and passes
 * it to TC.execute.
 */
package com.dalnetix.drivesmart.zentatix;

import android.content.Context;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsZentaTix;
import com.zentatix.lib.TCAppVars;
import com.zentatix.lib.TCDebug;
import com.zentatix.lib.ZentaTix;
import com.zentatix.lib.enums.ETCLogOutput;

import java.util.EnumSet;

/**
 * No per-event state is kept between calls, since each tag call builds its own TCAppVars. What is
 * shared across calls is the three static context strings, the ZentaTix client and the two id
 * strings read in initZentatix. For many screens, constants ending in the same suffix in the three
 * catalogues are the ones passed together, such as VALUE_DEFAULT_TRIPS_LIST,
 * VALUE_TRANSLATION_TRIPS_LIST and VALUE_TECH_TRIPS_LIST.
 */
public class ZentaTixCTagManager {


    /*******************************************  VARIABLES *************************************************************/

    /*      work environment (int,pprod, prod)       */
    private static String environment = "";
    /**
     * Constants for type event
     */
    public static final String VALUE_SCREEN = "screen";
    /**
     * Value sent under #type_event#: clickEvent and clickProfileEvent put VALUE_SCREEN, and
     * executeEvent puts VALUE_CLICK.
     */
    public static final String VALUE_CLICK = "click";
    /**
     * Constants for click type
     */
    public static final String CLICK_NAVIGATION = "Navigation";
    /**
     * Values meant for executeEvent's click_type argument. That method puts whatever string it
     * receives under #Click_type# and does not check it against these constants.
     */
    public static final String CLICK_ACTION = "Action";
    public static final String CLICK_EXIT = "Exit";


    /**
     * Constants for replace the key
     */
    public static final String REPLACE_TIP_NAME = "#Tip_name#";
    /**
     * Callers must swap this token out of any name that contains it, because the tag methods do no
     * substitution and would send the literal token. For example, replacing it with Gold in
     * VALUE_DEFAULT_BADGE_NAME_SCREEN gives "Badges::::Gold_ screen", which is sent as
     * "Badges::::Gold_screen" once spaces are removed.
     */
    public static final String REPLACE_BADGE_NAME = "#Badge_name#";
    /**
     * Token inside the other-apps link names, to be replaced with the linked app's name before the
     * names reach a tag method.
     */
    public static final String REPLACE_APP_NAME = "#App_Name#";
    /**
     * Token that forms the whole last segment of both error-title names. After replacement, the
     * sent name is Error:::: followed by the error title.
     */
    public static final String REPLACE_ERROR = "#error_title#";
    

    /*       Key og zentatix      */
    private static final String KEY_WORK_ENVIRONMENT    = "#work_environment#";
    /**
     * Filled from the static country field, which is set once from the package name when the
     * singleton is created.
     */
    private static final String KEY_COUNTRY             = "#country#";
    /**
     * Filled from the static language field, which is read from UtilsLanguage once, when the
     * singleton is created.
     */
    private static final String KEY_LANGUAGE            = "#language#";
    /**
     * Put by all three tag methods: screen from clickEvent and clickProfileEvent, click from
     * executeEvent.
     */
    private static final String KEY_TYPE_EVENT          = "#type_event#";
    /**
     * Only executeEvent puts this key. Screen-type events go out without it.
     */
    private static final String KEY_CLICK_TYPE          = "#Click_type#";
    /**
     * The three name keys take the default, translated and technical names, each passed through
     * UtilsZentaTix.deleteAllSpaces first.
     */
    private static final String KEY_EVENT_BIZ_NAME_EN   = "#event_biz_name_en#";
    private static final String KEY_EVENT_BIZ_NAME_LOCAL = "#event_biz_name_local#";
    private static final String KEY_EVENT_TECH_NAME     = "#event_tech_name#";
    /**
     * Set to "1" or "0" from LoginManager.isUserLogged(). #user_id# is added only in the "1" case,
     * so logged-out events carry no user id key at all.
     */
    private static final String KEY_LOGGED              = "#logged#";
    private static final String KEY_USER_ID             = "#user_id#";
    /**
     * The six profile keys below are put only by clickProfileEvent, with the caller's strings
     * exactly as given and no space removal.
     */
    private static final String KEY_FRIENDS             = "#friends#";
    private static final String KEY_POINTS_COLLECTED    = "#points_collected#";
    private static final String KEY_POINTS_NEEDED       = "#points_needed#";
    private static final String KEY_NUMBER_TRIPS        = "#number_trips#";
    private static final String KEY_KM                  = "#km#";
    private static final String KEY_BADGES              = "#badges#";
    /**
     * Put only by the four-argument clickEvent, and only when optin is 0 or 1.
     */
    private static final String KEY_OPTIN               = "#optin#";
    
    

    /**************************************************************************/
    /*---------------------------  DEFAULT SCREENS -------------------------- */
    /**
     * My profile
     */
    public static final String VALUE_DEFAULT_MY_PROFILE_SCREEN = "My_profile::::My_profile_screen";

    /**
     * Edit my profile
     */
    public static final String VALUE_DEFAULT_EDIT_MY_PROFILE = "My_profile::::Edit_my_profile";
    /**
     * Names in this catalogue are laid out as section::subsection::screen. An empty subsection
     * leaves four colons in a row, and --element is added for a control on that screen. They are
     * sent as #event_biz_name_en#.
     */
    public static final String VALUE_DEFAULT_EDIT_PROFILE_SAVE_BUTTON = "My_profile::::Edit_my_profile--Save_button";
    public static final String VALUE_DEFAULT_EDIT_PROFILE_CHANGE_PICTURE = "My_profile::::Edit_my_profile--Change_picture_button";
    public static final String VALUE_DEFAULT_EDIT_MY_PROFILE_VEHICLE_TYPE  = "My_profile::::Edit_my_profile--Edit_Vehicle_Type";

    /**
     * Driving score evolution.
     */
    public static final String VALUE_DEFAULT_DRIVING_SCORE_EVOLUTION = "My_profile::::Driving_score_evolution";
    /**
     * Close control of the score-evolution screen, formed by appending --Close_button to that
     * screen's name.
     */
    public static final String VALUE_DEFAULT_GRAPH_CLOSE = "My_profile::::Driving_score_evolution--Close_button";

    /**
     * Driving tips
     */
    public static final String VALUE_DEFAULT_DRIVING_TIPS_LIST = "Driving_tips::::Driving_tips_list";
    /**
     * #Tip_name# here is the same token as REPLACE_TIP_NAME. Replacing it with a tip's name, say
     * Brake_early, gives Driving_tips::::Brake_early.
     */
    public static final String VALUE_DEFAULT_DRIVING_TIPS_TIP = "Driving_tips::::#Tip_name#";

    /**
     * Start driving
     */

    public static final String VALUE_DEFAULT_START_DRIVING_BUTTON= "Home::::--Start_driving_button";
    /**
     * Same business name as VALUE_DEFAULT_START_DRIVING_BUTTON. The logged-in and logged-out cases
     * are told apart only by their tech names, home_logged_in_btn_newsession and
     * home_loged_out_btn_newsession.
     */
    public static final String VALUE_DEFAULT_START_DRIVING_BUTTON_LOGOUT= "Home::::--Start_driving_button";

    /**
     * Trip recording
     */
    public static final String VALUE_DEFAULT_TRIP_RECORDING = "Axa_Drive::::Trip_recording";
    /**
     * The paused screen's Resume and Finish buttons append --Resume_button and --Finish_button to
     * Trip_paused. Their tech names extend drive_main with _resume and _finish.
     */
    public static final String VALUE_DEFAULT_TRIP_PAUSED = "Axa_Drive::::Trip_paused";
    public static final String VALUE_DEFAULT_TRIP_PAUSED_RESUME = "Axa_Drive::::Trip_paused--Resume_button";
    public static final String VALUE_DEFAULT_TRIP_PAUSED_FINISH = "Axa_Drive::::Trip_paused--Finish_button";

    /**
     * Send test results.
     */
    public static final String VALUE_DEFAULT_SEND_TEST_RESULTS_POPUP = "Axa_Drive::Trip_finished::Send_test_results_pop-up";
    /**
     * This group fills the middle subsection with Trip_finished, so two colons separate each
     * segment instead of four.
     */
    public static final String VALUE_DEFAULT_SEND_TEST_RESULTS_ACCEPT = "Axa_Drive::Trip_finished::Send_test_results_pop-up--Send_button";
    public static final String VALUE_DEFAULT_SEND_TEST_RESULTS_CANCEL = "Axa_Drive::Trip_finished::Send_test_results_pop-up--Cancel_button";

    /**
     * Other aXA apps
     */
    public static final String VALUE_DEFAULT_OTHER_AXA_APP = "Other AXA apps::::--#App_Name# link";

    /**
     * Tutorial
     */
    public static final String VALUE_DEFAULT_TUTORIAL_BUTTON_OK= "Settings::Tutorial::3_Join_the_experience--OK button";
    /**
     * Tutorial pages 1 to 3 pair with tech names tutorial_1 to tutorial_3. The OK button below is
     * an element of page 3 and pairs with tutorial_get_started.
     */
    public static final String VALUE_DEFAULT_WELCOME_TO_DRIVE= "Settings::Tutorial::1_Welcome_to_Axa_Drive";
    public static final String VALUE_DEFAULT_DISCOVER_ANALYSIS_DRIVING= "Settings::Tutorial::2_Discover_the analysis of your driving";
    public static final String VALUE_DEFAULT_JOIN_EXPERIENCE= "Settings::Tutorial::3_Join_the_experience";

    /**
     * Settings.
     */
    public static final String VALUE_DEFAULT_LANGUAGE = "Settings::::Language";
    public static final String VALUE_DEFAULT_RATE_APP= "Settings::::--Rate_the_app_link";

    /**
     * Terms and data protection are screens under Settings. Their tech names start with
     * Legals_detail_ rather than settings_.
     */
    public static final String VALUE_DEFAULT_TERMS= "Settings::::Terms";
    public static final String VALUE_DEFAULT_DATA_PROTECTION= "Settings::::Data_protection";


    /**
     * Navbar event.
     */
    public static final String VALUE_DEFAULT_MENU_NAVBAR_BUTTON = "Menu::::Navbar_button--";

    /**
     * Find Friends event.
     */
    public static final String VALUE_DEFAULT_FIND_FRIENDS= "Friends::::Find_friends";
    /**
     * Accept and refuse are elements of the Find_friends screen. They pair with
     * find_friends_request_accepted and find_friends_request_refused.
     */
    public static final String VALUE_DEFAULT_ACCEPT_FRIEND_BUTTON= "Friends::::Find_friends--Friend_Request_accepted";
    public static final String VALUE_DEFAULT_REFUSED_FRIEND_BUTTON= "Friends::::Find_friends--Friend_Request_refused";

    /**
     * Trip/Session analysis/complete
     */
    public static final String VALUE_DEFAULT_TRIP_ANALYSIS= "Trip_screen::Trip_analysis::Trip_analysis_screen";
    public static final String VALUE_DEFAULT_TRIP_ROUTE_SCREEN= "Trip_screen::Trip_route::Trip_route_screen";


    /**
     * Sits under Trip_route, like the route screen. Its tech counterpart is
     * VALUE_TECH_TRIP_MAP_EXPANDED, whose name carries an extra TRIP_.
     */
    public static final String VALUE_DEFAULT_MAP_EXPANDED= "Trip_screen::Trip_route::Map_expanded";

    /**
     * No route information.
     */
    public static final String VALUE_DEFAULT_NO_ROUTE_POPUP= "Trip_screen::Trip_analysis::No_route_info_pop-up";
    public static final String VALUE_DEFAULT_NO_ROUTE_POPUP_BUTTON= "Trip_screen::Trip_analysis::--No_route_info_pop-up--OK_button";


    /**
     * Share with friends from trip analysis.
     */
    public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS = "Trip_screen::Trip_analysis::Share_with_friends";
    public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_ROUTE= "Trip_screen::Trip_route::Share_with_friends";

    /**
     * The shared-correctly pop-up and its OK button both nest under Share_with_friends using --
     * separators. This gives one and then two elements after the screen segment.
     */
    public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_CORRECTLY= "Trip_screen::Trip_analysis::Share_with_friends--Shared_correctly_ pop-up";
    public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_CORRECTLY_BUTTON= "Trip_screen::Trip_analysis::Share_with_friends--Shared_correctly_ pop-up--OK_button";

    /**
     * One score-share button per channel, each appended as --channel_button to the
     * Share_with_friends screen. Channel names in the badge set below sit under
     * Badges::#Badge_name# instead.
     */
    public static final String VALUE_DEFAULT_SHARE_BUTTON_WECHAT= "Trip_screen::Trip_analysis::Share_with_friends--Wechat_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_WEIBO= "Trip_screen::Trip_analysis::Share_with_friends--Weibo_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_TWITTER= "Trip_screen::Trip_analysis::Share_with_friends--Twitter_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_FACEBOOK= "Trip_screen::Trip_analysis::Share_with_friends--Facebook_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_WHATSAPP= "Trip_screen::Trip_analysis::Share_with_friends--Whatsapp_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_SMS= "Trip_screen::Trip_analysis::Share_with_friends--Sms_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_GOOGLE_PLUS= "Trip_screen::Trip_analysis::Share_with_friends--Google+_button";

    /**
     * How the scores work.
     */
    public static final String VALUE_DEFAULT_HOW_SCORES_WORK= "Trip_screen::Trip_analysis::How_the_scores_work";

    /**
     * Trips list.
     */
    public static final String VALUE_DEFAULT_TRIPS_LIST= "Trips::::Trips_list";

    /**
     * Badges
     */
    public static final String VALUE_DEFAULT_BADGE_NAME_SCREEN= "Badges::::#Badge_name#_ screen";
    public static final String VALUE_DEFAULT_BUTTON_SHARE_BADGE= "Badges::::#Badge_Name#_ screen--Share_button";
    /**
     * Badge share names put the badge token in the subsection slot. The token must be replaced
     * before sending, or the literal #Badge_name# goes out in #event_biz_name_en#.
     */
    public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_BADGE_CORRECTLY= "Badges::#Badge_name#::Share_with_friends--Shared_correctly_ pop-up";
    public static final String VALUE_DEFAULT_SHARE_BADGE_CORRECTLY_BUTTON= "Badges::#Badge_name#::Share_with_friends--Shared_correctly_ pop-up--OK_button";
    public static final String VALUE_DEFAULT_SHARE_WITH_FRIENDS_BADGE= "Badges::#Badge_name#::Share_with_friends";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_WECHAT_BADGE= "Badges::#Badge_name#::Share_with_friends--Wechat_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_WEIBO_BADGE= "Badges::#Badge_name#::Share_with_friends--Weibo_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_TWITTER_BADGE= "Badges::#Badge_name#::Share_with_friends--Twitter_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_FACEBOOK_BADGE= "Badges::#Badge_name#::Share_with_friends--Facebook_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_SMS_BADGE= "Badges::#Badge_name#::Share_with_friends--SMS_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_WHATSAPP_BADGE= "Badges::#Badge_name#::Share_with_friends--Whatsapp_button";
    public static final String VALUE_DEFAULT_SHARE_BUTTON_GOOGLE_PLUS_BADGE= "Badges::#Badge_name#::Share_with_friends--Google+_button";


    /**
     * Help
     */
    public static final String VALUE_DEFAULT_HELP_LIST= "Help::::Help_list";
    public static final String VALUE_DEFAULT_WHAT_IS_AXA_DRIVE_SCREEN= "Help::::What_is_axa_drive";
    public static final String VALUE_DEFAULT_DRIVING_ANALYSIS= "Help::::Driving_analysis";
    public static final String VALUE_DEFAULT_POINTS_AND_LEVELS= "Help::::Points_and_levels";


    /**
     * Settings
     */
    public static final String VALUE_DEFAULT_SETTINGS_LIST= "Settings::::Settings_list";

    /**
     * Friends
     */
    public static final String VALUE_DEFAULT_FRIENDS_LIST= "Friends::::Friends_list";
    /**
     * The Unfriend button's name is the friend profile screen name with --Unfriend_button
     * appended, and its tech name extends friend_profile with _unfriend.
     */
    public static final String VALUE_DEFAULT_FRIEND_PROFILE = "Friends::::Friend_profile";
    public static final String VALUE_DEFAULT_UNFRIEND_BUTTON = "Friends::::Friend_profile--Unfriend_button";
    public static final String VALUE_DEFAULT_ADD_FRIENDS = "Friends::::Add_friends";
    public static final String VALUE_DEFAULT_ADD_FRIENDS_FACEBOOK = "Friends::::Add_friends--Facebook_friends_list";
    public static final String VALUE_DEFAULT_INVITE_FRIENDS_GENERAL_BUTTON= "Friends::::Add_friends--Facebook_friends_list--Send_request_button";
    public static final String VALUE_DEFAULT_ADD_FRIENDS_CORRECTLY = "Friends::::Add_friends--Shared_correctly_ pop-up";
    public static final String VALUE_DEFAULT_INVITATION_CORRECTLY = "Friends::::Add_friends--Shared_correctly_ pop-up--OK_button";

    /**
     * Invite-channel buttons, each a single element on the Add_friends screen. Each pairs with a
     * drive_invite_friends_ tech name ending in the channel.
     */
    public static final String VALUE_DEFAULT_INVITE_FRIENDS_FACEBOOK = "Friends::::Add_friends--Facebook_button";
    public static final String VALUE_DEFAULT_INVITE_FRIENDS_WHATSAPP = "Friends::::Add_friends--Whatsapp_button";
    public static final String VALUE_DEFAULT_INVITE_FRIENDS_SMS = "Friends::::Add_friends--Sms_button";
    public static final String VALUE_DEFAULT_INVITE_FRIENDS_EMAIL = "Friends::::Add_friends--Email_button";
    public static final String VALUE_DEFAULT_INVITE_FRIENDS_COMMUNITY = "Friends::::Add_friends--Community_button";
    public static final String VALUE_DEFAULT_INVITE_FRIENDS_NFC = "Friends::::Add_friends--Nfc_button";

    /**
     *  Login and singup
     */
    public static final String VALUE_DEFAULT_ACCOUNT_LOGIN_SIGN_IN_SCREEN= "Account::Login::Sign-in_screen";

    public static final String VALUE_DEFAULT_ACCOUNT_FORGOT_PASSWORD_POPUP= "Account::Login::Forgot_password_pop-up";

    public static final String VALUE_DEFAULT_FORGOT_PASS_CANCEL= "Account::Login::Forgot_password_pop-up--Cancel_button";

    public static final String VALUE_DEFAULT_FORGOT_PASS_SEND= "Account::Login::Forgot_password_pop-up--Send_button";
    /**
     * Sign-up names use the Sign-up subsection, while the sign-in and forgot-password names use
     * Login.
     */
    public static final String VALUE_DEFAULT_CREATE_ACCOUNT= "Account::Sign-up::Create_account";

    public static final String VALUE_DEFAULT_CREATE_MY_ACCOUNT= "Account::Sign-up::Create_account--Create_my_account_button";

    /**
     * Sign-in button names have an empty screen segment, so the element follows the Login
     * subsection directly, as Login::--.
     */
    public static final String VALUE_DEFAULT_SIGN_FACEBOOK = "Account::Login::--Sign-in_Facebook_button";
    public static final String VALUE_DEFAULT_SIGN_TWITTER = "Account::Login::--Sign-in_Twitter_button";
    public static final String VALUE_DEFAULT_SIGN_WECHAT = "Account::Login::--Sign-in_Wechat_button";
    public static final String VALUE_DEFAULT_SIGN_WEIBO = "Account::Login::--Sign-in_Weibo_button";
    public static final String VALUE_DEFAULT_SIGN_EMAIL= "Account::Login::--Sign-in_Email_button";

    /**
     *  Logout pop-up
     */
    public static final String VALUE_DEFAULT_LOGOUT_POP_UP= "Account::Log-out::Log-out_pop-up";
    /**
     * YES and NO append to the log-out pop-up name. Their tech names extend sidemenu_logout with
     * _yes and _no.
     */
    public static final String VALUE_DEFAULT_POPUP_LOGOUT_YES_BUTOTN= "Account::Log-out::Log-out_pop-up--YES_button";
    public static final String VALUE_DEFAULT_POPUP_LOGOUT_NO_BUTOTN = "Account::Log-out::Log-out_pop-up--NO_button";


    /**
     *  Cancel pop-up
     */
    public static final String VALUE_DEFAULT_CANCEL_POPUP= "Axa_Drive::::Cancel_pop-up";
    /**
     * Cancel pop-up buttons pair with tech names drive_main_cancel_continue and
     * drive_main_cancel_delete.
     */
    public static final String VALUE_DEFAULT_CONTINUE_YOUR_SESSION= "Axa_Drive::::Cancel_pop-up--Continue_tour_trip_button";
    public static final String VALUE_DEFAULT_DELETE_YOUR_SESSION = "Axa_Drive::::Cancel_pop-up--Delete_your_session_button";

    /**
     *  New trip instructions
     */
    public static final String VALUE_DEFAULT_NEW_TRIP_INSTRUCTIONS = "Axa_Drive::::New_trip_instructions";



    /**
     * Agreement pop-up
     */
    public static final String VALUE_DEFAULT_AGREEMENT_POPUP= "Axa_Drive::::Agreement_pop-up";
    /**
     * Agreement pop-up buttons pair with tech names drive_dont_agree_button and
     * drive_agree_button, not with names based on agreement_popup.
     */
    public static final String VALUE_DEFAULT_AGREEMENT_POPUP_CANCEL= "Axa_Drive::::Agreement_pop-up--Dont_agree_button";
    public static final String VALUE_DEFAULT_AGREEMENT_POPUP_ACCEPT= "Axa_Drive::::Agreement_pop-up--Agree_button";

    /**
     * App status
     */
    public static final String VALUE_DEFAULT_START_RUNNING = "App_event::::Start_running_background--";
    /**
     * Both background-state names end with the -- separator and no element after it. The opening
     * and closing names instead begin their screen segment with --.
     */
    public static final String VALUE_DEFAULT_STOP_RUNNING = "App_event::::Stop_running_background--";
    public static final String VALUE_DEFAULT_OPENING_APPLICATION= "App_event::::--Opening_app";
    public static final String VALUE_DEFAULT_CLOSING_APP= "App_event::::--Closing_app";

    /**
     * Home screen.
     */
    public static final String VALUE_DEFAULT_HOME_LOGGED_IN= "Home::::Home_logged in";
    public static final String VALUE_DEFAULT_HOME_LOGGED_OUT= "Home::::Home_logged out";

    /**
     * Interstitial screen.
     */
    public static final String VALUE_DEFAULT_INTERSTITIAL_SCREEN= "App_event::::--Interstitial_screen";

    /**
     * Error screens.
     */
    public static final String VALUE_DEFAULT_ERROR_TITLE= "Error::::#error_title#";

    /**************************************************************************/
    /**************************************************************************/

    /**************************************************************************/
    /*-------------------------TRANSLATION TO LOCAL LANGUAGE-----------------*/
    /**
     * My profile
     */
    public static final String VALUE_TRANSLATION_MY_PROFILE_SCREEN = "Mi_perfil::::Pantalla_mi_perfil";

    /**
     * Edit my profile
     */
    public static final String VALUE_TRANSLATION_EDIT_MY_PROFILE = "Mi_perfil::::Editar_mi_perfil";
    /**
     * Pairs with the VALUE_DEFAULT_ catalogue. Callers pass a constant from here as
     * translation_name_event, which the tag methods send as #event_biz_name_local# after space
     * removal.
     */
    public static final String VALUE_TRANSLATION_EDIT_PROFILE_SAVE_BUTTON = "Mi_perfil::::Editar_mi_perfil--Boton_guardar";
    public static final String VALUE_TRANSLATION_EDIT_PROFILE_CHANGE_PICTURE = "Mi_perfil::::Editar_mi_perfil--Boton_cambiar_foto";
    public static final String VALUE_TRANSLATION_EDIT_MY_PROFILE_VEHICLE_TYPE  = "Mi_perfil::::Editar_mi_perfil--Editar_Tipo_Vehiculo";

    /**
     * Driving score evolution.
     */
    public static final String VALUE_TRANSLATION_DRIVING_SCORE_EVOLUTION = "Mi_perfil::::Evolucion_puntuacion_conduccion";
    public static final String VALUE_TRANSLATION_GRAPH_CLOSE = "Mi_perfil::::Evolucion_puntuacion_conduccion--Boton_cerrar";

    /**
     * Driving tips
     */
    public static final String VALUE_TRANSLATION_DRIVING_TIPS_LIST = "Consejos_conduccion::::Lista_consejos_conduccion";
    /**
     * Keeps the same #Tip_name# token as the default tip name, so one replacement value can be
     * applied to both before the call.
     */
    public static final String VALUE_TRANSLATION_DRIVING_TIPS_TIP = "Consejos_conduccion::::#Tip_name#";

    /**
     * Start driving
     */

    public static final String VALUE_TRANSLATION_START_DRIVING_BUTTON= "Inicio::::--Boton_iniciar_conduccion";
    /**
     * Like the default pair, both start-driving variants share one local name, so only
     * VALUE_TECH_START_DRIVING_BUTTON_LOGOUT marks the logged-out case.
     */
    public static final String VALUE_TRANSLATION_START_DRIVING_BUTTON_LOGOUT = "Inicio::::--Boton_iniciar_conduccion";

    /**
     * Send test results.
     */
    public static final String VALUE_TRANSLATION_SEND_TEST_RESULTS_POPUP = "Axa_Drive::Viaje_finalizado::Pop-up_envio_resultados_test";
    public static final String VALUE_TRANSLATION_SEND_TEST_RESULTS_ACCEPT = "Axa_Drive::Viaje_finalizado::Pop-up_envio_resultados_test--Boton_enviar";
    public static final String VALUE_TRANSLATION_SEND_TEST_RESULTS_CANCEL = "Axa_Drive::Viaje_finalizado::Pop-up_envio_resultados_test--Boton_cancelar";

    /**
     * Trip recording
     */
    public static final String VALUE_TRANSLATION_TRIP_RECORDING = "Axa_Drive::::Grabando_viaje";
    public static final String VALUE_TRANSLATION_TRIP_PAUSED = "Axa_Drive::::Viaje_pausado";
    public static final String VALUE_TRANSLATION_TRIP_PAUSED_RESUME = "Axa_Drive::::Viaje_pausado--Boton_reanudar";
    public static final String VALUE_TRANSLATION_TRIP_PAUSED_FINISH = "Axa_Drive::::Viaje_pausado--Boton_finalizar";

    /**
     * Other aXA apps
     */
    public static final String VALUE_TRANSLATION_OTHER_AXA_APP = "Otras apps AXA::::—#App_Name# link";

    /**
     * Tutorial
     */
    public static final String VALUE_TRANSLATION_TUTORIAL_BUTTON_OK= "Ajustes::Tutorial::3_Unete_a_la_experiencia--Boton_OK";
    public static final String VALUE_TRANSLATION_WELCOME_TO_DRIVE= "Ajustes::Tutorial::1_Bienvenido_a_Axa_Drive";
    public static final String VALUE_TRANSLATION_DISCOVER_ANALYSIS_DRIVING= "Ajustes::Tutorial::2_Conoce_y_mejora_tu_forma_de_conducir";
    public static final String VALUE_TRANSLATION_JOIN_EXPERIENCE= "Ajustes::Tutorial::3_Unete_a_la_experiencia";

    /**
     * Settings.
     */
    public static final String VALUE_TRANSLATION_LANGUAGE = "Ajustes::::Idioma";
    public static final String VALUE_TRANSLATION_RATE_APP= "Ajustes::::--Link_calificar_app";

    public static final String VALUE_TRANSLATION_TERMS= "Ajustes::::Terminos";
    public static final String VALUE_TRANSLATION_DATA_PROTECTION= "Ajustes::::Privacidad";


    /**
     * Navbar event.
     */
    public static final String VALUE_TRANSLATION_MENU_NAVBAR_BUTTON = "Menu::::boton_Navbar--";

    /**
     * Find Friends event.
     */
    public static final String VALUE_TRANSLATION_FIND_FRIENDS= "Amigos::::Buscar_amigos";
    public static final String VALUE_TRANSLATION_ACCEPT_FRIEND_BUTTON= "Amigos::::Buscar_amigos--Solicitud_amistad_aceptada";
    public static final String VALUE_TRANSLATION_REFUSED_FRIEND_BUTTON= "Amigos::::Buscar_amigos--Solicitud_amistad_rechazada";

    /**
     * Trip/Session analysis/complete
     */
    public static final String VALUE_TRANSLATION_TRIP_ANALYSIS= "Pantalla_viaje::Analisis_viaje::Pantalla_analisis_viaje";
    public static final String VALUE_TRANSLATION_TRIP_ROUTE_SCREEN= "Pantalla_viaje::Ruta_viaje::Pantalla_ruta_viaje";


    public static final String VALUE_TRANSLATION_MAP_EXPANDED= "Pantalla_viaje::Ruta_viaje::Mapa_expandido";

    /**
     * No route information.
     */
    public static final String VALUE_TRANSLATION_NO_ROUTE_POPUP= "Pantalla_viaje::Analisis_viaje::Pop-up_sin_informacion_de_la_ruta";
    public static final String VALUE_TRANSLATION_NO_ROUTE_POPUP_BUTTON= "Pantalla_viaje::Analisis_viaje::Pop-up_sin_informacion_de_la_ruta--Boton_aceptar";


    /**
     * Share with friends from trip analysis.
     */
    public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS = "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos";
    public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_ROUTE= "Translate #event_biz_name_en# in local language";

    public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_CORRECTLY= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Pop-up_compartido_correctamente";
    public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_CORRECTLY_BUTTON= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Pop-up_compartido_correctamente--Boton_aceptar";

    public static final String VALUE_TRANSLATION_SHARE_BUTTON_WECHAT= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Wechat";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_WEIBO= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Weibo";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_TWITTER= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Twitter";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_FACEBOOK= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Facebook";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_WHATSAPP= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Whatsapp";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_SMS= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Sms";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_GOOGLE_PLUS= "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Google+";

    /**
     * How the scores work.
     */
    public static final String VALUE_TRANSLATION_HOW_SCORES_WORK= "Pantalla_viaje::Analisis_viaje::Como_funcionan_las_puntuaciones";

    /**
     * Trips list.
     */
    public static final String VALUE_TRANSLATION_TRIPS_LIST= "Viajes::::Lista_viajes";

    /**
     * Badges
     */
    public static final String VALUE_TRANSLATION_BADGE_NAME_SCREEN= "Insignias::::Pantalla_#Badge_name#";
    public static final String VALUE_TRANSLATION_BUTTON_SHARE_BADGE= "Insignias::::Pantalla_#Badge_Name#--Boton_compartir";
    /**
     * The badge token sits in the subsection, as in the default badge names, so the same
     * REPLACE_BADGE_NAME replacement applies here.
     */
    public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_BADGE_CORRECTLY= "Insignias::#Badge_name#::Compartir_con_amigos--Pop-up_compartido_correctamente";
    public static final String VALUE_TRANSLATION_SHARE_BADGE_CORRECTLY_BUTTON= "Insignias::#Badge_name#::Compartir_con_amigos--Pop-up_compartido_correctamente--Boton_aceptar";
    public static final String VALUE_TRANSLATION_SHARE_WITH_FRIENDS_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_WECHAT_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos—Boton_Wechat";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_WEIBO_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos—Boton_Weibo";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_TWITTER_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos—Boton_Twitter";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_FACEBOOK_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos—Boton_Google+";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_SMS_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos—Boton_SMS";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_WHATSAPP_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos—Boton_Whatsapp";
    public static final String VALUE_TRANSLATION_SHARE_BUTTON_GOOGLE_PLUS_BADGE= "Insignias::#Badge_name#::Compartir_con_amigos—Boton_Google+";



    /**
     * Help
     */
    public static final String VALUE_TRANSLATION_HELP_LIST= "Ayuda::::Lista_ayuda";
    public static final String VALUE_TRANSLATION_WHAT_IS_AXA_DRIVE_SCREEN= "Ayuda::::Que_es_axa_drive";
    public static final String VALUE_TRANSLATION_DRIVING_ANALYSIS= "Ayuda::::Analisis_conduccion";
    public static final String VALUE_TRANSLATION_POINTS_AND_LEVELS= "Ayuda::::Puntos_y_niveles";


    /**
     * Settings
     */
    public static final String VALUE_TRANSLATION_SETTINGS_LIST= "Ajustes::::Lista_ajustes";

    /**
     * Friends
     */
    public static final String VALUE_TRANSLATION_FRIENDS_LIST= "Amigos::::Lista_amigos";
    public static final String VALUE_TRANSLATION_FRIEND_PROFILE = "Amigos::::Perfil_amigo";
    public static final String VALUE_TRANSLATION_UNFRIEND_BUTTON = "Amigos::::Perfil_amigo--Boton_eliminar_amigo";
    public static final String VALUE_TRANSLATION_ADD_FRIENDS = "Amigos::::Añadir_amigos";
    public static final String VALUE_TRANSLATION_ADD_FRIENDS_FACEBOOK = "Amigos::::Añadir_amigos--Lista_amigos_Facebook";
    public static final String VALUE_TRANSLATION_INVITE_FRIENDS_GENERAL_BUTTON= "Amigos::::Añadir_amigos--Lista_amigos_Facebook--Boton_enviar_solicitud";

    public static final String VALUE_TRANSLATION_ADD_FRIENDS_CORRECTLY = "Amigos::::Añadir_amigos--Pop-up_compartido_correcamente";
    public static final String VALUE_TRANSLATION_INVITATION_CORRECTLY = "Amigos::::Añadir_amigos--Pop-up_compartido_correcamente--Boton_aceptar";

    public static final String VALUE_TRANSLATION_INVITE_FRIENDS_FACEBOOK = "Amigos::::Añadir_amigos--Boton_Facebook";
    /**
     * Its constant name lacks the FRIENDS_ part found in VALUE_DEFAULT_INVITE_FRIENDS_WHATSAPP and
     * VALUE_TECH_INVITE_FRIENDS_WHATSAPP, the names it is passed with.
     */
    public static final String VALUE_TRANSLATION_INVITE_WHATSAPP = "Amigos::::Añadir_amigos--Boton_Whatsapp";
    public static final String VALUE_TRANSLATION_INVITE_FRIENDS_SMS = "Amigos::::Añadir_amigos--Boton_Sms";
    public static final String VALUE_TRANSLATION_INVITE_FRIENDS_EMAIL = "Amigos::::Añadir_amigos--Boton_Email";
    public static final String VALUE_TRANSLATION_INVITE_FRIENDS_COMMUNITY = "Amigos::::Añadir_amigos--Boton_Community";
    public static final String VALUE_TRANSLATION_INVITE_FRIENDS_NFC = "Amigos::::Añadir_amigos--Boton_Nfc";

    /**
     *  Login and singup
     */
    public static final String VALUE_TRANSLATION_ACCOUNT_LOGIN_SIGN_IN_SCREEN= "Cuenta::Login::Pantalla_iniciar_sesion";
    public static final String VALUE_TRANSLATION_ACCOUNT_FORGOT_PASSWORD_POPUP= "Cuenta::Login::Pop-up_contraseña_olvidada";
    public static final String VALUE_TRANSLATION_FORGOT_PASS_CANCEL= "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_cancelar";
    /**
     * Pairs with VALUE_DEFAULT_FORGOT_PASS_SEND and VALUE_TECH_START_PASS_SEND. The three constant
     * names differ more than their suffixes suggest.
     */
    public static final String VALUE_TRANSLATION_PASS_SEND= "Cuenta::Login::Pop-up_contraseña_olvidada--Boton_enviar";
    public static final String VALUE_TRANSLATION_CREATE_ACCOUNT= "Cuenta::Registro::Crear_cuenta";
    public static final String VALUE_TRANSLATION_CREATE_MY_ACCOUNT= "Cuenta::Registro::Crear_cuenta--Boton_crear_mi_cuenta";

    public static final String VALUE_TRANSLATION_SIGN_FACEBOOK = "Cuenta::Login::--Boton_iniciar_sesion_Facebook";
    public static final String VALUE_TRANSLATION_SIGN_TWITTER = "Cuenta::Login::--Boton_iniciar_sesion_Twitter";
    public static final String VALUE_TRANSLATION_SIGN_WECHAT = "Cuenta::Login::--Boton_iniciar_sesion_Wechat";
    public static final String VALUE_TRANSLATION_SIGN_WEIBO = "Cuenta::Login::--Boton_iniciar_sesion_Weibo";
    public static final String VALUE_TRANSLATION_SIGN_EMAIL = "Cuenta::Login::--Boton_iniciar_sesion_Email";

    /**
     *  Logout pop-up
     */
    public static final String VALUE_TRANSLATION_LOGOUT_POP_UP= "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion";
    public static final String VALUE_TRANSLATION_POPUP_LOGOUT_YES_BUTOTN= "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_SI";
    public static final String VALUE_TRANSLATION_POPUP_LOGOUT_NO_BUTOTN = "Cuenta::Cerrar_sesion::Pop-up_cerrar_sesion--Boton_NO";

    /**
     *  Cancel pop-up
     */
    public static final String VALUE_TRANSLATION_CANCEL_POPUP= "Axa_Drive::::Pop-up_cancelar";
    public static final String VALUE_TRANSLATION_CONTINUE_YOUR_SESSION= "Axa_Drive::::Pop-up_cancelar--Boton_continuar_sesion";
    public static final String VALUE_TRANSLATION_DELETE_YOUR_SESSION = "Axa_Drive::::Pop-up_cancelar--Boton_cancelar_sesion";

    /**
     *  Agreement pop-up
     */
    public static final String VALUE_TRANSLATION_AGREEMENT_POPUP= "Axa_Drive::::Pop-up_conformidad";
    public static final String VALUE_TRANSLATION_AGREEMENT_POPUP_CANCEL= "Axa_Drive::::Pop-up_conformidad--Boton_no_acepto";
    public static final String VALUE_TRANSLATION_AGREEMENT_POPUP_ACCEPT= "Axa_Drive::::Pop-up_conformidad--Boton_acepto";

    /**
     *  New trip instructions
     */
    public static final String VALUE_TRANSLATION_NEW_TRIP_INSTRUCTIONS = "Axa_Drive::::Instrucciones_nuevo_viaje";


    /**
     * App status
     */
    public static final String VALUE_TRANSLATION_START_RUNNING = "App_event::::Empieza_ejecucion_segundo_plano--";
    public static final String VALUE_TRANSLATION_STOP_RUNNING = "App_event::::Termina_ejecucion_segundo_plano--";
    public static final String VALUE_TRANSLATION_OPENING_APPLICATION= "App_event::::--Abriendo_app";
    public static final String VALUE_TRANSLATION_CLOSING_APP= "App_event::::--Cerrando_app";

    /**
     * Home screen.
     */
    public static final String VALUE_TRANSLATION_HOME_LOGGED_IN= "Inicio::::Inicio_logado";
    public static final String VALUE_TRANSLATION_HOME_LOGGED_OUT= "Inicio::::Inicio_no_logado";

    /**
     * Interstitial screen.
     */
    public static final String VALUE_TRANSLATION_INTERSTITIAL_SCREEN= "";

    /**
     * Error screens.
     */
    public static final String VALUE_TRANSLATION_ERROR_TITLE= "Error::::#error_title#";
    /************************************************************************** /
    /**************************************************************************/

    /**************************************************************************/
    /*--------------------------TECHNICAL EVENTS-----------------------------*/
    /**
     * My profile
     */
    public static final String VALUE_TECH_MY_PROFILE_SCREEN = "user_profile";

    /**
     * Edit my profile
     */
    public static final String VALUE_TECH_EDIT_MY_PROFILE = "account_edit";
    /**
     * Tech catalogue: short identifiers sent as #event_tech_name#, passed alongside the default
     * and translated names of the same screen or control.
     */
    public static final String VALUE_TECH_EDIT_PROFILE_SAVE_BUTTON = "account_edit_save";
    public static final String VALUE_TECH_EDIT_PROFILE_CHANGE_PICTURE = "account_edit_change_picture";
    public static final String VALUE_TECH_EDIT_MY_PROFILE_VEHICLE_TYPE  = "account_edit_vehicle_type";

    /**
     * Driving score evolution.
     */
    public static final String VALUE_TECH_DRIVING_SCORE_EVOLUTION = "session_detail_graph";
    public static final String VALUE_TECH_GRAPH_CLOSE = "session_detail_graph_close";

    /**
     * Driving tips
     */
    public static final String VALUE_TECH_DRIVING_TIPS_LIST = "tips_list";
    public static final String VALUE_TECH_DRIVING_TIPS_TIP = "tips_detail";

    /**
     * Start driving
     */

    public static final String VALUE_TECH_START_DRIVING_BUTTON= "home_logged_in_btn_newsession";
    public static final String VALUE_TECH_START_DRIVING_BUTTON_LOGOUT = "home_loged_out_btn_newsession";

    /**
     * Send test results.
     */
    public static final String VALUE_TECH_SEND_TEST_RESULTS_POPUP = "send_test_results_pop-up";
    public static final String VALUE_TECH_SEND_TEST_RESULTS_ACCEPT = "drive_trip_finished_send_results_test";
    public static final String VALUE_TECH_SEND_TEST_RESULTS_CANCEL = "drive_trip_finished_cancel_results_test";

    /**
     * Trip recording
     */
    public static final String VALUE_TECH_TRIP_RECORDING = "drive_main";
    public static final String VALUE_TECH_TRIP_PAUSED = "drive_main_pause";
    public static final String VALUE_TECH_TRIP_PAUSED_RESUME = "drive_main_resume";
    public static final String VALUE_TECH_TRIP_PAUSED_FINISH = "drive_main_finish";

    /**
     * Other aXA apps
     */
    public static final String VALUE_TECH_OTHER_AXA_APP = "title_tech";

    /**
     * Tutorial
     */
    public static final String VALUE_TECH_TUTORIAL_BUTTON_OK= "tutorial_get_started";
    public static final String VALUE_TECH_WELCOME_TO_DRIVE= "tutorial_1";
    public static final String VALUE_TECH_DISCOVER_ANALYSIS_DRIVING= "tutorial_2";
    public static final String VALUE_TECH_JOIN_EXPERIENCE= "tutorial_3";

    /**
     * Settings.
     */
    public static final String VALUE_TECH_LANGUAGE = "settings_lang";
    public static final String VALUE_TECH_RATE_APP= "settings_rate_app";

    /**
     * Tech names for the legal pages begin with an upper-case L and are sent with that case,
     * because the tag methods only strip spaces.
     */
    public static final String VALUE_TECH_TERMS= "Legals_detail_termsandconditions";
    public static final String VALUE_TECH_DATA_PROTECTION= "Legals_detail_dataprivacy";


    /**
     * Navbar event.
     */
    public static final String VALUE_TECH_NAME_MENU_NAVBAR_BUTTON = "navbar_button";

    /**
     * Find Friends event.
     */
    public static final String VALUE_TECH_FIND_FRIENDS= "find_friends";
    public static final String VALUE_TECH_ACCEPT_FRIEND_BUTTON= "find_friends_request_accepted";
    public static final String VALUE_TECH_REFUSED_FRIEND_BUTTON= "find_friends_request_refused";

    /**
     * Trip analysis and route
     */
    public static final String VALUE_TECH_TRIP_ANALYSIS= "session_detail-up";
    public static final String VALUE_TECH_TRIP_ROUTE_SCREEN= "session_route";

    public static final String VALUE_TECH_TRIP_MAP_EXPANDED= "map_expanded";

    /**
     * No route information.
     */
    public static final String VALUE_TECH_NO_ROUTE_POPUP= "No_route_info_pop-up";
    public static final String VALUE_TECH_NO_ROUTE_POPUP_BUTTON= "drive_trip_analysis_no_route_info_ok_button";

    /**
     * Share with friends from trip analysis.
     */
    public static final String VALUE_TECH_SHARE_WITH_FRIENDS = "drive_share_score-up";
    public static final String VALUE_TECH_TRIP_SHARE_WITH_FRIENDS_ROUTE = "";


    public static final String VALUE_TECH_SHARE_WITH_FRIENDS_CORRECTLY= "shared_correctly_pop-up_score";
    public static final String VALUE_TECH_SHARE_WITH_FRIENDS_CORRECTLY_BUTTON= "shared_correctly_pop-up_ok_button_score";

    public static final String VALUE_TECH_SHARE_BUTTON_WECHAT = "drive_share_wechat_score";
    public static final String VALUE_TECH_SHARE_BUTTON_WEIBO = "drive_share_weibo_score";
    public static final String VALUE_TECH_SHARE_BUTTON_TWITTER = "drive_share_twitter_score";
    public static final String VALUE_TECH_SHARE_BUTTON_FACEBOOK = "drive_share_facebook_score";
    public static final String VALUE_TECH_SHARE_BUTTON_WHATSAPP = "drive_share_whatsapp_score";
    public static final String VALUE_TECH_SHARE_BUTTON_SMS = "drive_share_sms_score";
    public static final String VALUE_TECH_SHARE_BUTTON_GOOGLE_PLUS = "drive_share_google_score";

    /**
     * How the scores work.
     */
    public static final String VALUE_TECH_HOW_SCORES_WORK= "session_how_it_works";

    /**
     * Trips list.
     */
    public static final String VALUE_TECH_TRIPS_LIST= "sessions_list";

    /**
     * Badges
     */
    public static final String VALUE_TECH_BADGE_NAME_SCREEN= "account_badge_detail";
    public static final String VALUE_TECH_BUTTON_SHARE_BADGE= "account_badge_detail_share";
    public static final String VALUE_TECH_SHARE_WITH_FRIENDS_BADGE_CORRECTLY= "shared_correctly_pop-up_badge";
    public static final String VALUE_TECH_SHARE_BADGE_CORRECTLY_BUTTON= "shared_correctly_pop-up_ok_button_badge";
    public static final String VALUE_TECH_SHARE_WITH_FRIENDS_BADGE= "drive_share_badge";
    public static final String VALUE_TECH_SHARE_BUTTON_WECHAT_BADGE= "drive_share_wechat_badge";
    public static final String VALUE_TECH_SHARE_BUTTON_TWITTER_BADGE= "drive_share_twitter_badge";
    public static final String VALUE_TECH_SHARE_BUTTON_WEIBO_BADGE= "drive_share_weibo_badge";
    public static final String VALUE_TECH_SHARE_BUTTON_FACEBOOK_BADGE= "drive_share_facebook_badge";
    public static final String VALUE_TECH_SHARE_BUTTON_WHATSAPP_BADGE= "drive_share_whatsapp_badge";
    public static final String VALUE_TECH_SHARE_BUTTON_SMS_BADGE= "drive_share_sms_badge";
    public static final String VALUE_TECH_SHARE_BUTTON_GOOGLE_PLUS_BADGE= "drive_share_google_badge";

    /**
     * Help
     */
    public static final String VALUE_TECH_HELP_LIST= "help_list";
    public static final String VALUE_TECH_WHAT_IS_AXA_DRIVE_SCREEN= "help_detail_what_is_axa_drive";
    public static final String VALUE_TECH_DRIVING_ANALYSIS= "help_detail_driving_analysis";
    public static final String VALUE_TECH_POINTS_AND_LEVELS= "help_detail_points_levels";


    /**
     * Settings
     */
    public static final String VALUE_TECH_SETTINGS_LIST= "settings";

    /**
     * Friends
     */
    public static final String VALUE_TECH_FRIENDS_LIST= "friends_list";
    public static final String VALUE_TECH_FRIEND_PROFILE = "friend_profile";
    public static final String VALUE_TECH_UNFRIEND_BUTTON = "friend_profile_unfriend";
    public static final String VALUE_TECH_ADD_FRIENDS = "drive_invite_friends";
    public static final String VALUE_TECH_ADD_FRIENDS_FACEBOOK = "friends_find_facebook";
    public static final String VALUE_TECH_INVITE_FRIENDS_GENERAL_BUTTON = "friends_find_facebook_send_request";
    public static final String VALUE_TECH_ADD_FRIENDS_CORRECTLY = "add_friends_shared_ok";
    public static final String VALUE_TECH_INVITATION_CORRECTLY = "add_friends_shared_ok_button";

    public static final String VALUE_TECH_INVITE_FRIENDS_FACEBOOK = "drive_invite_friends_facebook";
    public static final String VALUE_TECH_INVITE_FRIENDS_WHATSAPP = "drive_invite_friends_whatsapp";
    public static final String VALUE_TECH_INVITE_FRIENDS_SMS = "drive_invite_friends_sms";
    public static final String VALUE_TECH_INVITE_FRIENDS_EMAIL = "drive_invite_friends_email";
    public static final String VALUE_TECH_INVITE_FRIENDS_COMMUNITY = "drive_invite_friends_community";
    public static final String VALUE_TECH_INVITE_FRIENDS_NFC = "drive_invite_friends_nfc";

    /**
     *  Login and singup
     */
    public static final String VALUE_TECH_ACCOUNT_LOGIN_SIGN_IN_SCREEN= "signin_screen";
    public static final String VALUE_TECH_ACCOUNT_FORGOT_PASSWORD_POPUP= "forgot_password_popup";
    public static final String VALUE_TECH_FORGOT_PASS_CANCEL= "forgot_password_cancel_button";
    public static final String VALUE_TECH_START_PASS_SEND= "forgot_password_send_button";

    public static final String VALUE_TECH_CREATE_ACCOUNT= "create_account_screen";
    public static final String VALUE_TECH_CREATE_MY_ACCOUNT= "create_account";

    /**
     * These sign-in tech names pair with the VALUE_DEFAULT_SIGN_ and VALUE_TRANSLATION_SIGN_
     * constants, although their own names carry an extra START_.
     */
    public static final String VALUE_TECH_START_SIGN_FACEBOOK = "login_facebook";
    public static final String VALUE_TECH_START_SIGN_TWITTER = "login_twitter";
    public static final String VALUE_TECH_START_SIGN_WECHAT = "login_wechat";
    public static final String VALUE_TECH_START_SIGN_WEIBO = "login_weibo";
    public static final String VALUE_TECH_START_SIGN_EMAIL= "login_email";

    /**
     *  Logout pop-up
     */
    public static final String VALUE_TECH_LOGOUT_POP_UP= "sidemenu_logout";
    public static final String VALUE_TECH_POPUP_LOGOUT_YES_BUTOTN= "sidemenu_logout_yes";
    public static final String VALUE_TECH_POPUP_LOGOUT_NO_BUTOTN = "sidemenu_logout_no";

    /**
     *  Cancel pop-up
     */
    public static final String VALUE_TECH_CANCEL_POPUP= "drive_main_cancel";
    /**
     * Pairs with VALUE_DEFAULT_CONTINUE_YOUR_SESSION and VALUE_TRANSLATION_CONTINUE_YOUR_SESSION,
     * and its constant name carries a double underscore after TECH.
     */
    public static final String VALUE_TECH__CONTINUE_YOUR_SESSION= "drive_main_cancel_continue";
    public static final String VALUE_TECH_DELETE_YOUR_SESSION = "drive_main_cancel_delete";

    /**
     *  Agreement pop-up
     */
    public static final String VALUE_TECH_AGREEMENT_POPUP= "agreement_popup";
    public static final String VALUE_TECH_AGREEMENT_POPUP_CANCEL= "drive_dont_agree_button";
    public static final String VALUE_TECH_AGREEMENT_POPUP_ACCEPT= "drive_agree_button";

    /**
     *  New trip instructions
     */
    public static final String VALUE_TECH_NEW_TRIP_INSTRUCTIONS = "drive_info";

    /**
     * App status
     */
    public static final String VALUE_TECH_NAME_START_RUNNING = "Start_running_background";
    /**
     * Named with the VALUE_TECH_NAME_ prefix, as are the navbar and home tech names. When matching
     * a screen's three names, search for both prefixes.
     */
    public static final String VALUE_TECH_NAME_STOP_RUNNING = "Stop_running_background";
    /**
     * open_app and close_app pair with the --Opening_app and --Closing_app business names.
     */
    public static final String VALUE_TECH_OPENING_APPLICATION= "open_app";
    public static final String VALUE_TECH_CLOSING_APP= "close_app";

    /**
     * Home screen.
     */
    public static final String VALUE_TECH_NAME_LOGGED_IN= "home_logged_in";
    public static final String VALUE_TECH_NAME_LOGGED_OUT= "home_logged_out";

    /**
     * Interstitial screen.
     */
    public static final String VALUE_TECH_INTERSTITIAL_SCREEN= "";

    /**
     * Error screens.
     */
    public static final String VALUE_TECH_ERROR_TITLE= "error_message";
    /**************************************************************************** /
    /**************************************************************************/


    /*******************************************  METHODS **************************************************************/

    /**
     * ZentaTix constants
     */
    private static String language = "es";
    /**
     * Static but assigned only by the constructor's helpers. It holds its initial value until the
     * singleton is first created and then keeps what setCountry wrote for the life of the process.
     */
    private static String country = "";


    public static String GA_TRACKING_ID = "UA-00000000-0";
    /**
     * Instance log tag used by the three tag methods. The constructor's helpers log under their
     * own literal tag, zentaTix.
     */
    private final String TAG = "TagPlan";

    /**
     * Singleton
     */
    private static ZentaTixCTagManager sharedTCDemoTagManager = null;
    /**
     * This stays null until initZentatix succeeds with both ids set.
     */
    private ZentaTix TC;

    /**
     * This is non-null after initZentatix runs, even when parsing fails. The tag methods gate
     * on this field and on TC.
     */
    private String string_TC_SITE_ID;
    /**
     * Read from R.string.tagco_id_container together with the site id. Both must be non-empty
     * before the client is built.
     */
    private String string_TC_CONTAINER_ID;

    /**
     * Singleton pattern
     */
    private ZentaTixCTagManager() {
        // The three setters read separate inputs and write separate static fields, so their order
        // here does not change the result.
        setEnvironment();
        setCountry();
        setLanguage();
    }

    /**
     * Maps the app_environment string resource to the value sent as #work_environment#: prod to
     * PROD, test to PPROD and int to INT. Any other value leaves the static field as it was.
     */
    private void setEnvironment(){
        // Uses the application context rather than a passed one, so this can run before
        // initZentatix has been given a Context.
        String env = Application.getContext().getResources().getString(R.string.app_environment);

        // Matching ignores case, so PROD, Prod and prod all give PROD.
        if(env.equalsIgnoreCase("prod")){
            environment = "PROD";
        } else if(env.equalsIgnoreCase("test")){
            // A resource value of test, in any case, is sent as PPROD rather than TEST.
            environment = "PPROD";
        } else if(env.equalsIgnoreCase("int")){
            environment = "INT";
        }

        Log.d("zentaTix","environment --> " + environment);
    }

    /**
     * Takes the last dot-separated segment of the package name and upper-cases it. For example,
     * a.b.es gives ES, and a package name with no dots yields the whole name upper-cased.
     */
    private void setCountry(){
        // The dot is escaped because split takes a regular expression. An unescaped dot would
        // match every character, leaving an empty array and an out-of-range index on the next
        // line.
        String[] package_split = Application.getContext().getPackageName().split("\\.");
        country = package_split[package_split.length - 1].toUpperCase();
        Log.d("zentaTix","country --> " + country);
    }

    /**
     * Picks the current language code by index into UtilsLanguage's code array. An index outside
     * that array throws ArrayIndexOutOfBoundsException out of the constructor, and the singleton
     * then stays unset.
     */
    private void setLanguage(){
        String[] languages = UtilsLanguage.getLanguagesCodes();
        int index = UtilsLanguage.getCurrentLanguageIndex();
        language = languages[index];
        Log.d("zentaTix","language --> " + language);
    }

    /**
     * Creates the single instance lazily on the first call. Environment, country and language are
     * read at that moment, and later changes to the resource or the current language are not
     * picked up.
     */
    public static ZentaTixCTagManager sharedTCDemoTagManager() {
        if (sharedTCDemoTagManager == null) {
            sharedTCDemoTagManager = new ZentaTixCTagManager();
        }
        return sharedTCDemoTagManager;
    }


    /**
     * Must run before any tag method sends anything. It reads both ids from string resources and,
     * only when both are non-empty, parses them as ints, enables verbose console logging, builds
     * the client and forces a reload. Calling it again replaces TC with a new client.
     */
    public void initZentatix(Context context) {

        // Read the container id and site id
        string_TC_SITE_ID = context.getResources().getString(R.string.tagco_id_site);
        string_TC_CONTAINER_ID = context.getResources().getString(R.string.tagco_id_container);

        // If either id is empty, nothing else happens and TC keeps its previous value, which is
        // null on the first call.
        if (string_TC_SITE_ID != null && !string_TC_SITE_ID.isEmpty() &&
                string_TC_CONTAINER_ID != null && !string_TC_CONTAINER_ID.isEmpty()) {

            // Integer.parseInt accepts only an optional sign and decimal digits. Anything else,
            // including surrounding spaces, throws NumberFormatException out of this method before
            // TC is assigned.
            int TC_SITE_ID = Integer.parseInt(string_TC_SITE_ID);
            int TC_CONTAINER_ID = Integer.parseInt(string_TC_CONTAINER_ID);

            // Set de debug with notifications
            TCDebug.setDebugLevelAndOutput(Log.VERBOSE, EnumSet.of(ETCLogOutput.CONSOLE));
            // Debug output is configured on every successful init, before the client is
            // constructed.
            TCDebug.setNotificationLog(true);

            TC = new ZentaTix(TC_SITE_ID, TC_CONTAINER_ID, context);
            // Force a reload instead of waiting for the next update
            TC.forceReload();

        }

    }

    /**
     * Delegates with optin -1, which matches neither optin branch, so the event goes out without
     * #optin#.
     */
    public void clickEvent(String default_name_event, String translation_name_event, String event_tech_name) {
        clickEvent( default_name_event,  translation_name_event,  event_tech_name, -1);
    }

    /**
     * This sends type_event "screen", not "click", and no #Click_type#. Only 0 and 1 add #optin#;
     * any other value omits it. Each name has all its spaces removed by UtilsZentaTix before
     * it is sent.
     */
    public void clickEvent(String default_name_event, String translation_name_event,
                           String event_tech_name, int optin) {


        // Every tag method checks TC as well as the site id. The site id is set before the parse
        // and the construction, so a failure there leaves the id non-empty while TC stays null.
        if (TC != null && string_TC_SITE_ID != null && !string_TC_SITE_ID.equals("")) {
            Log.d(TAG, "****************** clickEvent ******************");
            // Login state is read once here and decides both #logged# and whether #user_id# is
            // added.
            boolean isUserLogged = LoginManager.isUserLogged();

            // A new TCAppVars per call, so no value from one event carries into the next.
            TCAppVars appVars = new TCAppVars();
            // environment, country and language come from the static fields set when the singleton
            // was built, not from the current settings.
            appVars.put(KEY_WORK_ENVIRONMENT,environment);
            Log.d(TAG, KEY_WORK_ENVIRONMENT + "--> " + environment );

            appVars.put(KEY_COUNTRY,country);
            Log.d(TAG, KEY_COUNTRY+ "--> " + country);

            appVars.put(KEY_LANGUAGE,language);
            Log.d(TAG, KEY_LANGUAGE + "--> " + language);

            appVars.put(KEY_TYPE_EVENT,VALUE_SCREEN);
            Log.d(TAG, KEY_TYPE_EVENT + "--> " + VALUE_SCREEN);

            // Example: VALUE_DEFAULT_HOME_LOGGED_IN, "Home::::Home_logged in", is sent as
            // "Home::::Home_loggedin". Placeholder tokens are not replaced here.
            appVars.put(KEY_EVENT_BIZ_NAME_EN,UtilsZentaTix.deleteAllSpaces(default_name_event));
            Log.d(TAG, KEY_EVENT_BIZ_NAME_EN + "--> " + UtilsZentaTix.deleteAllSpaces(default_name_event));

            appVars.put(KEY_EVENT_BIZ_NAME_LOCAL,UtilsZentaTix.deleteAllSpaces(translation_name_event));
            Log.d(TAG, KEY_EVENT_BIZ_NAME_LOCAL + "--> " + UtilsZentaTix.deleteAllSpaces(translation_name_event));

            appVars.put(KEY_EVENT_TECH_NAME,UtilsZentaTix.deleteAllSpaces(event_tech_name));
            Log.d(TAG, KEY_EVENT_TECH_NAME + "--> " + UtilsZentaTix.deleteAllSpaces(event_tech_name));

            if (isUserLogged) {
                appVars.put(KEY_LOGGED,"1");
                Log.d(TAG, KEY_LOGGED + "--> 1");
                // LoginManager.getUserId() is called again for the log line below, so it runs
                // twice per event.
                appVars.put(KEY_USER_ID, LoginManager.getUserId());
                Log.d(TAG, KEY_USER_ID + "--> " + LoginManager.getUserId());

            } else {
                appVars.put(KEY_LOGGED,"0");
                Log.d(TAG, KEY_LOGGED + "--> 0");
            }

            // Example: optin 1 puts #optin# as "1". Any value other than 0 or 1 matches neither
            // branch, so the key is left out rather than given a default.
            if(optin == 0){
                appVars.put(KEY_OPTIN, "0");
                Log.d(TAG, KEY_OPTIN + "--> 0");
            } else if(optin == 1){
                appVars.put(KEY_OPTIN, "1");
                Log.d(TAG, KEY_OPTIN + "--> 1");
            }
            // Hands the filled vars to the library. Whether and when anything is sent from there
            // is up to TC.
            TC.execute(appVars);
        }

    }

    /**
     * Sends a screen-type event like clickEvent, with no #optin#, plus six profile fields. The
     * profile values are put exactly as given, without deleteAllSpaces, so a kms value of "1 250"
     * would be sent with its space.
     */
    public void clickProfileEvent(String default_name_event, String translation_name_event,
                                  String event_tech_name, String friends, String points_collected,
                                  String points_needed, String number_trips, String kms, String badges) {



        // Same gate as clickEvent, so nothing is sent until initZentatix has built TC.
        if (TC != null && string_TC_SITE_ID != null && !string_TC_SITE_ID.equals("")) {
            Log.d(TAG, "****************** clickProfileEvent ******************");
            boolean isUserLogged = LoginManager.isUserLogged();

            TCAppVars appVars = new TCAppVars();
            appVars.put(KEY_WORK_ENVIRONMENT,environment);
            Log.d(TAG, KEY_WORK_ENVIRONMENT + "--> " + environment );

            appVars.put(KEY_COUNTRY,country);
            Log.d(TAG, KEY_COUNTRY+ "--> " + country);

            appVars.put(KEY_LANGUAGE,language);
            Log.d(TAG, KEY_LANGUAGE + "--> " + language);

            appVars.put(KEY_TYPE_EVENT,VALUE_SCREEN);
            Log.d(TAG, KEY_TYPE_EVENT + "--> " + VALUE_SCREEN);

            appVars.put(KEY_EVENT_BIZ_NAME_EN,UtilsZentaTix.deleteAllSpaces(default_name_event));
            Log.d(TAG, KEY_EVENT_BIZ_NAME_EN + "--> " + UtilsZentaTix.deleteAllSpaces(default_name_event));

            appVars.put(KEY_EVENT_BIZ_NAME_LOCAL,UtilsZentaTix.deleteAllSpaces(translation_name_event));
            Log.d(TAG, KEY_EVENT_BIZ_NAME_LOCAL + "--> " + UtilsZentaTix.deleteAllSpaces(translation_name_event));

            appVars.put(KEY_EVENT_TECH_NAME,UtilsZentaTix.deleteAllSpaces(event_tech_name));
            Log.d(TAG, KEY_EVENT_TECH_NAME + "--> " + UtilsZentaTix.deleteAllSpaces(event_tech_name));

            if (isUserLogged) {
                appVars.put(KEY_LOGGED,"1");
                Log.d(TAG, KEY_LOGGED + "--> 1");
                appVars.put(KEY_USER_ID, LoginManager.getUserId());
                Log.d(TAG, KEY_USER_ID + "--> " + LoginManager.getUserId());
            } else {
                appVars.put(KEY_LOGGED, "0");
                Log.d(TAG, KEY_LOGGED + "--> 0");
            }

            // Values arrive as strings, so callers convert numeric profile data themselves, and a
            // null argument is handed to TCAppVars.put unchanged.
            appVars.put(KEY_FRIENDS, friends);
            Log.d(TAG, KEY_FRIENDS + "--> " + friends);
            appVars.put(KEY_POINTS_COLLECTED, points_collected);
            Log.d(TAG, KEY_POINTS_COLLECTED + "--> " + points_collected);
            appVars.put(KEY_POINTS_NEEDED, points_needed);
            Log.d(TAG, KEY_POINTS_NEEDED + "--> " + points_needed);
            appVars.put(KEY_NUMBER_TRIPS, number_trips);
            Log.d(TAG, KEY_NUMBER_TRIPS + "--> " + number_trips);
            appVars.put(KEY_KM, kms);
            Log.d(TAG, KEY_KM + "--> " + kms);
            appVars.put(KEY_BADGES, badges);
            Log.d(TAG, KEY_BADGES + "--> " + badges);


            TC.execute(appVars);
        }

    }

    /**
     * Sends a click-type event: #type_event# is click, and #Click_type# is the caller's
     * click_type, such as CLICK_NAVIGATION, CLICK_ACTION or CLICK_EXIT. It takes no optin and no
     * profile fields. Login state and the three names are handled as in clickEvent.
     */
    public void executeEvent(String click_type, String default_name_event, String translation_name_event,
                             String event_tech_name) {


        if (TC != null && string_TC_SITE_ID != null && !string_TC_SITE_ID.equals("")) {
            Log.d(TAG, "****************** executeEvent ******************");

            // Read once, before any vars are filled, as in the other two tag methods.
            boolean isUserLogged = LoginManager.isUserLogged();

            TCAppVars appVars = new TCAppVars();
            appVars.put(KEY_WORK_ENVIRONMENT,environment);
            Log.d(TAG, KEY_WORK_ENVIRONMENT + "--> " + environment );

            appVars.put(KEY_COUNTRY,country);
            Log.d(TAG, KEY_COUNTRY+ "--> " + country);

            appVars.put(KEY_LANGUAGE,language);
            Log.d(TAG, KEY_LANGUAGE + "--> " + language);

            appVars.put(KEY_TYPE_EVENT,VALUE_CLICK);
            Log.d(TAG, KEY_TYPE_EVENT + "--> " + VALUE_CLICK);

            // click_type is not passed through deleteAllSpaces, unlike the three names below, so
            // any spaces in it are sent as they are.
            appVars.put(KEY_CLICK_TYPE,click_type);
            Log.d(TAG, KEY_CLICK_TYPE + "--> " + click_type);

            appVars.put(KEY_EVENT_BIZ_NAME_EN,UtilsZentaTix.deleteAllSpaces(default_name_event));
            Log.d(TAG, KEY_EVENT_BIZ_NAME_EN + "--> " + UtilsZentaTix.deleteAllSpaces(default_name_event));

            appVars.put(KEY_EVENT_BIZ_NAME_LOCAL,UtilsZentaTix.deleteAllSpaces(translation_name_event));
            Log.d(TAG, KEY_EVENT_BIZ_NAME_LOCAL + "--> " + UtilsZentaTix.deleteAllSpaces(translation_name_event));

            appVars.put(KEY_EVENT_TECH_NAME,UtilsZentaTix.deleteAllSpaces(event_tech_name));
            Log.d(TAG, KEY_EVENT_TECH_NAME + "--> " + UtilsZentaTix.deleteAllSpaces(event_tech_name));

            if (isUserLogged) {
                appVars.put(KEY_LOGGED,"1");
                Log.d(TAG, KEY_LOGGED + "--> 1");
                appVars.put(KEY_USER_ID, LoginManager.getUserId());
                Log.d(TAG, KEY_USER_ID + "--> " + LoginManager.getUserId());

            } else {
                appVars.put(KEY_LOGGED,"0");
                Log.d(TAG, KEY_LOGGED + "--> 0");
            }

            TC.execute(appVars);
        }


    }


}
