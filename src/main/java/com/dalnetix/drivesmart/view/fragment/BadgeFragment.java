/*
 * Shows the detail screen for one badge: its large image, name, description and, when the user has
 * a record with an unlock date, a formatted "unlocked on" line. setBadge stores the badge and
 * onCreateView takes it back from recoverObject, then looks up the user's badge record in
 * Persistence. Opening the screen and tapping share each send a tracking event whose labels
 * contain the badge name. Share adds a ShareFragment for the badge.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsDate;

public class BadgeFragment extends SlideMenuFragment implements View.OnClickListener {

	private static final String TAG = BadgeFragment.class.getSimpleName();
	
	private Badge badge;
	private UserBadge userBadge;
	
	private ImageView iconBadge;
	private TextView txtName;
	private TextView txtDescription;
	private TextView txtUnlocked;
	private ImageDownloader imageDownloader;
	
	
	/**
	 * Keeps the badge in the field and also hands it to saveObject. onCreateView reassigns the
	 * field from recoverObject, so this must run before the view is built.
	 */
	public void setBadge(Badge badge) {
		this.badge = badge;
		saveObject(badge);
	}
	
	
	/**
	 * userBadge can be null when the user has no record for this badge. In that case, or when the
	 * record has no unlock date, unlocked stays null and txtUnlocked is given null text, which
	 * shows nothing.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AdTracker.trackEvent("account_badge_detail", "detailed description of a badge");
		badge = (Badge) recoverObject(savedInstanceState);
		userBadge = Persistence.getUserBadge(badge.getId());
		getActivity().setTitle(badge.getName());
		View gv = inflater.inflate(R.layout.fragment_badge, null);
		iconBadge = (ImageView) gv.findViewById(R.id.iconBadge);
		txtName = (TextView) gv.findViewById(R.id.txtName);
		txtDescription = (TextView) gv.findViewById(R.id.txtDescription);
		txtUnlocked = (TextView) gv.findViewById(R.id.txtUnlocked);
		
		gv.findViewById(R.id.btnShare).setOnClickListener(this);
		
		imageDownloader = new ImageDownloader();
		String unlocked = null;
		if (userBadge != null && userBadge.getUnlocked() != null) {
			String date = UtilsDate.formatLong(userBadge.getUnlocked());
			unlocked = getString(R.string.results_badge_unlocked_on, date);
		}
		imageDownloader.download(badge.getLargeImageURL(), iconBadge);
		txtName.setText(badge.getName());
		txtDescription.setText(badge.getDescription());
		txtUnlocked.setText(unlocked);
		
		
		//TAG COMMANDER
		ZentaTixCTagManager zentaTix = ZentaTixCTagManager.sharedTCDemoTagManager();
		// Each label is a template whose #Badge_name# placeholder is swapped for the badge name.
		// For a badge named "Eco", type becomes "Badges::::Eco_ screen".
		String type = "Badges::::#Badge_name#_ screen";
		type = type.replace("#Badge_name#", badge.getName());
		String name = "Insignias::::Pantalla_#Badge_name#";
		name = name.replace("#Badge_name#", badge.getName());
        zentaTix.clickEvent(type, name,"account_badge_detail");
		
		return gv;
		
	}
	
	@Override
	protected boolean needsLogin() {
		return true;
	}


	/**
	 * Only the share button is handled. It sends the share tracking event first, then stacks a
	 * ShareFragment over this screen with doAddFragment rather than replacing it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnShare:
				//TAG COMMANDER
				ZentaTixCTagManager zentaTix = ZentaTixCTagManager.sharedTCDemoTagManager();
				String type = "Badges::::#Badge_Name#_ screen--Share_button";
				type = type.replace("#Badge_Name#", badge.getName());
				String name = "Insignias::::Pantalla_#Badge_Name#--Boton_compartir";
				name = name.replace("#Badge_Name#", badge.getName());
	            zentaTix.executeEvent("Action", type, name,"account_badge_detail_share");
				
				ShareFragment f = new ShareFragment();
				f.setObjectToShare(badge);
				doAddFragment(f);
				break;
		
		}	
	}
	
	/**
	 * The title is set again on every resume, so returning to this screen, for example from the
	 * added share screen, shows the badge name again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(badge.getName());
	}
	
	
}
