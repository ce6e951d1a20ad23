/*
 * Shows a contest registration form with three choices (accept, reject or remind later) and an
 * email field pre-filled from the stored profile. Accept records acceptance with ContestManager
 * only when the email passes validation; otherwise it shows a toast and stays on the form. Reject
 * records refusal with whatever email is typed, and remind later just navigates back. An optional
 * OnContestRegistrationScreen listener is told each time the view is built and when the fragment
 * is destroyed, so it must be set before the fragment is shown.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.contest.ContestManager;
import com.dalnetix.drivesmart.contest.OnContestRegistrationScreen;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

public class RegisterContestFragment extends SlideMenuFragment implements View.OnClickListener {
	
	private static final String TAG = "RegisterContestFragment";
	private OnContestRegistrationScreen screenListener;
	private EditText edit_email;
	
	public void setScreenListener(OnContestRegistrationScreen screenListener){
		this.screenListener = screenListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(screenListener != null){
			screenListener.onRegistrationScreenShowed();
		}
		
		getActivity().setTitle(R.string.contest_register_title);
		final View gv = inflater.inflate(R.layout.fragment_contest_registration, null);
		edit_email = (EditText) gv.findViewById(R.id.edit_email);
		gv.findViewById(R.id.btn_accept).setOnClickListener(this);
		gv.findViewById(R.id.btn_reject).setOnClickListener(this);
		gv.findViewById(R.id.btn_remind_later).setOnClickListener(this);
		
		// Try to get email from user profile
		UserProfile profile = Persistence.getUserProfile();
		String email = profile.getEmail();
		if(email != null && !email.isEmpty()){
			edit_email.setText(email);
		}
		
		return gv;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The sliding menu stays disabled while the form is shown, so leaving goes through the
		// three buttons.
		disableSlidingMenu();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		if(screenListener != null){
			screenListener.onRegistrationScreenDismissed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_accept:
			String email = edit_email.getText().toString();
			if(this.isEmailValidated(email)){
				ContestManager.getInstance().setContestAcceptance(true, email);
				navigateBack();
			}else{
				Toast.makeText(getActivity(), R.string.contest_popup_email_invalid, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_reject:
			ContestManager.getInstance().setContestAcceptance(false, edit_email.getText().toString());
			navigateBack();
			break;
		case R.id.btn_remind_later:
		// Remind later, and any other id, navigates back without recording a choice.
		default:
			navigateBack();
			break;
		}
	}
	
	/**
	 * Null or empty input fails before WebServicesUtil.validateEmail is reached.
	 */
	public boolean isEmailValidated(String email){
		return ((email != null && !email.isEmpty()) && WebServicesUtil.validateEmail(email));
	}
}
