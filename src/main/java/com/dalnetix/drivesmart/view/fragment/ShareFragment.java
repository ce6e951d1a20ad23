/*
 * Lets the user share one item (a trip score, a badge, a record, or the app itself when none is
 * set) through social networks, WhatsApp or SMS, and for trips an email carrying the trip's logged
 * data files. One of the setObjectToShare overloads stores the item with saveObject before the
 * view is built. onCreateView recovers it and uses its runtime type to fill one field, and every
 * share path then checks trip, badge and record in that order. Social shares go through the
 * SocialNetwork kept in the social field, which reports back through onShareSent, onShareError or
 * onShareCancelled, and each of these hides the connecting dialog, directly or once the web
 * service answers. Results of started activities arrive in onActivityResult, which forwards them
 * to that network and also handles the contact picker and the email temp files.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.DataLogger;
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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragmento para compartir el resultado del viaje en las distintas redes sociales
 * 
 */
public class ShareFragment extends SlideMenuFragment implements Constants, View.OnClickListener, SocialNetwork.ShareCallback {
	private static final String TAG = ShareFragment.class.getSimpleName();

	/**
	 * Network chosen by the last social share, kept so onActivityResult can forward results to it;
	 * it stays null until a social button is pressed.
	 */
	private SocialNetwork social;

	/**
	 * onCreateView sets at most one of these three, based on the recovered object's type; when all
	 * are null, the app itself is shared.
	 */
	private Trip trip;
	private Badge badge;
	private Record record;

	/**
	 * Request code for the contact picker started by shareWithSMS, matched in onActivityResult to
	 * send the SMS.
	 */
	private static final int PICK_CONTACT_REQUEST = 54100;

	/**
	 * Email-with-data button, shown only when Config.ENABLE_SEND_DATA is on and a trip is set,
	 * which shareWithEmail relies on because it reads trip fields directly.
	 */
	private Button buttonSendTripData;

	/**
	 * Stores the item with saveObject so onCreateView can read it back with recoverObject; call
	 * this before the fragment's view is created.
	 */
	public void setObjectToShare(Trip _trip)
	{
		saveObject(_trip);
	}

	public void setObjectToShare(Badge _badge)
	{
		saveObject(_badge);
	}

	public void setObjectToShare(Record _record)
	{
		saveObject(_record);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AdTracker.trackEvent("drive_share", "share results of a driving session");

		// Recovers whichever object a setObjectToShare overload saved; an object of any other type
		// leaves all three fields null.
		Serializable obj = recoverObject(savedInstanceState);

		if (obj instanceof Trip) {
			this.trip = (Trip) obj;
		}
		else if (obj instanceof Badge) {
			this.badge = (Badge) obj;
		}
		else if (obj instanceof Record) {
			this.record = (Record) obj;
		}

		getActivity().setTitle(R.string.share_score_title_bar);

		View root = inflater.inflate(R.layout.fragment_share, null);

        // Logs the trip analysis tag whenever no badge is set, which includes record and app
        // shares, and otherwise the badge tag with the badge name put in place of the placeholder.
        if (badge==null) ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Trip_screen::Trip_analysis::Share_with_friends", "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos", "drive_share_score-up");
        else ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Badges::#Badge_name#::Share_with_friends".replace("#Badge_name#",badge.getName()), "Insignias::#Badge_name#::Compartir_con_amigos".replace("#Badge_name#",badge.getName()), "drive_share_badge");

		this.buttonSendTripData = (Button)root.findViewById(R.id.buttonSendTripData);

		// In developer builds with a trip, shows a preview of the same score image that a social
		// share of that trip sends.
		if (Config.DEVELOPER_VERSION && this.trip != null) {
			Bitmap bitmap = createScoreBitmap(this.trip);

			ImageView image = (ImageView)root.findViewById(R.id.image);

			image.setImageBitmap(bitmap);

			image.setVisibility(View.VISIBLE);
		}


		root.findViewById(R.id.btnFacebook).setOnClickListener(this);
		root.findViewById(R.id.btnTwitter).setOnClickListener(this);
		root.findViewById(R.id.btnGoogle).setOnClickListener(this);
		root.findViewById(R.id.btnSms).setOnClickListener(this);
		root.findViewById(R.id.btnWhatsApp).setOnClickListener(this);


		root.findViewById(R.id.btnWeibo).setOnClickListener(this);
		root.findViewById(R.id.btnWeChat).setOnClickListener(this);


        this.buttonSendTripData.setOnClickListener(this);

        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        this.buttonSendTripData.setVisibility((Config.ENABLE_SEND_DATA && this.trip != null) ? View.VISIBLE : View.GONE);

		return root;
	}

	//no necesita login para compartir desde la aplicacion
	@Override
	protected boolean needsLogin()
	{
		return false;
	}


	/**
	 * Dispatches by view id. Facebook, Twitter, Google+, Weibo and WeChat all go through
	 * shareWithSocialNetwork; SMS and WhatsApp are handled here without an analytics event.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.btnFacebook) {
			AdTracker.trackEvent("drive_share_facebook", "share results of a driving session - facebook");
			shareWithSocialNetwork(SocialNetworks.Network.facebook);
		}
		else if (id == R.id.btnTwitter) {
			AdTracker.trackEvent("drive_share_twitter", "share results of a driving session - twitter");
			shareWithSocialNetwork(SocialNetworks.Network.twitter);
		}
		else if (id == R.id.btnGoogle) {
			AdTracker.trackEvent("drive_share_google", "share results of a driving session - Google+");
			shareWithSocialNetwork(SocialNetworks.Network.google);
		}
		else if (id == R.id.buttonSendTripData) {
			AdTracker.trackEvent("drive_share_mail", "share results of a driving session - mail");
			shareWithEmail();
		}
		else if (id == R.id.btnSms) {
			shareWithSMS();
		}
        else if (id == R.id.btnWhatsApp) {
            shareWithWhatsApp();
        }

		else if (id == R.id.btnWeibo) {
			// Weibo and WeChat reuse the mail event name, each with its own description.
			AdTracker.trackEvent("drive_share_mail", "share results of a driving session - weibo");
			shareWithSocialNetwork(SocialNetworks.Network.weibo);
		}
		else if (id == R.id.btnWeChat) {
			AdTracker.trackEvent("drive_share_mail", "share results of a driving session - wechat");
			shareWithSocialNetwork(SocialNetworks.Network.wechat);
		}
	}



    private void shareWithWhatsApp()
    {
        Log.d("whatsapp", "-- inviteWithWhatsApp --");

        String sMessage;

        // Picks the text in the same trip, badge, record, fallback order as the other share paths;
        // the badge text reuses the SMS string.
        if (this.trip != null)
            sMessage = getActivity().getString(R.string.share_score_whatsapp_message, this.trip.getScoreGlobal());

        else if (this.badge != null)
            sMessage = getActivity().getResources().getString(R.string.share_badge_sms_message, badge.getName());

        else if (this.record != null)
            sMessage = getActivity().getResources().getString(R.string.share_record_whatsapp_message);

        else
            sMessage = getActivity().getResources().getString(R.string.share_app_message);

        // The share link is always appended on its own line.
        sMessage += "\n" + getActivity().getString(R.string.share_link_google_plus);


        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        // Setting the package limits the intent to the WhatsApp app alone.
        waIntent.setPackage("com.whatsapp");


        if(waIntent!=null){
            waIntent.putExtra(Intent.EXTRA_TEXT, sMessage);
            startActivity(Intent.createChooser(waIntent, "Share with"));
        }
        else
        {
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }


	private void shareWithSocialNetwork(SocialNetworks.Network network)
	{
		// Shows the network's connecting message before the share starts; each ShareCallback
		// method hides it again.
		WebServicesUtil.showConnectingDialog(getActivity(), SocialNetworks.getSocialNetwork(network, getActivity()).getConnectingMessage());

		this.social = SocialNetworks.getSocialNetwork(network, getActivity());

		// Only trip shares carry an image, rendered fresh from the trip; badge, record and app
		// shares pass just the object and this fragment as callback.
		if (this.trip != null) {
			Bitmap image = createScoreBitmap(this.trip);

			this.social.shareScore(this.trip, image, this);
		}
		else if (this.badge != null) {
			this.social.shareBadge(this.badge, this);
		}
		else if (this.record != null) {
			this.social.shareRecord(this.record, this);
		}
		else {
			this.social.shareApp(this);
		}
	}


	/**
	 * Renders the score view off-screen. It is measured at exactly 300 by 220 density-independent
	 * pixels, laid out at that size and drawn into an ARGB_8888 bitmap of the measured size.
	 * Measure and layout must come before draw, because the view is never attached to a window and
	 * would otherwise have no size.
	 */
	private Bitmap createScoreBitmap(Trip trip)
	{
		View view = ScoreFragment.createShareScoreView(trip);

		// The int cast truncates: at a density of 2.0 the bitmap is 600 by 440 pixels, and at 1.5
		// it is 450 by 330.
		int width = (int) (300 * Application.displayDensity);
		int height = (int) (220 * Application.displayDensity);

		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		view.draw(canvas);

		return bitmap;
	}


	/**
	 * Opens the contact picker filtered to phone numbers. The picked contact returns to
	 * onActivityResult under PICK_CONTACT_REQUEST, which sends the SMS.
	 */
	private void shareWithSMS()
	{
		Log.d("sms", "-- shareWithSMS --");

            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

    		startActivityForResult(intent, PICK_CONTACT_REQUEST);
	}
	

	private void shareWithEmail()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		String deviceName;

		// Avoids repeating the maker in the device name: maker "Acme" with model "Acme X1" gives
		// "Acme X1", and with model "X1" also gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			deviceName = model;
		}
		else {
			deviceName = manufacturer + " " + model;
		}

		String toEmail = Config.SEND_DATA_EMAIL;
		String subject = String.format(Locale.getDefault(), "%s - Test logs", getString(R.string.app_name));
		// Distance is divided by 1000 and printed to two decimals, so a total of 12340 appears as
		// 12.34; the other scores are printed to two decimals as they are.
		String message = String.format(Locale.getDefault(),
				"\nTrip:\n - Start date: %s\n - End date: %s\n - Distance: %.2f\n\nScores:\n - Acceleration: %.2f\n - Braking: %.2f\n - Cornering: %.2f\n - Global Score: %.2f\n\nDevice:\n - Model: %s\n - OS name: %s\n - OS version: %s",
				this.trip.getStartDate(), this.trip.getEndDate(), this.trip.getTotalDistance() / 1000.0, this.trip.getScoreAcceleration(), this.trip.getScoreBraking(),
				this.trip.getScoreTurns(), this.trip.getScoreGlobal(), deviceName, "Android", android.os.Build.VERSION.SDK_INT);

		// Builds temp files under the "email" tag from the trip's acceleration, path and event
		// logs; any that come back null are left out of the attachments.
		File acceleration = FileUtil.tempFileFromPrivateFile("email", DataLogger.getAccelerationFile(this.trip));
		File path = FileUtil.tempFileFromPrivateFile("email", DataLogger.getPathFile(this.trip));
		File events = FileUtil.tempFileFromPrivateFile("email", DataLogger.getEventsFile(this.trip));

		ArrayList<Uri> uris = new ArrayList<Uri>();


		if (acceleration != null) {
			uris.add(Uri.fromFile(acceleration));
		}

		if (path != null) {
			uris.add(Uri.fromFile(path));
		}

		if (events != null) {
			uris.add(Uri.fromFile(events));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

		sendIntent.setData(Uri.parse("mailto:"));

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
			toEmail
		});

		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.setType("message/rfc822");

		// Started for a result so that onActivityResult deletes the "email" temp files once the
		// chooser returns, whatever its result code.
		startActivityForResult(Intent.createChooser(sendIntent, "Send email..."), REQUEST_CODE_SEND_EMAIL);

	}
	
	
	/**
	 * First forwards every result to the last social network, whose own flows may have started the
	 * activity. It then deletes the email temp files or handles the picked contact; a pick that is
	 * not RESULT_OK sends nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (this.social != null) {
			this.social.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == REQUEST_CODE_SEND_EMAIL) {
			FileUtil.deleteTempFiles("email");
		}
		else if (requestCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK) {
			String phoneNumber = UtilsShare.getNumberFromIntent(getActivity(), data);

			sendSMSToContact(phoneNumber);

		}

	}

    /**
     * Enviamos mensaje sin preguntar a contacto
     * @param phoneNo numero de telefono al que enviar SMS
     */

	private void sendSMSToContact(String phoneNo)
	{
		try {
			if ( (phoneNo!=null) && (!phoneNo.equals("")) ) {
                String sMessage;

				if (this.trip != null) {
					// Trip SMS text reuses the Facebook score string.
					sMessage = getActivity().getResources().getString(R.string.share_score_facebook_message, this.trip.getScoreGlobal());
				}
				else if (this.badge != null) {
					sMessage = getActivity().getResources().getString(R.string.share_badge_sms_message, badge.getName());
				}
				else if (this.record != null) {
					sMessage = getActivity().getResources().getString(R.string.share_record_sms_message);
				}
				else {
					sMessage = getActivity().getResources().getString(R.string.share_app_message);
				}

				sMessage += "\n" +  getActivity().getString(R.string.share_link_google_plus);

				Log.d("sms", "**********************************************");
				Log.d("sms", "NUMERO: " + phoneNo);
				Log.d("sms", "MENSAJE: " + sMessage);
				Log.d("sms", "**********************************************");

				SmsManager smsManager = SmsManager.getDefault();
				ArrayList<String> arrSMS = smsManager.divideMessage(sMessage);
				smsManager.sendMultipartTextMessage(phoneNo, null, arrSMS, null, null);


                Toast.makeText(getActivity(), R.string.share_alert_message_ok, Toast.LENGTH_SHORT).show();

            }
            else
            {
                Toast.makeText(getActivity(), R.string.share_alert_message_sms_failed, Toast.LENGTH_SHORT).show();
            }

		}
		catch (Exception e) {
            e.printStackTrace();
			Toast.makeText(getActivity(), R.string.share_alert_message_sms_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs the matching tag as in onCreateView. Release builds then only hide the dialog.
	 * Developer builds first report the share to the web service and hide the dialog only when it
	 * answers; a record share is reported as an app share, since only score and badge have their
	 * own type.
	 */
	@Override
	public void onShareSent()
    {
        if (badge==null) ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Trip_screen::Trip_analysis::Share_with_friends--Shared_correctly_ pop-up", "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Pop-up_compartido_correctamente", "shared_correctly_pop-up_score");
        else ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Badges::#Badge_name#::Share_with_friends--Shared_correctly_ pop-up".replace("#Badge_name#",badge.getName()), "Insignias::#Badge_name#::Compartir_con_amigos--Pop-up_compartido_correctamente".replace("#Badge_name#",badge.getName()), "shared_correctly_pop-up_badge");
		if (!Config.DEVELOPER_VERSION) {
			WebServicesUtil.hideConnectingDialog();
		}
		else {
			WebServices.ShareType type;

			if (trip != null) {
				type = WebServices.ShareType.score;
			}
			else if (badge != null) {
				type = WebServices.ShareType.badge;
			}
			else {
				type = WebServices.ShareType.app;
			}

			WebServices.contentShared(type, new WebServiceRequest.WebServicesCallback() {
				@Override
				public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte [] dataResponse, JSONObject jsonResponse)
				{
					WebServicesUtil.hideConnectingDialog();

					boolean showMessage = true;

					if (error == WebServices.ServiceError.ServiceErrorNone) {
						// If the response awards badges, they are saved and shown in a dialog in
						// place of the success toast; an error or an empty list falls back to the
						// toast.
						List <UserBadge> userBadges = UtilsJSON.getUserBadgesFromJSON(jsonResponse);

						if (!userBadges.isEmpty()) {
							showMessage = false;

							Persistence.saveUserBadges(userBadges);

							FragmentManager fm = getActivity().getSupportFragmentManager();
							NewAchievementDialogFragment newBadgeDialog = new NewAchievementDialogFragment();

							newBadgeDialog.setParams(Persistence.getBadges(userBadges), ShareFragment.this);

							newBadgeDialog.show(fm, "fragment_newbadgedialog");
						}
					}

					if (showMessage) {
						Toast.makeText(getActivity(), getResources().getString(R.string.share_alert_message_ok), Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}


	@Override
	public void onShareError(Exception e)
	{
		// Any exception while hiding the dialog, showing the alert or logging is caught and
		// printed, so it never reaches the network that reported the error.
		try {
			WebServicesUtil.hideConnectingDialog();

			new AlertDialog.Builder(getActivity()).setTitle(R.string.share_alert_title)
					.setMessage(R.string.share_alert_message_ko).setPositiveButton(R.string.general_ok, null).show();

			Log.d("ERROR", e.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	@Override
	public void onShareCancelled()
	{
		WebServicesUtil.hideConnectingDialog();
	}
	
	/**
	 * Hides any connecting dialog still showing when the fragment resumes, then resets the title
	 * and disables the right button.
	 */
	@Override
	public void onResume()
	{
		Log.d("CHECK MAP", "On Resume ScoreFragment");
		super.onResume();

		WebServicesUtil.hideConnectingDialog();

		getActivity().setTitle(R.string.share_score_title_bar);

		disableRightButton();
	}
}
