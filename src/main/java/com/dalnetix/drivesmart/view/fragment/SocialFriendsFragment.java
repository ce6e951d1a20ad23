/*
 * Lists the contacts of one social network so the user can accept, request or invite them as
 * friends in the app. setSource saves the network and onCreateView recovers it, then loads
 * contacts asynchronously through SocialContacts into a list sorted with app users first, then by
 * name. A tap on a row button picks an action from the friend's request state. Accept and request
 * calls go to the web service with this fragment as callback, and tmpFriend holds the friend acted
 * on until the response updates the list. Activity results are forwarded to SocialContacts for its
 * own network flows.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialContacts;
import com.dalnetix.drivesmart.social.SocialNetwork;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SocialFriendsFragment extends SlideMenuFragment implements WebServiceRequest.WebServicesCallback, View.OnClickListener {
	private static final String TAG = SocialFriendsFragment.class.getSimpleName();

	private FriendsListAdapter listAdapter;
	/**
	 * Backing list shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List <Friend> friends;
	private SocialContacts socialContacts;
	private SocialNetworks.Network source;
	/**
	 * Friend of the last accept or send request, read when the web service answers; a second
	 * request sent before that answer overwrites it.
	 */
	private Friend tmpFriend;
	
    private ListView listView;
    private TextView tv_no_result;


	/**
	 * Call before the view is built; onCreateView reads the saved source back instead of using the
	 * field.
	 */
	public void setSource(SocialNetworks.Network source)
	{
		this.source = source;

		saveObject(source);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.source = (SocialNetworks.Network) recoverObject(savedInstanceState);

		SocialNetwork network = SocialNetworks.getSocialNetwork(this.source, getActivity());

		ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Add_friends--Facebook_friends_list", "Amigos::::Añadir_amigos--Lista_amigos_Facebook", "friends_find_facebook");


		getActivity().setTitle(UtilsLanguage.toUpperCase(network.getDisplayName(), Locale.getDefault()));

		View gv = inflater.inflate(R.layout.fragment_friends, null);

		listView =  (ListView) gv.findViewById(R.id.listView);
        tv_no_result = (TextView)gv.findViewById(R.id.tv_no_result);

		this.friends = new ArrayList <Friend> ();
		this.listAdapter = new FriendsListAdapter(getActivity(), this.friends, this, FriendsListAdapter.TYPE_SOCIAL_FRIENDS);

		listView.setAdapter(this.listAdapter);


		this.socialContacts = new SocialContacts(getActivity(), this.source);

		this.socialContacts.getContacts(new SocialContacts.SocialContactsCallback() {
			@Override
			public void onSocialContacts(List<Friend> contacts)
			{
				updateFriendsList(contacts);
			}
		});

		return gv;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		this.socialContacts.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected boolean needsLogin()
	{
		return true;
	}

	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		// Row buttons use the id from the Facebook SDK resources, and the friend comes from the
		// view's tag. A received request is accepted. If no request has been sent, non-users are
		// invited and app users get a request. A friend who already has a sent request gets no
		// action.
		if (id == com.facebook.android.R.id.button) {
			ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Friends::::Add_friends--Facebook_friends_list--Send_request_button", "Amigos::::Añadir_amigos--Lista_amigos_Facebook--Boton_enviar_solicitud", "friends_find_facebook_send_request");

			final Friend friend = (Friend) v.getTag();

			if (friend.isConnectRequestReceived()) {
				acceptFriend(friend);
			}
			else if (!friend.isConnectRequestSent()) {
				if (!friend.isUsingApp()) {
					inviteFriend(friend);
				}
				else {
					sendRequest(friend);
				}
			}
		}
	}


	private void acceptFriend(Friend friend) {
		this.tmpFriend = friend;
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		WebServices.acceptFriendRequest(friend, this);

	}

	private void sendRequest(Friend friend) {
		this.tmpFriend = friend;
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		WebServices.sendFriendRequest(friend, this, WebServices.FriendRequestType.getFriendRequesttypeFacebook);
	}


	private void inviteFriend(final Friend friend) {
		// Once the network reports the invite sent, a friend request follows for the same friend.
		this.socialContacts.inviteFriendToApp(friend.getUserId(), new SocialContacts.SocialContactsInviteCallback(){

			@Override
			public void onInviteSent() {
				sendRequest(friend);

			}
		});
	}


    /**
     * Sorts the given list in place with app users before non-users and each group by full name,
     * so an app user named Zoe comes before a non-user named Adam. The no-result text shows for an
     * empty list, and INVISIBLE keeps its layout space.
     */
    private void updateFriendsList(List<Friend> list)
	{
    	Collections.sort(list, new Comparator<Friend>() {
				@Override
				public int compare(Friend o1, Friend o2)
				{
					if (o1.isUsingApp() != o2.isUsingApp()) {
						return Boolean.valueOf(o2.isUsingApp()).compareTo(Boolean.valueOf(o1.isUsingApp()));
					}

					return o1.getFullName().compareTo(o2.getFullName());
				}
    	});
		tv_no_result.setVisibility(list.size()==0 ? View.VISIBLE : View.INVISIBLE);
		// Clearing then adding keeps the adapter's list object. Passing this.friends itself would
		// empty it before the copy, which is why the send-request branch passes a copy.
		this.friends.clear();
		this.friends.addAll(list);
		this.listAdapter.notifyDataSetChanged();
	}


	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte [] dataResponse, JSONObject jsonResponse)
	{
		WebServicesUtil.hideConnectingDialog();

		if (error == WebServices.ServiceError.ServiceErrorNone) {
			if (type == WebServices.RequestType.RequestTypeAcceptFriendRequest) {
				// An accepted friend leaves this list, and the friends screen is flagged to sync.
				this.friends.remove(this.tmpFriend);
				this.listAdapter.notifyDataSetChanged();
				//Update friends Fragment
				FriendsFragment.setForceSync();
			}

			else if (type == WebServices.RequestType.RequestTypeSendFriendRequest) {
				// Marks the request as sent so the row's state and the sort reflect it.
				this.tmpFriend.setConnectRequestSent(true);

				//Forzar la copia de la lista para que no de error
				List <Friend> list = new ArrayList <Friend> ();

				list.addAll(this.friends);

				updateFriendsList(list);
			}
		}
		else {
			// Any failed request, of either type, shows the default error alert.
			WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
	}
}
