/*
 * Builds the settings screen and handles everything the user can change on it: language, country,
 * units, tutorials, legal pages, rating, sharing, account deletion, automatic start and stop of
 * the driving service, and the three community privacy lists. onCreateView wires every row to this
 * fragment's onClick and sets each control's first state from login status, resource flags and
 * stored service preferences. Community rows and account deletion go through WebServices with this
 * fragment as the callback, and onWebServiceResponse routes the results. Community results either
 * open a new multi-select dialog or refresh the one already open. The dialog and item list for
 * that are kept in two fields that the dialog's listeners also use.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.SettingsCommunity;
import com.dalnetix.drivesmart.model.SettingsItem;
import com.dalnetix.drivesmart.persistence.DrivingServicePreferences;
import com.dalnetix.drivesmart.recorder.DrivingService;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.termsConditions.TermsConditionsManager;
import com.dalnetix.drivesmart.tutorials.TutorialActivity;
import com.dalnetix.drivesmart.tutorials.TutorialType;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;
import com.dalnetix.drivesmart.util.UtilsApplication;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsNotification;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance plays three roles: it is the click listener for every settings row, the callback
 * for community-settings and delete-account requests, and, as a SlideMenuFragment, the source of
 * switchFragment and switchToHome navigation.
 */
public class SettingsFragment extends SlideMenuFragment implements Constants, View.OnClickListener, WebServiceRequest.WebServicesCallback {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    private TextView txtLanguage;
    private TextView txtCountry;
    private TextView txtUnits;
    private TextView txtVersionName;
    /**
     * Both lists hold string resource ids in the same order as UtilsLanguage's code arrays, so a
     * dialog position indexes both. countries is filled only in multi-country builds.
     */
    private List<Integer> languages;
    private List<Integer> countries;
    private LinearLayout ll_community;
    /**
     * Assigned only when the is_start_automatically_started flag is on; startService also reads it
     * to uncheck the box when location is off.
     */
    private CheckBox automatic_start;


    /**
     * These values are sent as the request type to getCommunitySettings and are switched on again
     * from the parsed response in onWebServiceResponse, so both sides must use the same numbering.
     */
    private static final int SETTINGS_CONFIDENTIALITY = 0;
    private static final int SETTINGS_SHARINGS = 1;
    private static final int SETTINGS_NOTIFICATIONS = 2;

    /**
     * items keeps the open community dialog's entries in display order, so a clicked position maps
     * to an item id. dialog is non-null only while a community dialog is shown, and its
     * onDismissDialog clears it. The other dialog methods declare a local named dialog that hides
     * this field.
     */
    private ArrayList<SettingsItem> items;
    private SelectionDialogFragment dialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(R.string.settings_title_bar);

        AdTracker.trackEvent("settings", "display settings page");

        // ZENTATIX
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::::Settings_list","Ajustes::::Lista_ajustes","settings");

        // Inflated without a parent; the fragment framework attaches the returned view.
        View gv = inflater.inflate(R.layout.fragment_settings, null);

        txtLanguage = (TextView) gv.findViewById(R.id.txtLanguage);
        txtUnits = (TextView) gv.findViewById(R.id.txtUnits);
        txtVersionName = (TextView) gv.findViewById(R.id.version_name);
        TextView txt_auto_start = (TextView) gv.findViewById(R.id.txt_auto_start);
        TextView txt_auto_stop = (TextView) gv.findViewById(R.id.txt_auto_stop);


        gv.findViewById(R.id.buttonUnits).setOnClickListener(this);
        gv.findViewById(R.id.buttonLanguage).setOnClickListener(this);
        gv.findViewById(R.id.buttonTutorial).setOnClickListener(this);
        gv.findViewById(R.id.buttonPrivacy).setOnClickListener(this);
        gv.findViewById(R.id.buttonTerms).setOnClickListener(this);
        gv.findViewById(R.id.btnRate).setOnClickListener(this);
        gv.findViewById(R.id.btnShareApp).setOnClickListener(this);
        // The delete button is wired only for a logged-in user with a non-empty id and is hidden
        // otherwise, so deleteUser is never reached anonymously from this screen.
        if (LoginManager.isUserLogged() && LoginManager.getUserId() != null && !LoginManager.getUserId().equals("")) {
            gv.findViewById(R.id.btnDeleteUser).setOnClickListener(this);
        } else {
            gv.findViewById(R.id.btnDeleteUser).setVisibility(View.GONE);
        }

        ll_community = (LinearLayout) gv.findViewById(R.id.ll_community);
        // The community rows start with the layout's default visibility and are shown only for
        // logged-in users; their click listeners are attached either way.
        if (LoginManager.isUserLogged()) {
            ll_community.setVisibility(View.VISIBLE);
        }
        gv.findViewById(R.id.buttonConfidentiality).setOnClickListener(this);
        gv.findViewById(R.id.buttonTypeSharings).setOnClickListener(this);
        gv.findViewById(R.id.buttonNotifications).setOnClickListener(this);

        /*
        * Only show the checkbox to choose whether the DrivingService starts automatically if is_start_automatically_started is true
         */
        if (getActivity().getResources().getBoolean(R.bool.is_start_automatically_started)) {
            // Looked up only inside this branch; when the flag is off the whole row is hidden and
            // the field stays null.
            automatic_start = (CheckBox) gv.findViewById(R.id.checkStartService);
            // The box mirrors the stored preference before any listener is attached, so this first
            // setChecked does not start or stop the service.
            if (DrivingServicePreferences.getInstance(getActivity()).mustServiceStart()) {
                automatic_start.setChecked(true);

            } else {
                automatic_start.setChecked(false);
            }

            // For logged-out users the box is disabled, greyed out and shown unchecked. It has no
            // change listener, so the stored preference is left as it is, and tapping the row only
            // shows the needs-login alert.
            if (!LoginManager.isUserLogged()) {
                automatic_start.setEnabled(false);
                txt_auto_start.setTextColor(getActivity().getResources().getColor(R.color.border_questionnaires));
                automatic_start.setChecked(false);
                gv.findViewById(R.id.table_start_automatically).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilsNotification.showAlertError(getActivity(), R.string.settings_needs_to_be_logged, R.string.general_ok);
                    }
                });
            } else {
                automatic_start.setEnabled(true);
                txt_auto_start.setTextColor(getActivity().getResources().getColor(R.color.blue));
                // Checking calls startService and unchecking calls stopService; both persist the
                // new preference themselves.
                automatic_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d("stop_service", "ON CHECKED CHANGED --> " + isChecked);
                        if (isChecked) {
                            if (!LoginManager.isUserLogged()) {
                                UtilsNotification.showAlertError(getActivity(), R.string.settings_needs_to_be_logged, R.string.general_ok);
                            }
                            startService();
                        } else {
                            stopService();
                        }
                    }
                });
            }
        } else {
            gv.findViewById(R.id.table_start_automatically).setVisibility(View.GONE);
        }
        final CheckBox automatic_stop = (CheckBox) gv.findViewById(R.id.checkStopService);
        // The stop box also takes its state from the stored preference before its listener is
        // attached.
        automatic_stop.setChecked(DrivingServicePreferences.getInstance(getActivity()).mustServiceStop());
        // Same treatment as the start box when logged out: disabled, unchecked, greyed out, with
        // the row tap showing the needs-login alert.
        if (!LoginManager.isUserLogged()) {
            automatic_stop.setEnabled(false);
            automatic_stop.setChecked(false);
            txt_auto_stop.setTextColor(getActivity().getResources().getColor(R.color.border_questionnaires));
            gv.findViewById(R.id.table_stop_automatically).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilsNotification.showAlertError(getActivity(), R.string.settings_needs_to_be_logged, R.string.general_ok);
                }
            });
        } else {
            automatic_stop.setEnabled(true);
            txt_auto_stop.setTextColor(getActivity().getResources().getColor(R.color.blue));
            automatic_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The login check is repeated at toggle time; when logged in the choice goes
                    // straight to the stored preference, otherwise the box is set back to its
                    // previous state.
                    if (LoginManager.isUserLogged()) {
                        DrivingServicePreferences.getInstance(getActivity()).setStopService(isChecked);
                    } else {
                        UtilsNotification.showAlertError(getActivity(), R.string.settings_needs_to_be_logged, R.string.general_ok);
                        automatic_stop.setChecked(!isChecked);
                    }
                }
            });
        }

        // The rating row and button are hidden when the feedback flag is on and otherwise left as
        // the layout declares them.
        if (getResources().getBoolean(R.bool.is_provide_feedback_active)) {
            gv.findViewById(R.id.txt_app_rating).setVisibility(View.GONE);
            gv.findViewById(R.id.btnRate).setVisibility(View.GONE);
        }

        languages = UtilsLanguage.getLanguagesIds();
        // The current language index must be a valid position in the ids list; the label shown is
        // the string resource at that position.
        int index = UtilsLanguage.getCurrentLanguageIndex();
        txtLanguage.setText(languages.get(index));
        // The country row is wired and shown only in multi-country builds, and countries and
        // txtCountry are filled only here, so openCountryDialog depends on this branch having run.
        if (UtilsLanguage.isMultiCountry()) {
            gv.findViewById(R.id.buttonCountry).setOnClickListener(this);
            txtCountry = (TextView) gv.findViewById(R.id.txtCountry);
            countries = UtilsLanguage.getCountriesIds();
            int indexCountry = UtilsLanguage.getCurrentCountryIndex();
            txtCountry.setText(countries.get(indexCountry));
            gv.findViewById(R.id.buttonCountry).setVisibility(View.VISIBLE);
        }

        txtVersionName.setText(UtilsApplication.getAppVersion(getActivity()));

        return gv;
    }

    /**
     * Start the service if is the automatic start --> DrivingService startService
     */
    private void startService() {
        // Location services must be on before the service is enabled. When they are on, the
        // preference is saved as true first, the activity starts the service, and a notification
        // is requested only if the activity already holds a service instance.
        if (UtilsAlgorithm.checkLocationServicesEnabled()) {
            Log.d("start_automatically", "start Automatically now Activated --> Activate Service");
            DrivingServicePreferences.getInstance(getActivity()).setStartService(true);
            ((MainActivity) getActivity()).startDrivingService(true);
            DrivingService drivingService = ((MainActivity) getActivity()).getDrivingService();
            if (drivingService != null) {
                drivingService.generateNotification();
            }
        } else {
            // Shows the location-settings prompt and unchecks the box. Because the change listener
            // is attached, unchecking also runs stopService before the preference is written as
            // false again here.
            enableGPS();
            automatic_start.setChecked(false);
            DrivingServicePreferences.getInstance(getActivity()).setStartService(false);
        }
    }

    /**
     * Stop the service if has started automatically --> DrivingService stopService
     */
    private void stopService() {
        Log.d("start_automatically", "DESACTIVATE SERVICE");
        // The preference is cleared before the service is touched, so it reads false even when no
        // service instance exists.
        DrivingService service = ((MainActivity) getActivity()).getDrivingService();
        DrivingServicePreferences.getInstance(getActivity()).setStartService(false);
        if (service != null) {
            Log.d("stop_service", "SERVICE IS NOT NULL");
            // A logged-in user's running service is told to stop driving; otherwise the service is
            // deleted using the application context. Either way, the activity is then told to run
            // startDrivingService(false).
            if (LoginManager.isUserLogged()) {
                service.stopDriving(true);
            } else {
                service.deleteService(Application.getContext());
            }
        }
        ((MainActivity) getActivity()).startDrivingService(false);
    }

    private void enableGPS() {
        // The guard skips the dialog when the fragment is no longer attached, since getActivity
        // would then return null. The activity is captured once so the button handler still uses
        // it later.
        if (isAdded()) {
            final Activity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.new_session_enable_gps_title)
                    .setMessage(R.string.new_session_enable_gps_message)
                    .setPositiveButton(R.string.new_session_enable_gps_settings,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // Opens the system location source settings screen through its
                                    // intent action string; the cancel button does nothing beyond
                                    // closing the dialog.
                                    Intent myIntent = new Intent(
                                            "android.settings.LOCATION_SOURCE_SETTINGS");
                                    activity.startActivity(myIntent);

                                }
                            })
                    .setNegativeButton(R.string.general_cancel_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                }
                            });

            AlertDialog d = builder.create();
            // Touching outside does not close the prompt, so the user has to choose either the
            // settings button or cancel.
            d.setCanceledOnTouchOutside(false);
            d.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each row is matched by view id. Rows that open screens log an analytics event first, and
        // the three community rows share one pattern: show a connecting dialog, then request that
        // list's settings.
        if (v.getId() == R.id.buttonUnits) {
            openUnitsDialog();
        } else if (v.getId() == R.id.buttonLanguage) {
            AdTracker.trackEvent("settings_lang", "open language settings");
            openLanguageDialog();
        } else if (v.getId() == R.id.buttonCountry) {
            AdTracker.trackEvent("settings_country", "open country settings");
            openCountryDialog();
        } else if (v.getId() == R.id.buttonTutorial) {
            AdTracker.trackEvent("settings_tutorial", "display tutorial page from settings");
            openTutorialsDialog();
        } else if (v.getId() == R.id.buttonPrivacy) {
            AdTracker.trackEvent("settings_privacy", "open privacy page");

            // ZENTATIX
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::::Data_protection","Ajustes::::Privacidad","Legals_detail_dataprivacy");

            HtmlFragment f = new HtmlFragment();
            // The legal page is opened in an HtmlFragment, configured with a title resource and
            // two page keys.
            f.setUrlParams(R.string.settings_privacy, "dataprivacy", "DataPrivacy");
            switchFragment(f);
        } else if (v.getId() == R.id.buttonTerms) {
            AdTracker.trackEvent("settings_terms", "open terms and conditions");

            // ZENTATIX
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::::Terms","Ajustes::::Terminos","Legals_detail_termsandconditions");


            HtmlFragment f = new HtmlFragment();
            f.setUrlParams(R.string.settings_terms, "termsandconditions", "TermsAndConditions");
            switchFragment(f);
        } else if (v.getId() == R.id.btnRate) {
            // ZENTATIX
            ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation","Settings::::--Rate_the_app_link","Ajustes::::--Link_calificar_app","settings_rate_app");

            // Opens the store listing through a market: URI built from this app's package name.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } else if (v.getId() == R.id.btnShareApp) {
            switchFragment(new ShareFragment());

        } else if (v.getId() == R.id.buttonConfidentiality) {
            // The connecting dialog stays up until onWebServiceResponse hides it, whether or not
            // the request succeeded.
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getCommunitySettings(SETTINGS_CONFIDENTIALITY, this);
        } else if (v.getId() == R.id.buttonTypeSharings) {
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getCommunitySettings(SETTINGS_SHARINGS, this);
        } else if (v.getId() == R.id.buttonNotifications) {
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getCommunitySettings(SETTINGS_NOTIFICATIONS, this);
        } else if (v.getId() == R.id.btnDeleteUser) {
            // Deletion asks for confirmation first; the request itself is sent from the dialog's
            // yes button.
            deleteUser();
        }
    }

    private void deleteUser() {
        new AlertDialog.Builder(getActivity()).setTitle(
                R.string.delete_user_confirmation_message)
                .setNegativeButton(R.string.general_no_uppercase,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.general_yes_uppercase,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The user id is read again when yes is pressed. An empty or null
                                // id shows an error toast and closes the dialog; otherwise the
                                // delete request goes out with this fragment as its callback.
                                String userId = LoginManager.getUserId();
                                if (userId != null && !userId.equals("")) {
                                    WebServices.deleteUserAccount(userId, SettingsFragment.this);
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_delete_user), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        }).show();
    }

    /**
     * @category ChangeLanguage
     */
    private void openLanguageDialog() {
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Settings::::Language","Ajustes::::Idioma","settings_lang");

        // This local dialog hides the field of the same name, so the listener below dismisses this
        // language dialog and never touches the community dialog.
        SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setItemPositions(languages);
        dialog.setSelected(UtilsLanguage.getCurrentLanguageIndex());
        dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

            @Override
            public void onSelectionDialogResult(int position, boolean isChecked) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The label is updated right away, before the language change is confirmed.
                // position indexes both languages and getLanguagesCodes, so the two must be in the
                // same order.
                txtLanguage.setText(languages.get(position));

                // A modal progress dialog that cannot be cancelled covers the screen until the
                // change callback dismisses it.
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                progress.show();

                String langCode = UtilsLanguage.getLanguagesCodes()[position];

                UtilsLanguage.ChangeLanguageCallback callback = new UtilsLanguage.ChangeLanguageCallback() {

                    @Override
                    public void callback(boolean changed) {
                        // The progress dialog is dismissed whatever the outcome. The restart alert
                        // appears only when the language actually changed, and pressing OK returns
                        // home and reloads data and terms for the new language.
                        progress.dismiss();
                        if (changed) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.language_select_app_exit_title)
                                    .setMessage(null)
                                    .setPositiveButton(R.string.general_ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switchToHome();
                                                    WebServices.getAxaApps((MainActivity) getActivity());
                                                    TermsConditionsManager.getTermsAndConditionsInstance().loadTermsAndPrivacy();
                                                }
                                            }).show();
                        }
                    }
                };

                // The callback may run later, so the progress dialog and alert rely on getActivity
                // still being valid at that time.
                UtilsLanguage.setUserLanguage(langCode, getActivity(), callback);
            }

            @Override
            public void onDismissDialog() {
            }
        });
        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_languagedialog");
    }

    private void openTutorialsDialog() {
        // A resource flag decides between the tutorial list dialog and launching the main tutorial
        // activity directly.
        if (Application.getContext().getResources().getBoolean(R.bool.show_historic_tutorials)) {
            TutorialDialogFragment dialog = new TutorialDialogFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            dialog.show(fm, "fragment_tutorialdialog");
        } else {
            Intent intent = new Intent(getActivity(), TutorialActivity.class);
            intent.putExtra("isMainTutorial", TutorialType.main);
            getActivity().startActivity(intent);
        }
    }

    private void openCountryDialog() {
        SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setItemPositions(countries);
        // The country dialog cannot be cancelled, so the user must pick an entry to leave it.
        dialog.setCancelable(false);
        dialog.setSelected(UtilsLanguage.getCurrentCountryIndex());
        dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {
            @Override
            public void onSelectionDialogResult(int position, boolean isChecked) {
                dialog.dismiss();
                txtCountry.setText(countries.get(position));

                // The restart alert is shown before the country is saved; the country is saved
                // here, and pressing OK later only navigates home.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.country_select_app_exit_title)
                        .setMessage(null)
                        .setPositiveButton(R.string.general_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switchToHome();
                                    }
                                }).show();

                // position indexes getCountriesCodes in the same order as countries; for example,
                // position 2 shows the label at countries index 2 and saves the code at index 2.
                String counCode = UtilsLanguage.getCountriesCodes()[position];
                setCountry(counCode);

            }

            @Override
            public void onDismissDialog() {
            }
        });
        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_countrydialog");
    }

    /**
     * Set the country.
     *
     * @param counCode The country
     */
    private void setCountry(String counCode) {
        UtilsLanguage.setCountry(counCode);
    }

    private void openUnitsDialog() {
        // The list has a single kilometre entry with position 0 preselected, so a selection can
        // only ever set the label to that entry.
        final List<Integer> units = new ArrayList<Integer>();
        units.add(R.string.settings_kilometers);
        SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setItemPositions(units);
        dialog.setSelected(0);
        dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {

            @Override
            public void onSelectionDialogResult(int position, boolean isChecked) {
                txtUnits.setText(units.get(position));
                dialog.dismiss();
            }


            @Override
            public void onDismissDialog() {
            }
        });
        FragmentManager fm = getActivity().getSupportFragmentManager();
        dialog.show(fm, "fragment_languagedialog");
    }

    private void openCommunityDialog(String[] itemsArray, final SettingsCommunity settings, String title) {
        try {
            List<Integer> selectedPositions = new ArrayList<>();
            // With no community dialog open, a new one is built. When a response arrives while one
            // is open, for example after a set call, only its checked positions are refreshed.
            if (dialog == null) {
                List<Integer> itemPositions = new ArrayList<>();
                items = new ArrayList<>();
                for (int i = 0; i < itemsArray.length; i++) {
                    // Each array entry is a string resource name, resolved to its resource id
                    // against this app's package; the item built from it supplies both the label
                    // shown and the id compared with the server values.
                    SettingsItem item = new SettingsItem(getActivity().getResources().getIdentifier(itemsArray[i], "string", Application.getContext().getPackageName()));
                    itemPositions.add(item.getLabel());
                    // Positions are those of the array entries. For example, if the server values
                    // hold the ids of items 0 and 2, selectedPositions becomes [0, 2].
                    if (isItemEnabled(settings, item)) {
                        selectedPositions.add(i);
                    }
                    items.add(item);
                }

                dialog = new SelectionDialogFragment();
                dialog.setTitle(title);
                dialog.setItemPositions(itemPositions);
                dialog.setItems(items);
                dialog.setCancelable(true);
                dialog.setSelected(selectedPositions);
                dialog.setListener(new SelectionDialogFragment.SelectionDialogListener() {
                    @Override
                    public void onSelectionDialogResult(int position, boolean isChecked) {
                        // Each toggle is sent right away. A checked entry sends 0 and an unchecked
                        // one sends 1, and the response comes back through onWebServiceResponse
                        // and refreshes this dialog.
                        WebServices.setCommunitySettings(settings.getType(), items.get(position).getId(), isChecked ? 0 : 1, SettingsFragment.this);
                    }

                    @Override
                    public void onDismissDialog() {
                        // Clearing the field is what lets the next get request build a fresh
                        // dialog instead of refreshing a closed one.
                        dialog = null;
                    }
                });
                FragmentManager fm = getActivity().getSupportFragmentManager();
                dialog.show(fm, "fragment_countrydialog");
            } else {
                // The existing dialog's own items are reused so positions keep matching what is
                // shown; the selection list is rebuilt from scratch with each response.
                items = (ArrayList<SettingsItem>) dialog.getItems();
                for (int i = 0; i < items.size(); i++) {
                    if (isItemEnabled(settings, items.get(i))) {
                        selectedPositions.add(i);
                    }
                }
                dialog.setSelected(selectedPositions);
                dialog.updateResults();
            }
        } catch (Exception e) {
            // Any exception while building or refreshing the dialog is caught and printed, so the
            // screen keeps whatever dialog state it already had.
            e.printStackTrace();
        }
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
        // The connecting dialog is hidden for every response, success or error and whatever the
        // request type.
        WebServicesUtil.hideConnectingDialog();

        // Any error, for any request type, only shows the default error alert; neither the dialog
        // nor the login state changes.
        if (error == WebServices.ServiceError.ServiceErrorNone) {
            if (type == WebServices.RequestType.RequestTypeGetCommunitySettings || type == WebServices.RequestType.RequestTypeSetCommunitySettings) {
                // Get and set responses are parsed the same way, and the parsed type picks the
                // option array and title.
                SettingsCommunity settings = UtilsJSON.getCommunitySettings(json);

                String[] itemsArray = null;
                String title = null;
                // A type other than the three constants leaves itemsArray and title null; building
                // a new dialog with them then throws inside openCommunityDialog, where the
                // exception is caught.
                switch (settings.getType()) {
                    case SETTINGS_CONFIDENTIALITY:
                        itemsArray = getActivity().getResources().getStringArray(R.array.settings_community_confidentiality_options);
                        title = getActivity().getResources().getString(R.string.settings_community_confidentiality_description);
                        break;
                    case SETTINGS_SHARINGS:
                        itemsArray = getActivity().getResources().getStringArray(R.array.settings_community_type_sharing_options);
                        title = getActivity().getResources().getString(R.string.settings_community_menu_type_sharings);
                        break;
                    case SETTINGS_NOTIFICATIONS:
                        itemsArray = getActivity().getResources().getStringArray(R.array.settings_community_notification_options);
                        title = getActivity().getResources().getString(R.string.settings_community_menu_notifications);
                        break;
                }
                openCommunityDialog(itemsArray, settings, title);
            } else if (type == WebServices.RequestType.RequestTypeDeleteUserAccount) {
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.confirmation_delete_user),
                        Toast.LENGTH_LONG).show();
                // After a successful deletion the user is logged out locally and sent to the home
                // screen.
                LoginManager.logOut();
                switchToHome();
            }
        } else {
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
        }
    }

    private boolean isItemEnabled(SettingsCommunity settings, SettingsItem item) {
        // Linear scan over the server values that returns true on the first id match; an empty
        // value list makes every item unchecked.
        for (int i = 0; i < settings.getValues().size(); i++) {
            if (item.getId() == settings.getValues().get(i).getId()) {
                return true;
            }
        }
        return false;
    }
}
