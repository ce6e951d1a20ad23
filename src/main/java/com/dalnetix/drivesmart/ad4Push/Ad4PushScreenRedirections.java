/*
 * Turns a screen id received as text into what the app should show for it: a new fragment, a
 * side-menu item, or null. Ids 1 to 8 select main screens. Of these, registration launches an
 * activity directly, and badges need a logged-in user. Ids 600 to 629 select a driving tip by its
 * offset from 600 in the app's tip list, and also record an analytics event. The method returns
 * null for unparsable text, for ids with no case, and for any exception raised while building the
 * result.
 */
package com.dalnetix.drivesmart.ad4Push;

import android.content.Context;
import android.content.Intent;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.CreateAccountActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Tip;
import com.dalnetix.drivesmart.slidemenu.MenuItem;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.view.fragment.BadgesFragment;
import com.dalnetix.drivesmart.view.fragment.SessionFragment;
import com.dalnetix.drivesmart.view.fragment.TipFragment;

import java.util.List;

public class Ad4PushScreenRedirections {

    /**
     * Main screen ids, compared with the parsed screen text; every constant here and below is a
     * case label in one switch, so each must stay unique or the switch will not compile.
     */
    private static final int REGISTRATION_SCREEN = 1;
    private static final int START_DRIVING_SCREEN = 2;
    private static final int PROFILE_SCREEN = 3;
    private static final int HISTORIC_TRIP_SCREEN = 4;
    private static final int BADGES_SCREEN = 5;
    private static final int DRIVING_TIPS_SCREEN = 6;
    private static final int DRIVING_FRIENDS_SCREEN = 7;
    private static final int DRIVING_HELP_SCREEN = 8;

    // Consejos secundarios
    private static final int TIP_SLOWER_IS_SAFE_SCREEN = 600;
    /**
     * Tip ids run without gaps from 600 to 629. goToTipByPosition subtracts 600, so each id's
     * distance from TIP_SLOWER_IS_SAFE_SCREEN must equal that tip's index in
     * Application.getTips(); for example, 602 maps to index 2.
     */
    private static final int TIP_ROAD_SIGNS_HELP_SCREEN = 601;
    private static final int TIP_KEEP_YOUR_DISTANCE_SCREEN = 602;
    private static final int TIP_CAREFUL_BRAKING_SCREEN = 603;
    private static final int TIP_GIVE_RIGHT_SIGNALS_SCREEN = 604;
    private static final int TIP_WINTER_DRIVING_SCREEN = 605;
    private static final int TIP_MOBILE_PHONES_AND_DRIVING_SCREEN = 606;
    private static final int TIP_DRIVING_TIRED_SCREEN = 607;
    private static final int TIP_DRIVING_NIGHT_SCREEN = 608;
    private static final int TIP_ROUTINE_ADJUSTMENTS_SCREEN = 609;
    private static final int TIP_TIGHT_TURNS_SCREEN = 610;
    private static final int TIP_MAINTAIN_PRESSURE_SCREEN = 611;
    private static final int TIP_CHECK_YOUR_VIEW_SCREEN = 612;
    private static final int TIP_DRIVING_WITH_CHILDREN_SCREEN = 613;
    private static final int TIP_EMERGENCY_PHONE_NUMBER_SCREEN = 614;
    private static final int TIP_SAFETY_BELT_SCREEN = 615;
    private static final int TIP_PROTECT_THE_ENVIRONMENT_SCREEN = 616;
    private static final int TIP_TURN_OFF_THE_ENGINE_SCREEN = 617;
    private static final int TIP_CROSSINGS_SCREEN = 618;
    private static final int TIP_STAND_AT_ATTENTION_SCREEN = 619;
    private static final int TIP_CHECK_BEFORE_TRAVELLING_SCREEN = 620;
    private static final int TIP_DRIVING_UNDER_THE_RAIN_SCREEN = 621;
    private static final int TIP_DRIVING_IN_SNOW_SCREEN = 622;
    private static final int TIP_DRIVING_THROUGH_WORK_ZONE_SCREEN = 623;
    private static final int TIP_WHAT_DO_IN_CASE_OF_FAILURE_SCREEN = 624;
    private static final int TIP_PREGNANT_DRIVER_SCREEN = 625;
    private static final int TIP_DRIVING_WITH_ANIMAL_SCREEN = 626;
    private static final int TIP_DRINKING_AND_DRIVING_SCREEN = 627;
    private static final int TIP_DRUGS_AND_DRIVING_SCREEN = 628;
    private static final int TIP_MONITOR_YOUR_HEALTH_SCREEN = 629;



    /**
     * The declared type is Object because the cases return different kinds of result:
     * SessionFragment, BadgesFragment, a TipFragment typed as SlideMenuFragment, MenuItem, or
     * null.
     */
    public static Object getAd4PushFragment(Context context, String screen) {

        try {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text
            // such as "abc"; the catch below turns that into a null return.
            int a4Push_screen = Integer.parseInt(screen);

            // Matching happens on the parsed value, so "05" and "5" both reach BADGES_SCREEN.
            switch (a4Push_screen){
                case (REGISTRATION_SCREEN):
                {
                    // Registration is handled by launching the activity here rather than by
                    // returning a fragment; the break then leads to the final return of null.
                    Intent createAccountIntent = new Intent(context, CreateAccountActivity.class);
                    context.startActivity(createAccountIntent);
                    break;
                }
                case (START_DRIVING_SCREEN):
                {
                    // Starting a drive is the only main screen returned as a new fragment without
                    // any condition.
                    return new SessionFragment();
                }
                case (PROFILE_SCREEN):
                {
                    // Profile, trip history, tips, friends and help are returned as MenuItem
                    // objects, each built from a side-menu string resource and an icon drawable.
                    return new MenuItem(R.string.sidemenu_profile, R.drawable.icon_profile);
                }
                case (HISTORIC_TRIP_SCREEN):
                {
                    return new MenuItem(R.string.sidemenu_my_sessions, R.drawable.icon_sessionhistory);
                }
                case (BADGES_SCREEN):
                {
                    // With no user logged in, the break leads to the final null, so no badges
                    // screen is produced.
                    if(LoginManager.isUserLogged())
                        return new BadgesFragment();
                    break;
                }
                case (DRIVING_TIPS_SCREEN):
                {
                    return new MenuItem(R.string.sidemenu_tips, R.drawable.icon_drivingtips);
                }
                case (DRIVING_FRIENDS_SCREEN):
                {
                    return new MenuItem(R.string.sidemenu_friends, R.drawable.icon_friends);
                }
                case (DRIVING_HELP_SCREEN):
                {
                    return new MenuItem(R.string.sidemenu_help, R.drawable.icon_help);
                }

                // Consejos secundarios
                case (TIP_SLOWER_IS_SAFE_SCREEN):
                {
                    // Each tip case passes its own id unchanged; the index arithmetic happens only
                    // in goToTipByPosition.
                    return goToTipByPosition(TIP_SLOWER_IS_SAFE_SCREEN);
                }
                case (TIP_ROAD_SIGNS_HELP_SCREEN):
                {
                    return goToTipByPosition(TIP_ROAD_SIGNS_HELP_SCREEN);
                }
                case (TIP_KEEP_YOUR_DISTANCE_SCREEN):
                {
                    return goToTipByPosition(TIP_KEEP_YOUR_DISTANCE_SCREEN);
                }
                case (TIP_CAREFUL_BRAKING_SCREEN):
                {
                    return goToTipByPosition(TIP_CAREFUL_BRAKING_SCREEN);
                }
                case (TIP_GIVE_RIGHT_SIGNALS_SCREEN):
                {
                    return goToTipByPosition(TIP_GIVE_RIGHT_SIGNALS_SCREEN);
                }
                case (TIP_WINTER_DRIVING_SCREEN):
                {
                    return goToTipByPosition(TIP_WINTER_DRIVING_SCREEN);
                }
                case (TIP_MOBILE_PHONES_AND_DRIVING_SCREEN):
                {
                    return goToTipByPosition(TIP_MOBILE_PHONES_AND_DRIVING_SCREEN);
                }
                case (TIP_DRIVING_TIRED_SCREEN):
                {
                    return goToTipByPosition(TIP_DRIVING_TIRED_SCREEN);
                }
                case (TIP_DRIVING_NIGHT_SCREEN):
                {
                    return goToTipByPosition(TIP_DRIVING_NIGHT_SCREEN);
                }
                case (TIP_ROUTINE_ADJUSTMENTS_SCREEN):
                {
                    return goToTipByPosition(TIP_ROUTINE_ADJUSTMENTS_SCREEN);
                }
                case (TIP_TIGHT_TURNS_SCREEN):
                {
                    return goToTipByPosition(TIP_TIGHT_TURNS_SCREEN);
                }
                case (TIP_MAINTAIN_PRESSURE_SCREEN):
                {
                    return goToTipByPosition(TIP_MAINTAIN_PRESSURE_SCREEN);
                }
                case (TIP_CHECK_YOUR_VIEW_SCREEN):
                {
                    return goToTipByPosition(TIP_CHECK_YOUR_VIEW_SCREEN);
                }
                case (TIP_DRIVING_WITH_CHILDREN_SCREEN):
                {
                    return goToTipByPosition(TIP_DRIVING_WITH_CHILDREN_SCREEN);
                }
                case (TIP_EMERGENCY_PHONE_NUMBER_SCREEN):
                {
                    return goToTipByPosition(TIP_EMERGENCY_PHONE_NUMBER_SCREEN);
                }
                case (TIP_SAFETY_BELT_SCREEN):
                {
                    return goToTipByPosition(TIP_SAFETY_BELT_SCREEN);
                }
                case (TIP_PROTECT_THE_ENVIRONMENT_SCREEN):
                {
                    return goToTipByPosition(TIP_PROTECT_THE_ENVIRONMENT_SCREEN);
                }
                case (TIP_TURN_OFF_THE_ENGINE_SCREEN):
                {
                    return goToTipByPosition(TIP_TURN_OFF_THE_ENGINE_SCREEN);
                }
                case (TIP_CROSSINGS_SCREEN):
                {
                    return goToTipByPosition(TIP_CROSSINGS_SCREEN);
                }
                case (TIP_STAND_AT_ATTENTION_SCREEN):
                {
                    return goToTipByPosition(TIP_STAND_AT_ATTENTION_SCREEN);
                }
                case (TIP_CHECK_BEFORE_TRAVELLING_SCREEN):
                {
                    return goToTipByPosition(TIP_CHECK_BEFORE_TRAVELLING_SCREEN);
                }
                case (TIP_DRIVING_UNDER_THE_RAIN_SCREEN):
                {
                    return goToTipByPosition(TIP_DRIVING_UNDER_THE_RAIN_SCREEN);
                }
                case (TIP_DRIVING_IN_SNOW_SCREEN):
                {
                    return goToTipByPosition(TIP_DRIVING_IN_SNOW_SCREEN);
                }
                case (TIP_DRIVING_THROUGH_WORK_ZONE_SCREEN):
                {
                    return goToTipByPosition(TIP_DRIVING_THROUGH_WORK_ZONE_SCREEN);
                }
                case (TIP_WHAT_DO_IN_CASE_OF_FAILURE_SCREEN):
                {
                    return goToTipByPosition(TIP_WHAT_DO_IN_CASE_OF_FAILURE_SCREEN);
                }
                case (TIP_PREGNANT_DRIVER_SCREEN):
                {
                    return goToTipByPosition(TIP_PREGNANT_DRIVER_SCREEN);
                }
                case (TIP_DRIVING_WITH_ANIMAL_SCREEN):
                {
                    return goToTipByPosition(TIP_DRIVING_WITH_ANIMAL_SCREEN);
                }
                case (TIP_DRINKING_AND_DRIVING_SCREEN):
                {
                    return goToTipByPosition(TIP_DRINKING_AND_DRIVING_SCREEN);
                }
                case (TIP_DRUGS_AND_DRIVING_SCREEN):
                {
                    return goToTipByPosition(TIP_DRUGS_AND_DRIVING_SCREEN);
                }
                case (TIP_MONITOR_YOUR_HEALTH_SCREEN):
                {
                    return goToTipByPosition(TIP_MONITOR_YOUR_HEALTH_SCREEN);
                }
            }

        }catch (Exception e){
            // Any exception is only printed, including parse failures and out-of-range tip lookups
            // from goToTipByPosition; execution then continues to the null return below.
            e.printStackTrace();
        }

        // Reached after registration, after a badges request without a login, for any id without a
        // case (for example 9, 599 or 630), and after a caught exception.
        return null;
    }

    /**
     * Builds a TipFragment for the tip at index a4Push_screen minus 600. For id 629 the index is
     * 29, so the list must hold at least 30 tips; with a shorter list, List.get throws
     * IndexOutOfBoundsException and the caller's catch turns it into null.
     */
    private static SlideMenuFragment goToTipByPosition(int a4Push_screen) {
        List<Tip> mTips = Application.getTips();

        TipFragment tipsFragment = new TipFragment();

        tipsFragment.setTip(mTips.get(a4Push_screen - TIP_SLOWER_IS_SAFE_SCREEN));

        // The event label is the tip's title resource id converted to decimal text, not the
        // resolved title string.
        String name_tip= String.valueOf(mTips.get(a4Push_screen - TIP_SLOWER_IS_SAFE_SCREEN).getTitleResourceId());
        // Tracking runs only after the fragment has its tip, so a failed lookup at the line above
        // records no event.
        AdTracker.trackEvent("tips_detail", name_tip);

        return tipsFragment;
    }

}
