/*
 * Connects the app to Facebook through the SDK's Session and makes sure a session is open with the
 * needed permissions before any invite or share runs. Each public invite or share method first
 * calls getAccessToken, then opens a requests web dialog, sends an Open Graph request batch or
 * posts to the feed, and reports the outcome through the caller's callback. A single shared
 * instance holds the activity from the latest getInstance call, and that activity is used for
 * dialogs, strings and toasts. Login and permission results reach the session only when the host
 * activity forwards onActivityResult here.
 */
package com.dalnetix.drivesmart.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

class FacebookNetwork extends SocialNetwork implements Constants {

	/**
	 * Created on the first getInstance call and reused afterwards; there is no per-activity copy.
	 */
	private static FacebookNetwork instance;
	private static final String TAG = FacebookNetwork.class.getSimpleName();
	
	/**
	 * Checked in the status callback. When the caller asks for it, these are requested before the
	 * publish permission.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("email","user_friends");
	/**
	 * Required by every Open Graph and feed post; the status callback asks for it after the read
	 * permissions are settled.
	 */
	private static final List<String> PUBL_PERMISSIONS = Arrays.asList("publish_actions");

	private Activity activity;
	
	/**
	 * Resolved once, when the class is initialized, from the application context. Used as the type
	 * prefix for Open Graph objects and actions, e.g. namespace + ":trip" or namespace +
	 * ":finish".
	 */
	public static final String FACEBOOK_NAMESPACE = Application.getContext().getResources().getString(R.string.facebook_namespace);

	private FacebookNetwork() {
		
	}
	
	/**
	 * Always returns the same instance, so callers should pass the current foreground activity
	 * before starting a flow.
	 */
	public static FacebookNetwork getInstance(Activity activity) {
		if (instance == null) {
			instance = new FacebookNetwork();
		}
		
		// Overwritten on every call so that later login requests, dialogs and toasts attach to the
		// newest activity rather than one that may have finished.
		instance.activity = activity;
		return instance;
	}
	
	/**
	 * Nothing to prepare here; the session is opened on demand by getAccessToken.
	 */
	@Override
	public void initialize(Context context) {
	    
	}

	@Override
	public String getDisplayName() {
		return "Facebook";
	}

    /**
     * After the token is cleared, the next getAccessToken finds no opened session and goes through
     * a full login again.
     */
    @Override
    public void clearAccessToken() {
        // Clear facebook login session
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();            
        }
    }

    @Override
	public void getAccessToken(final AccessTokenCallback callback) {
		// The public entry point also asks for the read permissions; the invite and share methods
		// here call the private overload with false instead.
		getAccessToken(callback, true);
	}
	
	/**
	 * With an already opened session the token is delivered synchronously and the permission lists
	 * are not checked in that branch. Otherwise openActiveSession starts the login UI, and the
	 * result arrives through the status callback.
	 */
	private void getAccessToken(final AccessTokenCallback callback, final boolean requestReadPermissions) {

		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			// Already logged into Facebook
			final String token = Session.getActiveSession().getAccessToken();
			callback.onAccessToken(getSocialNetworkID(), token);
		} else {
			// Login into Facebook
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// The SDK may call this several times: once per state change, and again after
					// each permission request completes. Every call re-runs the permission checks
					// from scratch.
					getAccessTokenStatusCallback(session, state, exception, callback, requestReadPermissions);
				}
			});
		}
	}
	

	/**
	 * The host activity must forward its results here, or the SDK never completes the login and
	 * permission dialogs it started. Without an active session the result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Session.getActiveSession() != null) {
			Log.d("facebook", "onActivityResult with session != null");
		    Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}		
	}
	
	/**
	 * Drives the login and permission steps as a loop over status callbacks: each call asks for at
	 * most one missing permission set or delivers the token. States that are not yet opened (for
	 * example while opening) produce no callback at all, because a later invocation will follow.
	 */
	private void getAccessTokenStatusCallback(Session session, SessionState state, Exception exception, final AccessTokenCallback callback, final boolean requestReadPermissions) {
		try {
			Log.d("facebook", "********************");
			Log.d("facebook", "getAccessTokenStatusCallback --> "+state.toString());
			// Rethrows the reported error so the catch blocks below handle it, including user
			// cancellation.
			if (exception != null) throw exception;

			if (state.isOpened()) {
				// Accumulated with AND, so it stays true only if every listed permission is
				// granted; an empty list would leave it true.
				boolean rPermissions = true;
				for (String perm : READ_PERMISSIONS) { 
					rPermissions &=  session.getPermissions().contains(perm);
				}
				
				boolean pPermissions = true;
				for (String perm : PUBL_PERMISSIONS) { 
					pPermissions &=  session.getPermissions().contains(perm);
				}
				
				Log.d("facebook", "rPermissions --> "+rPermissions);
				Log.d("facebook", "requestReadPermissions --> "+requestReadPermissions);
				Log.d("facebook", "pPermissions --> "+pPermissions);
								
				// Trace for a share call (requestReadPermissions false) on a session that lacks
				// publish_actions: this branch is skipped, the next one requests publish
				// permission, the SDK calls back again with all permissions present, and the else
				// branch delivers the token.
				if (!rPermissions && requestReadPermissions) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, READ_PERMISSIONS);
					session.requestNewReadPermissions(newPermissionsRequest);
				} else if (!pPermissions) {
				    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PUBL_PERMISSIONS);
                    session.requestNewPublishPermissions(newPermissionsRequest);
				} else {
					// Read from the active session rather than the session parameter; both refer
					// to the session opened by openActiveSession.
					final String token = Session.getActiveSession().getAccessToken();
					Log.d("facebook", "Facebook token received");
					// Deliver the callback through the looper instead of from inside the status callback
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							callback.onAccessToken(getSocialNetworkID(), token);
						}
					});
				}
			}
	    } catch (FacebookOperationCanceledException e1) {
	    	// Closing the session makes the next attempt start a fresh login instead of reusing a
	    	// half-open session.
	    	Log.d(TAG, "User cancelled");
	    	session.close();
	    	// Deliver the callback through the looper instead of from inside the status callback
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					callback.onAccessTokenCancelled();
				}
			});
	    }  catch (final Exception e1) {
	    	// Any other failure, including those rethrown from the exception parameter, closes the
	    	// session and is passed to the caller unchanged.
	    	Log.e(TAG, "Couldn't open Facebook session", e1);
	    	session.close();
	    	// Deliver the callback through the looper instead of from inside the status callback
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					callback.onAccessTokenError(e1);
				}
			});
	    }
		
	}
	
    
    /**
     * Passes false, so only the publish permission is enforced before the dialog opens.
     */
    @Override
	public void inviteFriendToApp(final String userID, final InviteFriendToAppCallback callback) {
		
		getAccessToken(new AccessTokenCallback() {
			
			@Override
			public void onAccessToken(SocialNetworks.Network social, String token) {
				showInviteFriendDialog(userID, callback);				
			}
			
			@Override
			public void onAccessTokenError(Exception e) {
				callback.onInviteError(e);
			}
			
			@Override
			public void onAccessTokenCancelled() {
				callback.onInviteCancelled();
			}
		}, false);
	}
	
	/**
	 * Requires an opened active session, which the getAccessToken call in inviteFriendToApp
	 * provides. The "to" parameter preselects the recipient in the requests dialog.
	 */
	private void showInviteFriendDialog(String userID, final InviteFriendToAppCallback callback) {
		//request to send the invitation
		Bundle params = new Bundle();
		params.putString("to", userID);
		params.putString("title", activity.getString(R.string.find_friends_fb_invite_caption));
		params.putString("message", activity.getString(R.string.find_friends_fb_invite_description));
		
		WebDialog.OnCompleteListener myListener = new WebDialog.OnCompleteListener() {
			
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// Tested before the generic error branch so that a cancelled dialog is reported as
				// a cancellation and not as an error.
				if (error instanceof FacebookOperationCanceledException) {
					Log.d(TAG, "User cancelled");
					callback.onInviteCancelled();
				} else if (error != null){
					Log.w(TAG, "Network Error: ", error);
					callback.onInviteError(error);
				} else if (values != null && values.getString("request") != null){
					// Success
					callback.onInviteSent();
				} else {
					// No data? Something went wrong
					Log.w(TAG, "Unknown error");
					// The callback receives a null exception when the dialog closes without an
					// error and without a request id.
					callback.onInviteError(null);
				}
			}
		};
		
		WebDialog requestsDialog = (
				new WebDialog.RequestsDialogBuilder(activity,
						Session.getActiveSession(),
						params)).setOnCompleteListener(myListener)
						.build();
		requestsDialog.show();

	}

	/**
	 * Records the analytics event before any login, so it is sent even if the user then cancels.
	 */
	@Override
	public void shareScore(final Trip trip, final Bitmap image, final ShareCallback callback) {

		ZentaTixCTagManager TCDemoTagManager = ZentaTixCTagManager.sharedTCDemoTagManager();
		TCDemoTagManager.executeEvent("Action", "Trip_screen::Trip_analysis::Share_with_friends--Facebook_button", "Pantalla_viaje::Analisis_viaje::Compartir_con_amigos--Boton_Facebook", "drive_share_facebook_score");
		
		getAccessToken(new AccessTokenCallback() {
			
			@Override
			public void onAccessToken(SocialNetworks.Network social, String token) {
				showImageBitmapFacebookDialog(trip, null, image, callback);
			}
			
			@Override
			public void onAccessTokenError(Exception e) {
				callback.onShareError(e);
			}
			
			@Override
			public void onAccessTokenCancelled() {
				callback.onShareCancelled();
			}
		}, false);
	}
	
	/**
	 * Builds one batch of three requests: upload the bitmap to staging, create an Open Graph
	 * object that uses the uploaded image, then post an action that references that object. Later
	 * requests read earlier results through the batch entry names. A record takes precedence over
	 * a trip; if both are null, the type names end in ":" with an empty suffix.
	 */
	private void showImageBitmapFacebookDialog(final Trip trip, final Record record, final Bitmap image, final ShareCallback callback) {
		// Singular form of the object and action in the Open Graphic call
		String object = "";
		String action = "";
		// Caption of the share dialog
		String title = null;
		String description = null;
		
		// Define if it is a share record or a score trip
		if (record != null){
			object = "record";
			action = "beat";
			
			title = activity.getResources().getString(record.getName());
			description = activity.getResources().getString(R.string.share_record_facebook_message);
		} else if (trip != null){
			object = "trip";
			action = "finish";
			
			// The title is the formatted message with the trip's global score filled in.
			title = activity.getString(R.string.share_score_facebook_message, trip.getScoreGlobal());
		}
		
		RequestBatch requestBatch = new RequestBatch();
		
		// Handler for any error during the call
		Request.Callback defaultCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null){
					Log.w(TAG, response.getError().getErrorMessage());
				}
			}
		};
		
		// Create the request to upload the Images
		Request request = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), image, defaultCallback);
		// This name is what the "{result=imageUpload:$.uri}" placeholder below refers to, so the
		// two must match.
		request.setBatchEntryName("imageUpload");
		requestBatch.add(request);
		
		// Create the object in Facebook: it will be created with the format: fb_namespace:parameter_name_object
        // Using a request helper to create the object
		OpenGraphObject ogObject = OpenGraphObject.Factory.createForPost(FACEBOOK_NAMESPACE + ":" + object);
		
		// Change the URL reference to give a file upload
		ogObject.setImageUrls(Arrays.asList("{result=imageUpload:$.uri}"));
		if (title != null) {
			ogObject.setTitle(title);
		}
		if (description != null) {
			ogObject.setDescription(description);
		}
		
        // Depends on the upload result, so it is added after the upload entry in the same batch.
        request = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ogObject, defaultCallback);
        // Referenced by the action's "{result=objectCreate:$.id}" property; renaming one requires
        // renaming the other.
        request.setBatchEntryName("objectCreate");
        requestBatch.add(request);
      
        // Asing to the action the object. The property (Custom Action dialog) will be replace with the name of the object
        OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost(FACEBOOK_NAMESPACE + ":" + action);
        // The property key is the object type name, e.g. "trip" for the finish action or "record"
        // for the beat action.
        ogAction.setProperty(object, "{result=objectCreate:$.id}");
		ogAction.setExplicitlyShared(true);
        
        // Since only this callback reaches the caller, a failure in an earlier step shows up here
        // as an action error.
        Request.Callback actionCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null){
					Log.w(TAG, response.getError().getErrorMessage());
					callback.onShareError(error.getException());
				} else {
					// The caller is notified first, and then the success toast is shown on the
					// stored activity.
					callback.onShareSent();
					Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok),
			        		Toast.LENGTH_SHORT).show();
				}
			}
		};
        
        request = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), ogAction, actionCallback);
        requestBatch.add(request);
        
        // Sends every request of the batch in one asynchronous call; the method returns
        // immediately.
        requestBatch.executeAsync();
	}
	
	@Override
	public void shareBadge(final Badge badge, final ShareCallback callback) {
		
		ZentaTixCTagManager TCDemoTagManager = ZentaTixCTagManager.sharedTCDemoTagManager();
		// Both event labels get the badge name substituted for the "#Badge_name#" placeholder.
		TCDemoTagManager.executeEvent("Action", "Badges::#Badge_name#::Share_with_friends--Facebook_button".replace("#Badge_name#", badge.getName()), "Insignias::#Badge_name#::Compartir_con_amigos\u2014Boton_Google+".replace("#Badge_name#", badge.getName()), "drive_share_facebook_badge");

		getAccessToken(new AccessTokenCallback() {
			
			@Override
			public void onAccessToken(SocialNetworks.Network social, String token) {
				showShareBadgeDialog(badge, callback);				
			}
			
			@Override
			public void onAccessTokenError(Exception e) {
				callback.onShareError(e);
			}
			
			@Override
			public void onAccessTokenCancelled() {
				callback.onShareCancelled();
			}
		}, false);
	}
	
	/**
	 * The record image is decoded only after login succeeds, and then goes through the shared
	 * image-and-object batch.
	 */
	@Override
    public void shareRecord(final Record record, final ShareCallback callback) {
        getAccessToken(new AccessTokenCallback() {
            
            @Override
            public void onAccessToken(SocialNetworks.Network social, String token) {
                Bitmap image = BitmapFactory.decodeResource(activity.getResources(), record.getRecordImage());
                showImageBitmapFacebookDialog(null, record, image, callback);               
            }
            
            @Override
            public void onAccessTokenError(Exception e) {
                callback.onShareError(e);
            }
            
            @Override
            public void onAccessTokenCancelled() {
                callback.onShareCancelled();
            }
        }, false);
	}
	
	/**
	 * Builds the same upload, record object and beat action batch as the record branch of
	 * showImageBitmapFacebookDialog, always with the record title and record message.
	 */
	private void showShareRecordDialog(Record record, final ShareCallback callback) {
		Bitmap image = BitmapFactory.decodeResource(activity.getResources(), record.getRecordImage());
		
		// This ia similar to other methods 
		RequestBatch requestBatch = new RequestBatch();
		
		Request.Callback defaultCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null){
					Log.w(TAG, response.getError().getErrorMessage());
				}
			}
		};
		
		// With the bitmap obtain the uri where the image was temporary upload
		Request request = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), image, defaultCallback);
		request.setBatchEntryName("imageUpload");
		requestBatch.add(request);
		
		// Create the object Record (aplication record, not drive score record) in the Define Object Screen in Facebook
		// The name need to be fb_namespace:parameter_name_object
        // Using a request helper to create the object
		OpenGraphObject ogObject = OpenGraphObject.Factory.createForPost(FACEBOOK_NAMESPACE + ":record");
		ogObject.setImageUrls(Arrays.asList("{result=imageUpload:$.uri}"));
		
		ogObject.setTitle(activity.getResources().getString(record.getName()));
		ogObject.setDescription(activity.getResources().getString(R.string.share_record_facebook_message));
		
        request = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ogObject, defaultCallback);
        request.setBatchEntryName("objectCreate");
        requestBatch.add(request);
        
        // Action Beat.
        OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost(FACEBOOK_NAMESPACE + ":" + "beat");
        ogAction.setProperty("record", "{result=objectCreate:$.id}");
        ogAction.setExplicitlyShared(true);
        
        Request.Callback actionCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null){
					Log.w(TAG, response.getError().getErrorMessage());
					callback.onShareError(error.getException());
				} else {
					callback.onShareSent();
					Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok),
			        		Toast.LENGTH_SHORT).show();
				}
			}
		};
        
        request = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), ogAction, actionCallback);
        requestBatch.add(request);
        
        requestBatch.executeAsync();
	}
	
	
	/**
	 * Unlike the trip and record shares, there is no upload step: the image URL comes from
	 * UtilsBadges, so the batch holds only the object creation and the unlock action.
	 */
	private void showShareBadgeDialog(final Badge badge, final ShareCallback callback) {
		
		String image = UtilsBadges.getBadgeSharingImageUrl(badge);	
		// The description joins the badge's own description and the localized share message with "
		// - ".
		String description = badge.getDescription() + " - " + activity.getString(R.string.share_badge_facebook_message);
		
		// This ia similar to other methods 
		RequestBatch requestBatch = new RequestBatch();

		Request.Callback defaultCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null){
					Log.w(TAG, response.getError().getErrorMessage());
				}
			}
		};
		
		OpenGraphObject ogObject = OpenGraphObject.Factory.createForPost(FACEBOOK_NAMESPACE + ":badge");
		ogObject.setImageUrls(Arrays.asList(image));
		
		ogObject.setTitle(badge.getName());
		ogObject.setDescription(description);
		
        Request request = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ogObject, defaultCallback);
        request.setBatchEntryName("objectCreate");
        requestBatch.add(request);
        
        OpenGraphAction ogAction = OpenGraphAction.Factory.createForPost(FACEBOOK_NAMESPACE + ":" + "unlock");
        // Links the unlock action to the badge object created earlier in this batch.
        ogAction.setProperty("badge", "{result=objectCreate:$.id}");
        ogAction.setExplicitlyShared(true);
        
        Request.Callback actionCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null){
					Log.w(TAG, response.getError().getErrorMessage());
					callback.onShareError(error.getException());
				} else {
					callback.onShareSent();
					Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok),
			        		Toast.LENGTH_SHORT).show();
				}
			}
		};
        
        request = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), ogAction, actionCallback);
        requestBatch.add(request);
        
        requestBatch.executeAsync();
	}

    /**
     * Uses the publish-only permission path, like the other share methods, before posting to the
     * feed.
     */
    @Override
	public void shareApp(final ShareCallback callback) {
		getAccessToken(new AccessTokenCallback() {
			
			@Override
			public void onAccessToken(SocialNetworks.Network social, String token) {
				showShareAppDialog(callback);
			}
			
			@Override
			public void onAccessTokenError(Exception e) {
				callback.onShareError(e);
			}
			
			@Override
			public void onAccessTokenCancelled() {
				callback.onShareCancelled();
			}
		}, false);
	}

	/**
	 * Sends a single feed post (not an Open Graph batch) to the me/feed edge with a message, a
	 * link and a picture.
	 */
	private void showShareAppDialog(final ShareCallback callback) {

		// The picture URL is chosen by the current language code; for example, a code of "es"
		// selects icon_es.png.
		String picture = String.format("https://static.example/Content/themes/DriveSmart/img/fb/icon_%s.png", UtilsLanguage.getCurrentLanguageCode());
		String message = activity.getResources().getString(R.string.share_app_message_social);
		
 		// Create the request parameters
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("link", getLink());
		params.putString("picture", picture);


		Request request = new Request(
				Session.getActiveSession(),"me/feed",params,HttpMethod.POST);

		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {

				FacebookRequestError error = response.getError();

				if (error == null) {

					callback.onShareSent();
					Toast.makeText(activity, activity.getResources().getString(R.string.share_alert_message_ok),
							Toast.LENGTH_SHORT).show();
				}
				else {
					// show the error.
					Log.w(TAG, response.getError().getErrorMessage());
					callback.onShareError(error.getException());
				}
			}
		});

		// The callback set above handles both success and failure, so nothing is returned here.
		request.executeAsync();
	}
	
	/**
	 * Supplies the link that showShareAppDialog attaches to the feed post.
	 */
	public String getLink() {
		return activity.getResources().getString(R.string.share_link_google_plus);
	}

	/**
	 * Returns a string resource id, not text; the caller resolves it.
	 */
	@Override
	public int getConnectingMessage() {
		return R.string.message_connecting_facebook;
	}
	
	/**
	 * No intent handling is needed; login results arrive through onActivityResult instead.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		
	}
	
	/**
	 * Nothing is released on stop; the active session stays as it is.
	 */
	@Override
	public void onStop() {
		
	}

}
