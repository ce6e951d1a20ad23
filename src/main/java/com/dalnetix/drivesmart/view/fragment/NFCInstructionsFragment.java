/*
 * Shows a fixed screen of NFC invite instructions. onCreateView logs a tracking event, sets the
 * title and inflates the layout. onActivityCreated, which runs once the view exists, turns off the
 * slide menu and fills in the instructions from an HTML-formatted string resource.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.AdTracker;

public class NFCInstructionsFragment extends SlideMenuFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AdTracker.trackEvent("nfc_share", "share invitation by NFC");
		
		//Set fragment's title
		getActivity().setTitle(R.string.friends_invite_nfc);

		return inflater.inflate(R.layout.fragment_nfc_instructions, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		//Disable slide menu
		disableSlidingMenu();

		//Instructions text is HTML formatted
		String text = getActivity().getResources().getString(R.string.nfc_instructions);
		// getView is usable here because onCreateView has already returned the inflated layout.
		TextView txtInstructions = (TextView)getView().findViewById(R.id.txt_instructions);
		txtInstructions.setText(Html.fromHtml(text));
	}
}
