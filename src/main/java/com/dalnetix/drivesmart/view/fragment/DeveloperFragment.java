/*
 * Developer screen with buttons that tamper with stored login data, change the friends menu
 * notification count, and open the new-achievement dialog. `onCreateView` wires every button to
 * this fragment, and one `onClick` switch dispatches on the view id.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;

public class DeveloperFragment extends SlideMenuFragment implements View.OnClickListener {
	
	/**
	 * Static, so the count is shared by all instances and persists for the life of the process.
	 */
	private static int friendsNotifications = 0;

	private static final String TAG = DeveloperFragment.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.sidemenu_developer);
		View gv = inflater.inflate(R.layout.fragment_developer, null);
		
		gv.findViewById(R.id.btnDeleteToken).setOnClickListener(this);
		gv.findViewById(R.id.btnInvalidateToken).setOnClickListener(this);
		gv.findViewById(R.id.btnInvalidatePassword).setOnClickListener(this);
		gv.findViewById(R.id.btnAddNotification).setOnClickListener(this);
		gv.findViewById(R.id.btnRemoveNotification).setOnClickListener(this);
		gv.findViewById(R.id.btnNewBadge).setOnClickListener(this);
		
		
		return gv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInvalidateToken:
			// Overwrites the "token" key in the "WebServicesPrefs" preferences with a fixed value;
			// `commit` writes synchronously.
			Application.getContext().getSharedPreferences("WebServicesPrefs", Activity.MODE_PRIVATE).
			edit().putString("token", "00000000-0000-0000-0000-000000000000").commit();
			
			Log.w(TAG, "Token invalidated");
			break;
		case R.id.btnDeleteToken:
			// Deletes the key entirely, unlike the overwrite above.
			Application.getContext().getSharedPreferences("WebServicesPrefs", Activity.MODE_PRIVATE).
			edit().remove("token").commit();
			
			Log.w(TAG, "Token deleted");
			break;
		case R.id.btnInvalidatePassword:
			// Replaces the "loginPassword" stored in the "UserLogin" preferences.
			Application.getContext().getSharedPreferences("UserLogin", Activity.MODE_PRIVATE).
			edit().putString("loginPassword", "invalidpassword").commit();
			break;
		case R.id.btnAddNotification:
			// Pre-increment, so the first press passes 1. The remove button lowers the value by
			// one in the same way.
			setNotificationsForMenuItem(R.string.sidemenu_friends, ++friendsNotifications);
			break;
		case R.id.btnRemoveNotification:
			setNotificationsForMenuItem(R.string.sidemenu_friends, --friendsNotifications);
			break;
		case R.id.btnNewBadge:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			NewAchievementDialogFragment newBadgeDialog = new NewAchievementDialogFragment();
			// Hands the dialog every badge from `Persistence` and this fragment before showing it.
			newBadgeDialog.setParams(Persistence.getBadges(), this);
			newBadgeDialog.show(fm, "fragment_newbadgedialog");
			break;
		}
	}
}
