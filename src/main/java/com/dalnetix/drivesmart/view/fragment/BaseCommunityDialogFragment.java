/*
 * Shows a dialog listing who liked or shared a community event, with a view from the caller
 * embedded at its top. The caller sets the mode, event, context and listener through setLikeInfo
 * or setShareInfo, and the embedded view through setMainContent, before the dialog is shown.
 * onActivityCreated then finds the views and sets mode-specific labels. If the event's count is
 * positive it requests the people list; otherwise it writes the empty-state text right away. The
 * web response fills the adapter and builds a sentence with up to three clickable names plus a
 * clickable "others" phrase. Taps on names, list rows or the embedded name view all go through
 * goToEventUserProfile. The OK button passes the event and mode back to dialogListener.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.util.ClickableTextView;
import com.dalnetix.drivesmart.util.ClickableTextView.ClickableWord;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.PeopleLikersAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseCommunityDialogFragment extends DialogFragment implements View.OnClickListener, WebServiceRequest.WebServicesCallback, CommunityFragment.OnNameSpannableSelected, PeopleLikersAdapter.OnUserAdapterSelected {

	/**
	 * These values are also passed to dialogListener.handleLikeDialogButton, so the listener uses
	 * the same numbers to tell likes from shares.
	 */
	public static final int MODE_LIKES_LIST = 0;
	public static final int MODE_SHARES_LIST = 1;
	
	private int mode;

	/**
	 * This context is used for resources, dialogs and profile navigation, and is cast to
	 * MainActivity there. Callers must pass a MainActivity.
	 */
	private Context context;
	private SlideMenuActivity.OnDialogListener dialogListener;

	private TextView txtTitle;
	private ClickableTextView txt_people;
	private ImageView img_mode_popup;
	private TextView txt_name;
	
	private LinearLayout ll_content;
	private View viewContent;
	private View gv;
	
	/**
	 * Holds the people currently shown. It starts as an empty list and is replaced only by a
	 * non-empty response.
	 */
	private List<Friend> friends;
	private PeopleLikersAdapter peopleLikersAdapter = null;

	private Button btn_cancel;
	private Button btn_ok;
	private LinearLayout ll_ok;
	
	private ListView listView;
	private LinearLayout ll_listview;
	private ProgressBar progress_people;
	
	private TextView txt_listview;

	private Event event;
	

	public void setLikeInfo(Context context, SlideMenuActivity.OnDialogListener dialogListener, Event event){
		this.mode = MODE_LIKES_LIST;
		this.event = event;
		this.context = context;
		this.dialogListener = dialogListener;
	}	
	
		public void setShareInfo(Context context, SlideMenuActivity.OnDialogListener dialogListener, Event event){
			this.mode = MODE_SHARES_LIST;
			this.event = event;
			this.context = context;
			this.dialogListener = dialogListener;
	}	
	
	/**
	 * The view must contain a view with id txt_name, because initViews looks it up and attaches a
	 * click listener to it. It must also have no parent yet, since it is added to ll_content.
	 */
	public void setMainContent(View viewContent) {
		this.viewContent = viewContent;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window background is made fully transparent (color 0) so that only the inflated
		// layout's own drawing is visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		gv= inflater.inflate(R.layout.base_community_dialog_layout, null);
		
		return gv;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Rebuilt by the framework after a recreation, the dialog has none of what the setters
		// gave it, and closes.
		if (event == null) {
			dismiss();
			return;
		}
		// initViews has to run before setValues and manageMainPeopleText, because both write into
		// the views it finds.
		initViews();
		setValues();
		friends = new ArrayList<Friend>();
		
		// The people list is requested only when the event reports at least one like or share for
		// the current mode. With a zero count, the empty friends list produces the "no likes" or
		// "no shares" text, and the spinner is hidden without any request.
		if ((mode==MODE_LIKES_LIST && event.getLikes() > 0) || (mode==MODE_SHARES_LIST && event.getShares() > 0)) {
			peopleLikersAdapter = new PeopleLikersAdapter(getActivity(), friends, this);
			listView.setAdapter(peopleLikersAdapter);
			WebServices.getSharesOrLikesPeople(event.getId(), this);
		}else{
			manageMainPeopleText();
			progress_people.setVisibility(View.GONE);
		}
	}
	
	
	private void initViews(){

		img_mode_popup = (ImageView) gv.findViewById(R.id.img_mode_popup);
		ll_content = (LinearLayout)gv.findViewById(R.id.ll_content);
		txtTitle = (TextView)gv.findViewById(R.id.txtTitle);
		txt_people = (ClickableTextView)gv.findViewById(R.id.txt_people);
		listView = (ListView) gv.findViewById(R.id.listview);
		ll_listview = (LinearLayout) gv.findViewById(R.id.ll_listview);
		btn_cancel = (Button) gv.findViewById(R.id.btn_cancel);
		btn_ok = (Button) gv.findViewById(R.id.btn_ok);
		progress_people = (ProgressBar) gv.findViewById(R.id.progress_people);
		txt_listview =  (TextView) gv.findViewById(R.id.txt_listview);
		ll_ok = (LinearLayout) gv.findViewById(R.id.ll_ok);
		
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		// The embedded view is attached here, and txt_name is looked up inside ll_content after
		// that, so it can be found within the caller's view.
		ll_content.addView(viewContent);

		txt_name = (TextView) ll_content.findViewById(R.id.txt_name);
		txt_name.setOnClickListener(this);
	}
	
	
	private void setValues(){
		
		switch(mode){
			case MODE_LIKES_LIST:
					img_mode_popup.setImageResource(R.drawable.ico_like_off);
					txtTitle.setText(R.string.community_btn_like);
					if(event.isLiked()){
						btn_ok.setText(R.string.community_btn_dislike);
					}else{
						btn_ok.setText(R.string.community_btn_like);
					}
					break;
			case MODE_SHARES_LIST:
					img_mode_popup.setImageResource(R.drawable.ico_share_off);
					txtTitle.setText(R.string.community_btn_share);
					// In share mode, the event's own author gets no OK row, because the whole
					// ll_ok container is hidden rather than relabelled.
					if(event.getUser().getIdPerson().equals(LoginManager.getUserId())){
						ll_ok.setVisibility(View.GONE);
					}else{
						if(!event.isShared()){
							btn_ok.setText(R.string.community_btn_share);
						}else{
							btn_ok.setText(R.string.community_btn_unshare);
						}
					}
					break;
			default:
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.btn_cancel:
										getDialog().dismiss();
										break;
			case R.id.btn_ok:
										// The dialog does not act on the choice itself. It hands
										// the event and mode to the listener and then closes.
										dialogListener.handleLikeDialogButton(event, mode);
										getDialog().dismiss();
										break;
			case R.id.txt_name:
										goToEventUserProfile(event.getUser().getIdPerson());
										break;
			default:
		}

	}
	

	/**
	 * Both modes check the same request type, RequestTypeGetPeopleLikes; only the JSON key differs
	 * ("likes" or "shares"). The connecting dialog is hidden whether the call succeeded or failed.
	 */
	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] data, JSONObject responseObject) {
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			if (requestType == WebServices.RequestType.RequestTypeGetPeopleLikes) {
				List<Friend> people = null;
				
				if(mode == MODE_LIKES_LIST){
					people = UtilsJSON.getPeopleLikesOrShares(responseObject, "likes");
				}else{
					people = UtilsJSON.getPeopleLikesOrShares(responseObject, "shares");
				}
				// A null or empty result leaves friends and the summary text unchanged; only the
				// spinner is hidden.
				if(peopleLikersAdapter != null && people!= null && people.size()>0){
					friends = people;
					manageMainPeopleText();
					peopleLikersAdapter.updateItems(people);
				}
				progress_people.setVisibility(View.GONE);			
			}
			
		}else {
			WebServicesUtil.showAlertWithDefaultErrorMessage((MainActivity)context, error);
		}
		WebServicesUtil.hideConnectingDialog();
	}
	
	/**
	 * Builds the summary sentence from friends.size(). With zero people it shows a no-likes or
	 * no-shares message. With one to three, each person is named and clickable. With four, three
	 * names are shown plus a singular "other" word. Beyond four, three names are shown plus a
	 * count. The expanded list header always gets the total count.
	 */
	private void manageMainPeopleText(){
		
		String textToShow="";
		List<ClickableWord> clickableWords = new ArrayList<ClickableWord>();
		if(friends!= null && friends.size() > -1){
			switch (friends.size()) {
			case 0:
					if(mode == MODE_LIKES_LIST){
						textToShow = context.getResources().getString(R.string.community_likes_no_likes);
					}else{
						textToShow = context.getResources().getString(R.string.community_shares_no_shares);
					}
					break;
			case 1:
						ClickableWord clickableWord0 = new ClickableWord(friends.get(0), this);
						clickableWords.add(clickableWord0);
						if(mode == MODE_LIKES_LIST){
							textToShow = checkPrefix()+ friends.get(0).getFullName() + " " +context.getResources().getString(R.string.community_likes_likes_message_singular);
						}else{
							textToShow = checkPrefix()+ friends.get(0).getFullName() + " " +context.getResources().getString(R.string.community_shares_shares_message_singular);
						}
						break;
			case 2:
						ClickableWord clickableWord1 = new ClickableWord(friends.get(0), this);
						ClickableWord clickableWord2 = new ClickableWord(friends.get(1), this);
						clickableWords.add(clickableWord1);
						clickableWords.add(clickableWord2);
						if(mode == MODE_LIKES_LIST){
							textToShow = checkPrefix()+  friends.get(0).getFullName() + " " + context.getResources().getString(R.string.community_likes_likes_and) + " " + friends.get(1).getFullName() + " " + context.getResources().getString(R.string.community_likes_likes_message);
						}else{
							textToShow = checkPrefix()+  friends.get(0).getFullName() + " " + context.getResources().getString(R.string.community_shares_shares_and) + " " + friends.get(1).getFullName() + " " + context.getResources().getString(R.string.community_shares_shares_message);
						}
						break;
			case 3:	
						ClickableWord clickableWord3 = new ClickableWord(friends.get(0), this);
						ClickableWord clickableWord4 = new ClickableWord(friends.get(1), this);
						ClickableWord clickableWord5 = new ClickableWord(friends.get(2), this);
						clickableWords.add(clickableWord3);
						clickableWords.add(clickableWord4);
						clickableWords.add(clickableWord5);
						if(mode == MODE_LIKES_LIST){
							textToShow = checkPrefix()+ friends.get(0).getFullName() + ", " + friends.get(1).getFullName() + " " + context.getResources().getString(R.string.community_likes_likes_and) + " " + friends.get(2).getFullName() + " " + context.getResources().getString(R.string.community_likes_likes_message);
						}else{
							textToShow = checkPrefix()+ friends.get(0).getFullName() + ", " + friends.get(1).getFullName() + " " + context.getResources().getString(R.string.community_shares_shares_and) + " " + friends.get(2).getFullName() + " " + context.getResources().getString(R.string.community_shares_shares_message);
						}
						break;
			case 4:	
						ClickableWord clickableWord6 = new ClickableWord(friends.get(0), this);
						ClickableWord clickableWord7 = new ClickableWord(friends.get(1), this);
						ClickableWord clickableWord8 = new ClickableWord(friends.get(2), this);
						ClickableWord clickableWord9;
						clickableWords.add(clickableWord6);
						clickableWords.add(clickableWord7);
						clickableWords.add(clickableWord8);
						if(mode == MODE_LIKES_LIST){
							textToShow = checkPrefix()+ friends.get(0).getFullName() + ", " + friends.get(1).getFullName()+", " + friends.get(2).getFullName() + " " +  context.getResources().getString(R.string.community_likes_likes_message_other_singular);
							clickableWord9 = new ClickableWord(context.getResources().getString(R.string.community_likes_likes_other_singular), this);

						}else{
							textToShow = context.getResources().getString(R.string.community_shares_shares_message_prefix) + " " + friends.get(0).getFullName() + ", " + friends.get(1).getFullName()+", " + friends.get(2).getFullName()	+ " " + context.getResources().getString(R.string.community_shares_shares_message_other_singular);
							clickableWord9 = new ClickableWord(context.getResources().getString(R.string.community_shares_shares_other_singular), this);
						}
						clickableWords.add(clickableWord9);
						break;
			// The three named people are not counted here. With 7 friends, otherPeople is 7 - 3 =
			// 4, and that 4 is passed to the message format and to the "others" words.
			default:	int otherPeople = friends.size()-3;
						ClickableWord clickableWord10 = new ClickableWord(friends.get(0), this);
						ClickableWord clickableWord11 = new ClickableWord(friends.get(1), this);
						ClickableWord clickableWord12 = new ClickableWord(friends.get(2), this);

						clickableWords.add(clickableWord10);
						clickableWords.add(clickableWord11);
						clickableWords.add(clickableWord12);
						
				
						ClickableWord clickableWord14;
						ClickableWord clickableWord15;
						
						if(mode == MODE_LIKES_LIST){
							textToShow = checkPrefix()+ friends.get(0).getFullName() + ", " + friends.get(1).getFullName()+", " + friends.get(2).getFullName()  + " " + context.getResources().getString(R.string.community_likes_likes_message_other, otherPeople);
							// Both orders of count and label, label-then-number and
							// number-then-label, are registered as clickable words.
							clickableWord14 = new ClickableWord(context.getResources().getString(R.string.community_likes_likes_other) + " " +otherPeople, this);
							clickableWord15 = new ClickableWord(otherPeople + " " + context.getResources().getString(R.string.community_likes_likes_other), this);
						}else{
							textToShow = context.getResources().getString(R.string.community_shares_shares_message_prefix) + " " + friends.get(0).getFullName() + ", " + friends.get(1).getFullName()+", " + friends.get(2).getFullName() + " "  + context.getResources().getString(R.string.community_shares_shares_message_other, otherPeople);
							clickableWord14 = new ClickableWord(context.getResources().getString(R.string.community_shares_shares_other) + " " +otherPeople, this);
							clickableWord15 = new ClickableWord(otherPeople + " " + context.getResources().getString(R.string.community_shares_shares_other), this);
						}

						clickableWords.add(clickableWord14);
						clickableWords.add(clickableWord15);
						break;
			}
			
			if(mode == MODE_LIKES_LIST){
				txt_listview.setText(context.getResources().getString(R.string.community_likes_likes_message_expanded,friends.size()));
			}else{
				txt_listview.setText(context.getResources().getString(R.string.community_shares_shares_message_expanded,friends.size()));
			}

		}
		txt_people.setTextWithClickableWords(textToShow, clickableWords);
		
	}
	
	/**
	 * Returns the likes prefix resource followed by a space. It returns an empty string when that
	 * resource is empty or a single space, so sentences don't start with stray spaces. Share
	 * sentences built with this method also use the likes prefix.
	 */
	private String checkPrefix(){
		if(!context.getResources().getString(R.string.community_likes_likes_message_prefix).isEmpty() && !context.getResources().getString(R.string.community_likes_likes_message_prefix).equals(" ")){
			return (context.getResources().getString(R.string.community_likes_likes_message_prefix)+ " ");
		}else{
			return "";			
		}
	}

	@Override
	public void onNameSpannableSelected(String idPerson) {
		goToEventUserProfile(idPerson);
	}

	/**
	 * Tapping the "others" phrase swaps the summary line for the full list and its count header.
	 */
	@Override
	public void onOtherPeopleSpannableSelected() {
		txt_people.setVisibility(View.GONE);
		ll_listview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Navigation is skipped for the signed-in user and for the event owner. For anyone else it
	 * shows the connecting dialog, asks MainActivity to load that profile, and closes this dialog.
	 */
	private void goToEventUserProfile(String idPerson){
		
		if(!LoginManager.getUserId().equals(idPerson) &&  !event.getOwnerId().equals(idPerson)){
			WebServicesUtil.showConnectingDialog(context, R.string.message_connecting_connecting);
			((MainActivity)context).getUserProfile(idPerson);
			dismiss();
		}
	}


	@Override
	public void onUserAdapterSelected(String idUser) {
		goToEventUserProfile(idUser);
	}
}
