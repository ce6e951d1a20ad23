/*
 * Lists the friend requests the user has received and lets them accept or refuse each one. The
 * list lives in the fragment and is fetched from the server on first creation, or when another
 * screen has called setForceSync. onWebServiceResponse sorts and shows the fetched list and stores
 * its size as the pending-request count in the application's notifications. Accepting or refusing
 * remembers the friend in tmpFriend; on success that friend is removed, the count drops by one and
 * FriendsFragment.setForceSync is called.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest.WebServicesCallback;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServices.RequestType;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class FindFriendsFragment extends SlideMenuFragment implements
        WebServicesCallback, OnClickListener {

    private static final String TAG = FindFriendsFragment.class.getSimpleName();

    /**
     * Kept across view recreations while this fragment instance lives; each onCreateView builds a
     * new adapter around this same list, which updateFriendsList refills in place.
     */
    private List<Friend> friends;
    private ListView listView;
    private FriendsListAdapter listAdapter;
    private View tv_no_result;

    /**
     * Static so other screens can ask for a reload through setForceSync; it is reset as soon as a
     * fetch starts.
     */
    private static boolean forceSync = false;

    /**
     * Friend of the latest accept or refuse call, removed from the list when the server answers
     * with success; a second action before that answer replaces it.
     */
    private Friend tmpFriend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        getActivity().setTitle(R.string.find_friends_title_bar);

        AdTracker.trackEvent("friends_find", "find friends screen");
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Find_friends", "Amigos::::Buscar_amigos", "find_friends");

        View gv = inflater.inflate(R.layout.fragment_find_friends, null);

        listView = (ListView) gv.findViewById(R.id.listView);
        tv_no_result = gv.findViewById(R.id.tv_no_result);

        gv.findViewById(R.id.btnInviteFriends).setOnClickListener(this);

        // A missing list means this is the first creation, so a fetch is forced.
        if (friends == null) {
            friends = new ArrayList<Friend>();
            forceSync = true;
        }

        if (forceSync) {
            forceSync = false;

            WebServicesUtil.showConnectingDialog(getActivity(),
                    R.string.message_connecting_connecting);
            WebServices.getNewFriendRequests(this);
        }

        // This fragment is passed to the adapter as click listener, so accept and deny buttons in
        // the rows reach onClick.
        listAdapter = new FriendsListAdapter(getActivity(), friends, this, FriendsListAdapter.TYPE_RECEIVED_REQUESTS);
        listView.setAdapter(listAdapter);

        return gv;
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnDeny: {
                ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Friends::::Find_friends--Friend_Request_refused", "Amigos::::Buscar_amigos--Solicitud_amistad_rechazada", "find_friends_request_refused");
                // The clicked button's tag is read as the Friend of its row.
                Friend friend = (Friend) v.getTag();
                unfriend(friend);
            }
                break;

            case R.id.btnAccept: {
                ZentaTixCTagManager.sharedTCDemoTagManager().executeEvent("Navigation", "Friends::::Find_friends--Friend_Request_accepted", "Amigos::::Buscar_amigos--Solicitud_amistad_aceptada", "find_friends_request_accepted");
                Friend friend = (Friend) v.getTag();
                acceptFriend(friend);
            }
                break;
            case R.id.btnInviteFriends: {
                switchFragment(new InviteFriendsFragment());
            }
                break;

            default:
                break;

        }

    }

    private void acceptFriend(Friend friend) {
        tmpFriend = friend;
        WebServicesUtil.showConnectingDialog(getActivity(),
                R.string.message_connecting_connecting);
        WebServices.acceptFriendRequest(friend, this);
    }

    private void unfriend(Friend friend) {
        tmpFriend = friend;
        WebServicesUtil.showConnectingDialog(getActivity(),
                R.string.message_connecting_connecting);
        WebServices.unfriend(friend, this);
    }

    @Override
    public void onWebServiceResponse(RequestType type, ServiceError error,
            byte[] data, JSONObject json) {

        // The dialog is hidden for every response, success or error, before the type is looked at.
        WebServicesUtil.hideConnectingDialog();

        if (error == ServiceError.ServiceErrorNone) {

            if (type == RequestType.RequestTypeGetNewFriendRequests) {
                List<Friend> list = UtilsJSON.getFriendsListFromJSON(json, true);
                updateFriendsList(list);

                Notifications notif = Application.getNotifications();
                // The size of the fetched list becomes the pending-request count.
                notif.setNewFriendRequests(list.size());
                Application.setNotifications(notif);

            } else if (type == RequestType.RequestTypeUnfriend
                    || type == RequestType.RequestTypeAcceptFriendRequest) {

                // Removes the remembered friend from the shown list, refreshes the rows and calls
                // FriendsFragment.setForceSync.
                friends.remove(tmpFriend);
                listAdapter.notifyDataSetChanged();
                FriendsFragment.setForceSync();

                Notifications notif = Application.getNotifications();
                int count = notif.getNewFriendRequests();
                // Decreases by one without going below zero: 3 becomes 2, and 0 stays 0.
                notif.setNewFriendRequests(count > 0 ? count - 1 : 0);
                Application.setNotifications(notif);
            }

        } else {
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(),
                    error);
        }
    }

    private void updateFriendsList(List<Friend> list) {

        // Friends ordered by requests first
        Collections.sort(list, new Comparator<Friend>() {

            @Override
            public int compare(Friend f1, Friend f2) {

                // Boolean.compareTo orders false before true, so comparing f2 with f1 reverses
                // that: if f1 has a received request and f2 does not, the result is -1 and f1
                // comes first. Ties fall back to the sent flag in the same way.
                int comp = Boolean.valueOf(f2.isConnectRequestReceived())
                        .compareTo(f1.isConnectRequestReceived());
                if (comp == 0)
                    comp = Boolean.valueOf(f2.isConnectRequestSent())
                            .compareTo(f1.isConnectRequestSent());

                return comp;
            }
        });

        for (Friend friend : list) {
            // The friends listed here all are requests received
            friend.setConnectRequestReceived(true);
        }

        // An empty result shows the no-result label; INVISIBLE hides it while keeping its space.
        if (list.size() == 0)
            tv_no_result.setVisibility(View.VISIBLE);
        else
            tv_no_result.setVisibility(View.INVISIBLE);

        // Refills the same list object that the adapter holds, then tells the adapter to redraw.
        friends.clear();
        friends.addAll(list);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the next onCreateView of this fragment fetch the requests again.
     */
    public static void setForceSync() {
        forceSync = true;
    }
}
