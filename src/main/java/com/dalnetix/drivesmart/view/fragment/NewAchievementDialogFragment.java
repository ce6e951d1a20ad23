/*
 * Shows a dialog announcing either newly earned badges or new records, filled from whichever list
 * was handed in before the view is built. setParams supplies badges and setRecordParams supplies
 * records; onCreateView checks badges first, so badges win if both are set. Only the badge list is
 * written to the saved state and read back when the dialog is recreated, while records live in a
 * field alone. The first entry of either list drives the main title, text and image, and the Share
 * button hands that same first entry to a ShareFragment added through the host activity.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsRecord;

import java.util.ArrayList;

public class NewAchievementDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Selector codes for getStringFromRecords, choosing which of the two record texts to build.
	 */
	private static final int STRING_SUBTITLE = 1;
	private static final int STRING_DESCRIPTION = 2;
	
	private TextView txtTitle, txtComments, txtName, txtSub;
	private ImageView iconBadge;
	private ImageView iconBadgeLeft, iconBadgeRight;
	private TextView txtPlus, txtNameLeft, txtNameRight;
	private View badgeLeft, badgeRight;
	/**
	 * Index 0 is the headline badge; indexes 1 and 2, when present, fill the smaller left and
	 * right slots in setData.
	 */
	private ArrayList<Badge> badges;
	private ImageDownloader imageDownloader;
	private ArrayList<Record> records;

	private SlideMenuFragment fragment;
	
	/**
	 * Must be called before the dialog is shown, because onCreateView reads badges while building
	 * the view; after recreation the badges come from the saved state instead.
	 */
	public void setParams(ArrayList<Badge> badges, SlideMenuFragment fragment) {
		this.badges = badges;
		this.fragment = fragment;
	}
	
	/**
	 * Alternative to setParams; the records are only displayed when badges is null, because
	 * onCreateView checks badges first.
	 */
	public void setRecordParams(ArrayList<Record> records, SlideMenuFragment fragment) {
		this.records = records;
		this.fragment = fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before inflation so that setData sees badges restored after recreation; it does
		// nothing when setParams already supplied them.
		recoverBadges(savedInstanceState);
		
		// Removes the dialog's title bar so only the inflated layout is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		final View gv = inflater.inflate(R.layout.fragment_new_badge, null);
		
		gv.findViewById(R.id.btnContinue).setOnClickListener(this);
		gv.findViewById(R.id.btnShare).setOnClickListener(this);
		// When the boolean resource can_share_records is false the Share button is hidden, though
		// its click listener is still attached.
		if(!getActivity().getResources().getBoolean(R.bool.can_share_records)) {
			gv.findViewById(R.id.btnShare).setVisibility(View.GONE);
		}
		
		badgeLeft = gv.findViewById(R.id.badgeLeft);
		badgeRight = gv.findViewById(R.id.badgeRight);
		txtTitle = (TextView)gv.findViewById(R.id.txtTitle);
		txtComments = (TextView)gv.findViewById(R.id.txtComments);
		txtName = (TextView)gv.findViewById(R.id.txtName);
		txtSub = (TextView)gv.findViewById(R.id.txtSub);
		txtPlus = (TextView)gv.findViewById(R.id.txtPlus);
		txtNameLeft = (TextView)gv.findViewById(R.id.txtNameLeft);
		txtNameRight = (TextView)gv.findViewById(R.id.txtNameRight);
		iconBadge = (ImageView)gv.findViewById(R.id.iconBadge);
		iconBadgeLeft = (ImageView)gv.findViewById(R.id.iconBadgeLeft);
		iconBadgeRight = (ImageView)gv.findViewById(R.id.iconBadgeRight);
		imageDownloader = new ImageDownloader();

		// Badges take precedence; with neither list set, every view keeps what the layout gives
		// it.
		if(badges != null) {
			setData();
		} else if(records != null) {
			setRecordsData();
		}
		
		return gv;
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only badges are saved, so a dialog built from records comes back after recreation with
		// both lists null, and neither setData nor setRecordsData runs.
		outState.putSerializable("savedObject", badges);
	}
	
	@SuppressWarnings("unchecked")
	protected void recoverBadges(Bundle instance) {
		// Restores only when nothing came through setParams, so a freshly supplied list is not
		// overwritten; a null Bundle leaves badges null.
		if(badges == null) {
			if(instance != null) {
				badges = (ArrayList<Badge>) instance.getSerializable("savedObject");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnContinue:
			dismiss();
			break;
		case R.id.btnShare:
			// Dismissed first; the share screen is then added through the host activity, which is
			// still attached here, also when the dialog was recreated.
			dismiss();

			// Badges are checked first, as in onCreateView, and only the first entry is shared;
			// with both lists null or empty the button just dismisses the dialog.
			if(badges != null && badges.size() > 0) {
				Badge badge = badges.get(0);

				ShareFragment f = new ShareFragment();
				f.setObjectToShare(badge);
				((SlideMenuActivity) getActivity()).doAddFragment(f);

			} else if (records != null && records.size() > 0) {
				ShareFragment f = new ShareFragment();
				f.setObjectToShare(records.get(0));
				((SlideMenuActivity) getActivity()).doAddFragment(f);
			}
			break;
		}
	}

	/**
	 * Record layout: hides the badge name, the extra-badges text and both side slots, and shows
	 * the subtitle and description built from the records. It calls records.get(0) directly, so
	 * records must hold at least one entry.
	 */
	private void setRecordsData() {
		txtTitle.setText(records.get(0).getTitle());
		txtComments.setText(getStringFromRecords(STRING_SUBTITLE));
		
		txtName.setVisibility(View.GONE);
		txtPlus.setVisibility(View.GONE);
		badgeLeft.setVisibility(View.GONE);
		badgeRight.setVisibility(View.GONE);
		
		txtSub.setText(getStringFromRecords(STRING_DESCRIPTION));
		iconBadge.setImageResource(records.get(0).getRecordImage());
	}
	
	/**
	 * Badge layout by list size: one badge shows only the headline; two hide txtSub and show the
	 * left slot with the one-more text; three or more show both slots with the two-more text, and
	 * entries past index 2 are never shown.
	 */
	private void setData() {
		if(badges != null && badges.size() > 0) {
			Badge badge = badges.get(0);
			
			txtTitle.setText(badge.getPopupTitle());
			txtComments.setText(badge.getPopupComments());
			// The headline badge uses the large image URL, while the side slots below use the
			// small ones.
			imageDownloader.download(badge.getLargeImageURL(), iconBadge);
			
			txtName.setText(badge.getName());
			
			if(badges.size() > 1) {
				// This local hides the badgeLeft view field, which is why the view is reached
				// through this.badgeLeft further down.
				Badge badgeLeft = badges.get(1);
				
				txtSub.setVisibility(View.GONE);
				
				imageDownloader.download(badgeLeft.getSmallImageURL(), iconBadgeLeft);
				txtNameLeft.setText(badgeLeft.getName());
				
				if(badges.size() >= 3) {
					Badge badgeRight = badges.get(2);
					
					txtPlus.setText(getResources().getString(R.string.results_two_more_badges));
					
					imageDownloader.download(badgeRight.getSmallImageURL(), iconBadgeRight);
					txtNameRight.setText(badgeRight.getName());
				} else {
					txtPlus.setText(getResources().getString(R.string.results_one_more_badge));
					this.badgeRight.setVisibility(View.GONE);
				}
			} else {
				txtPlus.setVisibility(View.GONE);
				this.badgeLeft.setVisibility(View.GONE);
				this.badgeRight.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns an empty string when records is null or empty, or when choice matches neither
	 * constant. Acceleration, brake and turn records get a text built from the event names of up
	 * to three records; other types use the string resource id that the first record returns from
	 * getSubtitle or getText.
	 */
	private String getStringFromRecords(int choice){
		String string = "";
		
		if (records != null && records.size() > 0) {
			
			Record mainRecord = records.get(0);
			
			switch (choice) {
			case STRING_SUBTITLE:
				if (mainRecord.getRecordType() == Record.RecordTypes.RecordAcceleration ||
					mainRecord.getRecordType() == Record.RecordTypes.RecordBrake ||
					mainRecord.getRecordType() == Record.RecordTypes.RecordTurn ) {
					
					string = getAccelerationBrakeTurnString(R.string.record_pop_up_subtitle_1_score,
															R.string.record_pop_up_subtitle_2_score,
															R.string.record_pop_up_subtitle_3_score);
				} else {
					string = getActivity().getResources().getString(mainRecord.getSubtitle());
				}
				break;
				
			case STRING_DESCRIPTION:
				if (mainRecord.getRecordType() == Record.RecordTypes.RecordAcceleration ||
					mainRecord.getRecordType() == Record.RecordTypes.RecordBrake ||
					mainRecord.getRecordType() == Record.RecordTypes.RecordTurn ) {
					
					string = getAccelerationBrakeTurnString(R.string.record_pop_up_message_1_score,
															R.string.record_pop_up_message_2_score,
															R.string.record_pop_up_message_3_score);
				} else {
					string = getActivity().getResources().getString(mainRecord.getText());
				}
				break;
			}
		}
		
		return string;
	}
	
	/**
	 * Picks the format string by list size and fills its three arguments with event names, padding
	 * the unused ones with empty strings; for two records, id2 gets name0, name1 and "". Sizes
	 * other than 1, 2 or 3 yield an empty string.
	 */
	private String getAccelerationBrakeTurnString(int id1, int id2, int id3) {
		String string = "";
		if (records != null) {
			if (records.size() == 1) {
				Record record0 = records.get(0);
				
				string = getActivity().getResources()
						.getString(id1, UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), record0.getRecordType()), "", "");
			} else if (records.size() == 2) {
				Record record0 = records.get(0);
				Record record1 = records.get(1);
				
				string = getActivity().getResources()
						.getString(id2, UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), record0.getRecordType()), 
								UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), record1.getRecordType()), "");
			} else if (records.size() == 3) {
				Record record0 = records.get(0);
				Record record1 = records.get(1);
				Record record2 = records.get(2);
				
				string = getActivity().getResources()
						.getString(id3, UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), record0.getRecordType()),
								UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), record1.getRecordType()),
								UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), record2.getRecordType()));
			}
		}
		return string;
	}
}
