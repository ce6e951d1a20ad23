/*
 * Offers several ways to invite friends, with each button logging a tracking event before it opens
 * another fragment or launches an intent. The SMS path takes two steps: a contact picker is
 * started with PICK_CONTACT_REQUEST, then onActivityResult takes the number through UtilsShare and
 * sends the message directly with SmsManager. As a SocialNetwork.ShareCallback, each of its
 * success, error and cancel callbacks hides the connecting dialog. Success may also request new
 * badges and show NewAchievementDialogFragment in place of the confirmation toast. Activity
 * results are first forwarded to the social field whenever it is set.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialNetwork;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsShare;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reports through needsLogin that it needs a logged-in user, and turns off the slide menu once its
 * activity is created.
 */
public class InviteFriendsFragment extends SlideMenuFragment implements Constants, View.OnClickListener, SocialNetwork.ShareCallback {

	@SuppressWarnings("unused")
	private static final String TAG = InviteFriendsFragment.class.getSimpleName();

	//Share options
	private SocialNetwork social;

	//Picker contact request code
	private static final int PICK_CONTACT_REQUEST = 54101;

	/**
	 * The tracking events fire each time the view is created, not only on the first visit.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AdTracker.trackEvent("drive_share", "share results of a driving session");
		
        //TAG COMMANDER
		ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Add_friends",
                "Amigos::::A\u00f1adir_amigos",
                "drive_invite_friends");
                
		//Set fragment's title
		getActivity().setTitle(R.string.friends_invite_title_page);

		// All six buttons share this fragment as their click listener; btnGoogle gets none and is
		// hidden below.
		View res = inflater.inflate(R.layout.fragment_invite_friends, null);
		res.findViewById(R.id.btnFacebook).setOnClickListener(this);
		res.findViewById(R.id.btnSms).setOnClickListener(this);
		res.findViewById(R.id.btnEmail).setOnClickListener(this);
		res.findViewById(R.id.btnNFC).setOnClickListener(this);
		res.findViewById(R.id.btnWhatsApp).setOnClickListener(this);
		res.findViewById(R.id.btnCommunity).setOnClickListener(this);

		//hide nfc button if the device doesnt support it or it is not activated
		if (isNFCActive()) {
			// The NFC button is shown only when the device has an adapter and it is switched on.
			res.findViewById(R.id.btnNFC).setVisibility(View.VISIBLE);
		} else {
			res.findViewById(R.id.btnNFC).setVisibility(View.GONE);
		}
		//hide google button
		res.findViewById(R.id.btnGoogle).setVisibility(View.GONE);

		return res;
	}

	/**
	 * On a device without NFC the default adapter is null, so isEnabled throws, the catch prints
	 * it, and the result stays false.
	 */
	private boolean isNFCActive() {

		boolean res = false;
		try {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getActivity());
			res = adapter.isEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		//Disable slide menu
		disableSlidingMenu();
	}

	/**
	 * Overrides the base hook to report that this screen needs a login.
	 */
	@Override
	protected boolean needsLogin() {
		return true;
	}

	/**
	 * Each case logs its own tracking event before acting, except the Google case. The community
	 * case comes last, so it needs no break.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		//Share in Facebook
		case R.id.btnFacebook:
			
			//ZENTATIX
			ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Action",
                    "Friends::::Add_friends--Facebook_button",
                    "Amigos::::A\u00f1adir_amigos--Boton_Facebook",
                    "drive_invite_friends_facebook");
					
			//Show social friends fragment
			SocialFriendsFragment frgFacebook = new SocialFriendsFragment();
			// The source must be set before switching, so the friends screen knows which network
			// to list.
			frgFacebook.setSource(SocialNetworks.Network.facebook);
			switchFragment(frgFacebook);
			break;
			//Share in Google
		case R.id.btnGoogle:

			//Show social friends fragment
			SocialFriendsFragment frgGoogle = new SocialFriendsFragment();
			frgGoogle.setSource(SocialNetworks.Network.google);
			switchFragment(frgGoogle);
			break;
			//Share by SMS
		case R.id.btnSms:
			
			//ZENTATIX
			ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                    "Friends::::Add_friends--Sms_button",
                    "Amigos::::A\u00f1adir_amigos--Boton_Sms",
                    "drive_invite_friends_sms");
			    
			// Only starts the contact picker; the SMS itself is sent later, from onActivityResult.
			inviteWithSMS();
			break;
			//Share by Email
		case R.id.btnEmail:
			
			//ZENTATIX
			ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                    "Friends::::Add_friends--Email_button",
                    "Amigos::::A\u00f1adir_amigos--Boton_Email",
                    "drive_invite_friends_email");
			    
			inviteWithEmail();
			break;
			//Share by WhatsApp
		case R.id.btnWhatsApp:
			
			//ZENTATIX
			ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                    "Friends::::Add_friends--Whatsapp_button",
                    "Amigos::::A\u00f1adir_amigos--Boton_Whatsapp",
                    "drive_invite_friends_whatsapp");
			
			inviteWithWhatsApp();
			break;
			//Invite by NFC
		case R.id.btnNFC:
			
			//ZENTATIX
			ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                    "Friends::::Add_friends--Nfc_button",
                    "Amigos::::A\u00f1adir_amigos--Boton_Nfc",
                    "drive_invite_friends_nfc");
			
			// Only shows instructions; no data is sent from this screen.
			switchFragment(new NFCInstructionsFragment());
			break;
		case R.id.btnCommunity:
			//ZENTATIX
			ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation",
                    "Friends::::Add_friends--Community_button",
                    "Amigos::::A\u00f1adir_amigos--Boton_Community",
                    "drive_invite_friends_community");
			
			//Show community friendly drivers
			switchFragment(new CommunityFriendsFragment());
		}
	}

	/**
	 * The share body is the SMS invite text followed by a space and the share link. setPackage
	 * limits the send intent to the single app package named there.
	 */
	private void inviteWithWhatsApp() {

		Log.d("whatsapp", "-- inviteWithWhatsApp --");

		//Crear el intent
		Intent waIntent = new Intent(Intent.ACTION_SEND);
		waIntent.setType("text/plain");
		String shareBody = getActivity().getResources().getString(R.string.friends_invite_sms_message);
		shareBody += " " + getActivity().getString(R.string.share_link_google_plus);

		//Introducir el paquate de WhatsApp (com.whatsapp)
		waIntent.setPackage("com.whatsapp");;

		if (waIntent != null) {
			waIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(waIntent, "Share with"));
		} else {
			Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asking for the phone content type makes the picker return a phone entry, and its result
	 * comes back through onActivityResult under PICK_CONTACT_REQUEST.
	 */
	private void inviteWithSMS() {

		Log.d("sms", "-- shareWithSMS --");

		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(intent, PICK_CONTACT_REQUEST);
	}

	/**
	 * The message resource is formatted with the share link. Html.fromHtml turns its markup into
	 * styled text for the text/html send intent. REQUEST_CODE_SEND_EMAIL comes from Constants.
	 */
	private void inviteWithEmail() {

		String subject = getActivity().getResources().getString(R.string.friends_invite_email_subject);
		String message = getActivity().getResources().getString(R.string.friends_invite_email_message, getLink());

		//Crear el intent
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));

		//Lanzar el intent
		startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), REQUEST_CODE_SEND_EMAIL);
	}

	/**
	 * The social network sees every result first, whatever the request code, before the codes of
	 * this fragment are matched.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		//Resultado de accion en utlima red social
		if (social != null) {
			social.onActivityResult(requestCode, resultCode, data);
		}

		switch (requestCode) {
		case REQUEST_CODE_SEND_EMAIL:

			// Nothing is done once the email chooser returns.
			break;
		case PICK_CONTACT_REQUEST:
			// A cancelled picker sends nothing and shows no toast.
			if (resultCode == Activity.RESULT_OK) {
				String number = UtilsShare.getNumberFromIntent(getActivity(), data);
				sendSMSToContact(number);
			}
			break;
		}
	}

	/**
	 * A null or empty number shows the failure toast. Otherwise the invite text plus the link goes
	 * out as one text message through the default SmsManager, without opening a messaging app. No
	 * sent or delivery intents are passed, so the success toast only means the message was handed
	 * to SmsManager.
	 */
	private void sendSMSToContact(String number) {

		if (number != null && !number.equals("")) {

			String shareBody = getActivity().getResources().getString(R.string.friends_invite_sms_message);
			shareBody += " " + getLink();

			Log.d("sms", "**********************************************");
			Log.d("sms", "NUMERO: " + number);
			Log.d("sms", "MENSAJE: " + shareBody);
			Log.d("sms", "**********************************************");

			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(number, null, shareBody, null, null);
			Toast.makeText(getActivity(), R.string.share_alert_message_ok, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), R.string.share_alert_message_sms_failed, Toast.LENGTH_SHORT).show();
		}
	}

	//Share callback
	public void onShareSent() {

        //ZENTATIX
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Add_friends--Shared_correctly_ pop-up",
                "Amigos::::A\u00f1adir_amigos--Pop-up_compartido_correcamente",
                "add_friends_shared_ok");
        
		// The badge request is sent only when Config.DEVELOPER_VERSION is true. Otherwise the
		// connecting dialog is hidden and nothing more happens, not even a toast.
		if (!Config.DEVELOPER_VERSION) {
			WebServicesUtil.hideConnectingDialog();
		} else {
			//Request new badges to web service
			WebServices.contentShared(WebServices.ShareType.app, new WebServiceRequest.WebServicesCallback() {

				// The connecting dialog is hidden first, whatever the result. On ServiceErrorNone,
				// any badges parsed from the JSON are saved, mapped to Badge objects and shown in
				// a dialog in place of the toast. For example, two new badges show the dialog and
				// no toast, while an error or an empty list shows the success toast.
				public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError res, byte[] data, JSONObject json) {

					WebServicesUtil.hideConnectingDialog();
					boolean showMessage = true;

					if (res == WebServices.ServiceError.ServiceErrorNone) {

						//New badges obtained
						List<UserBadge> badges = UtilsJSON.getUserBadgesFromJSON(json);
						if (!badges.isEmpty()) {

							//Show dialog
							showMessage = false;

							//Save new badges
							Persistence.saveUserBadges(badges);
							FragmentManager fm = getActivity().getSupportFragmentManager();
							NewAchievementDialogFragment badgeDialog = new NewAchievementDialogFragment();
							ArrayList<Badge> userbadges = Persistence.getBadges(badges);
							badgeDialog.setParams(userbadges, InviteFriendsFragment.this);
							badgeDialog.show(fm, "fragment_newbadgedialog");
						}
					}

					if (showMessage) {
						Toast.makeText(getActivity(), getResources().getString(R.string.share_alert_message_ok), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Any failure while building or showing the alert, such as having no attached activity, is
	 * printed instead of thrown.
	 */
	public void onShareError(Exception exception) {
		try {

			WebServicesUtil.hideConnectingDialog();

			new AlertDialog.Builder(getActivity()).setTitle(R.string.share_alert_title).setMessage(R.string.share_alert_message_ko)
			.setPositiveButton(R.string.general_ok, null).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling only hides the connecting dialog, with no message shown.
	 */
	public void onShareCancelled() {

		WebServicesUtil.hideConnectingDialog();
	}

	/**
	 * The same share link resource is used by the WhatsApp, SMS and email invites.
	 */
	private String getLink() {
		return getActivity().getResources().getString(R.string.share_link_google_plus);
	}
}
