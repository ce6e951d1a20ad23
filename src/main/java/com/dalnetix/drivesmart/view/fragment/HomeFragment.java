/*
 * Builds the home screen in one of two layouts, chosen by whether LoginManager reports a logged-in
 * user, and logs a tracking event for whichever is shown. The logged-in layout is filled from
 * Persistence with the profile name, level, points, points still needed for the next level and the
 * stored user image, and it also sends the user id, trip count and points to Ad4PushManager. Every
 * button goes to one onClick that switches on the view id. Start shows a consent dialog, and only
 * its agree button opens SessionFragment. Log in runs LoginManager.checkLogin, sign up opens
 * CreateAccountActivity, and the profile icon opens WallFragment.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.CreateAccountActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.tutorials.TutorialManagement;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.widget.ProfileIconView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends SlideMenuFragment implements View.OnClickListener, Constants {

	@SuppressWarnings("unused")
	private static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Assigned only in createViewLogged, so on the logged-out path these fields stay null.
	 */
	private TextView txtName, txtLevel, txtPoints, txtLevelText;
	private ProfileIconView profileIcon;

	/**
	 * Login state is read each time the view is created, so the screen shows a change in that
	 * state only once its view is rebuilt.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.home_title_bar);
		
		View res=null;
		if (LoginManager.isUserLogged()) {
			AdTracker.trackEvent("home_logged_in", "home pge - logged in");
            //ZENTATIX
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Home::::Home_logged in",
                    "Inicio::::Inicio_logado",
                    "home_logged_in");
			res=createViewLogged(inflater);
		} else {
			AdTracker.trackEvent("home_logged_out", "home pge - logged out");
            //ZENTATIX
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Home::::Home_logged out",
                    "Inicio::::Inicio_no_logado",
                    "home_logged_out");
			res=createViewNotLogged(inflater);
		}
		return res;
	}

	private View createViewLogged(LayoutInflater inflater) {
		View res=inflater.inflate(R.layout.fragment_home_logged, null);

		//Button de empezar
		res.findViewById(R.id.btnStart).setOnClickListener(this);

		//Info del usuario
		profileIcon = (ProfileIconView)res.findViewById(R.id.profileIcon);
		txtName = (TextView)res.findViewById(R.id.tv_name);
		txtLevel = (TextView)res.findViewById(R.id.tv_level);
		txtPoints = (TextView)res.findViewById(R.id.tv_points);
		txtLevelText = (TextView)res.findViewById(R.id.tv_reach_level);
		profileIcon.setOnClickListener(this);

		// Profile, points and trips all come from local persistence. Of the trip list, only its
		// size is used, and only for the push update below.
		UserProfile userProfile = Persistence.getUserProfile();
		UserPoints points = userProfile.getUserPoints();
		String nextLevel = points.getNextLevelName();
		List<Trip> listTrips = Persistence.getTripsByDate();
		
		//notificar a AD4PUSH info del usuario
		Ad4PushManager.getAd4PushManager().updateDeviceInfoHome(userProfile.getUserId() + "", listTrips.size(), (int) points.getPoints());

		//Informacion account y nivel
		txtName.setText(userProfile.getFullName());
		// The level name is upper-cased with the device's default locale rather than a fixed one.
		txtLevel.setText(UtilsLanguage.toUpperCase(points.getLevelName(), Locale.getDefault()));
		// The integer formatter adds locale grouping, so 12345 points shows as "12,345" in an
		// English locale.
		txtPoints.setText(NumberFormat.getIntegerInstance().format(points.getPoints()));
		// A next-level value of 0 or less removes the hint with GONE, so it takes no space in the
		// layout.
		if (points.getNextLevel() > 0) {
			// A failure while formatting the string resource is only printed, so view creation
			// goes on and the text keeps its layout default.
			try {
				txtLevelText.setText(getString(R.string.home_points_to_next_level,
						NumberFormat.getIntegerInstance().format(points.getNextLevel()), nextLevel));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			txtLevelText.setVisibility(View.GONE);
		}

		//Set user image
		Bitmap userImage = FileUtil.getUserImageBitmap();
		// Without a stored image, the icon keeps whatever the view shows by default.
		if (userImage != null) {
			profileIcon.setSourceBitmap(userImage);
		}
		return res;
	}

	private View createViewNotLogged(LayoutInflater inflater) {
		View res=inflater.inflate(R.layout.fragment_home_not_logged, null);

		//Button de empezar
		res.findViewById(R.id.btnStart).setOnClickListener(this);

		//Buttons de login/signup
		res.findViewById(R.id.btnSignUp).setOnClickListener(this);
		res.findViewById(R.id.btnLogIn).setOnClickListener(this);
		
		return res;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The home screen is locked to portrait each time its activity is created.
		forceOrientation(SlideMenuActivity.OrientationTypes.ORIENTATION_PORTRAIT);
		enableLogo();

		//Show tutorial
		TutorialManagement.getInstance(getActivity()).launchTutotialIfNecessary();
	}

	/**
	 * Ids from both layouts share this one listener; each layout supplies only its own buttons,
	 * and both supply btnStart.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		//Boton de empezar/Iniciar sesion
		case R.id.btnStart:
			AdTracker.trackEvent("home_btn_newsession", "new session");
			
			//ZENTATIX
            if (LoginManager.isUserLogged()) {
                ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                        "Home::::--Start_driving_button",
                        "Inicio::::--Boton_iniciar_conduccion",
                        "home_logged_in_btn_newsession");

            } else {
                ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                        "Home::::--Start_driving_button",
                        "Inicio::::--Boton_iniciar_conduccion",
                        "home_loged_out_btn_newsession");
            }
			
			
			// The session is not started here; only the agree button of the dialog switches to
			// SessionFragment.
			showDisclaimer();
			break;
			//Boton de login
		case R.id.btnLogIn:
			AdTracker.trackEvent("home_btn_login", "login button tapped in home page");
			login();
			break;
			//Boton de signup
		case R.id.btnSignUp:
			AdTracker.trackEvent("home_btn_signup", "sign-up button tapped in home page");
			startActivity(new Intent(getActivity(), CreateAccountActivity.class));
			break;
			//Abrir wall
		case R.id.profileIcon:
			switchFragment(new WallFragment());
			break;
		}
	}

	//Login opens splash to login or registration
	private void login() {

		// Only the onLogged callback is handled. When it fires, switchToHome is called, and no
		// other outcome of checkLogin is handled here.
		LoginManager.checkLogin(new LoginManager.LoginCallback() {

			public void onLogged() {

				switchToHome();
			}
		});
	}

	//Show tracking disclaimer
	private void showDisclaimer() {

		// If the fragment is not attached, getActivity gives no context for the builder, so
		// nothing is shown and no event is logged.
		if (isAdded()) {
            
            //TAG COMMANDER
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Axa_Drive::::Agreement_pop-up",
                    "Axa_Drive::::Pop-up_conformidad",
                    "agreement_popup");
            
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.home_alert_new_session_title)
			.setMessage(R.string.new_session_alert_message)
			.setNegativeButton(R.string.new_session_disagree, new DialogInterface.OnClickListener() {
        		// Disagreeing only logs the event; the dialog closes on its own and no session
        		// starts.
        		public void onClick(DialogInterface dialog, int which) {
        			
    				//ZENTATIX
    				ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                            "Axa_Drive::::Agreement_pop-up--Dont_agree_button",
                            "Axa_Drive::::Pop-up_conformidad--Boton_no_acepto",
                            "drive_dont_agree_button");
		
        		        }
            })
			.setPositiveButton(R.string.new_session_agree, new DialogInterface.OnClickListener() {

				// Agreeing logs the event and then replaces this screen with a new
				// SessionFragment.
				public void onClick(DialogInterface dialog, int whichButton) {

					//TAGGCOMMANDER
					ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                            "Axa_Drive::::Agreement_pop-up--Agree_button",
                            "Axa_Drive::::Pop-up_conformidad--Boton_acepto",
                            "drive_agree_button");

					//Start new session
					switchFragment(new SessionFragment());
		
				}
			}).show();
		}
	}
}
