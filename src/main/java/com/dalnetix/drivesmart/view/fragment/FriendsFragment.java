/*
 * Lists the user's friends, loaded from the web service and sorted highest points first, and opens
 * a profile when a row is tapped. onCreateView starts a friends-list request when the list is new
 * or when a static forceSync flag is set. onWebServiceResponse then refills the shared list in
 * place and refreshes the adapter. A tapped row opens WallFragment directly for the current user,
 * or after a friend-profile request for anyone else. The right header button leads to
 * FindFriendsFragment and shows the number of new friend requests.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.ad4Push.Ad4PushManager;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class FriendsFragment extends SlideMenuFragment implements AdapterView.OnItemClickListener, WebServiceRequest.WebServicesCallback {

    @SuppressWarnings("unused")
    private static final String TAG = FriendsFragment.class.getSimpleName();

    private List<Friend> friends;
    private FriendsListAdapter listAdapter;
    private ListView listView;
    private TextView tv_no_result;

    /**
     * This flag is static, so it outlives fragment instances. It is set by setForceSync, for
     * example after an unfriend, and cleared when the reload starts in onCreateView.
     */
    private static boolean forceSync;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When requests are pending, the count is appended to the button label as HTML: 2 requests
        // give the add-friends text, a colored bar, then 2. With none, the button shows the plain
        // label.
        int requests = Application.getNotifications().getNewFriendRequests();
        if (requests > 0) {
            String friendsText = getResources().getString(R.string.friends_add_friends);
            String buttonText = friendsText + "<font color='#006aa3'> | </font>" + requests;
            enableRightButton(Html.fromHtml(buttonText), 1);

        } else {
            enableRightButton(R.string.friends_add_friends, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.friends_title_bar);

        AdTracker.trackEvent("friends_list", "display list of friends");
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Friends_list", "Amigos::::Lista_amigos", "friends_list");
        
        Ad4PushManager.getAd4PushManager().addState("Friends");

        View gv = inflater.inflate(R.layout.fragment_friends, null);

        listView = (ListView)gv.findViewById(R.id.listView);
        tv_no_result = (TextView)gv.findViewById(R.id.tv_no_result);

        // friends is an instance field, so it is null only the first time this instance builds its
        // view. An instance that is kept keeps its loaded list and skips the request unless
        // forceSync is set.
        if (friends == null) {
            friends = new ArrayList<Friend>();
            forceSync = true;
        }

        // Reload the friends list on first creation or when a refresh was requested
        if (forceSync) {
            // The flag is cleared before the request is sent, so a later view creation does not
            // reload again unless setForceSync is called.
            forceSync = false;
            WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
            WebServices.getFriendsList(this);
        }

        // The adapter is given the same list object that the response later clears and refills.
        listAdapter = new FriendsListAdapter(getActivity(), friends, null, FriendsListAdapter.TYPE_APP_FRIENDS);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        return gv;
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    @Override
    protected void onRightButtonClicked() {
        switchFragment(new FindFriendsFragment());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes friends directly, which matches the rows because the adapter shares
        // this list.
        Friend friend = friends.get(position);
        // The user id comparison ignores case.
        boolean itsMe = LoginManager.getUserId().equalsIgnoreCase(friend.getUserId());
        if (itsMe) {
            switchFragment(new WallFragment());
        } else {
            // The profile request uses this fragment as callback, and its reply opens a
            // WallFragment for that friend.
            WebServices.getFriendProfile(friend.getUserId(), this);
        }
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] resultIn, JSONObject resultOut) {
        WebServicesUtil.hideConnectingDialog();

        if (error == WebServices.ServiceError.ServiceErrorNone) {
            if (type == WebServices.RequestType.RequestTypeGetFriendsList) {
                List<Friend> tmp = UtilsJSON.getFriendsListFromJSON(resultOut, true);

                // Mark every listed friend as connected
                for (Friend friend : tmp) {
                    friend.setConnected(true);
                }

                // Sort them by points
                Collections.sort(tmp, new Comparator<Friend>() {
                    @Override
                    public int compare(Friend f1, Friend f2) {
                        // f2 is compared to f1, so higher points come first: a friend with 120
                        // points sorts before one with 80.
                        return Long.valueOf(f2.getUserPoints().getPoints()).compareTo(Long.valueOf(f1.getUserPoints().getPoints()));
                    }});

                // The empty-result text is visible only when the reply holds no friends.
                tv_no_result.setVisibility(tmp.size() == 0 ? View.VISIBLE : View.INVISIBLE);

                // Replace old contents just removing and adding to avoid losing pointer
                friends.clear();
                friends.addAll(tmp);

                listAdapter.notifyDataSetChanged();

                // The device info gets the refilled list's size, which equals tmp.size() at this
                // point.
                Ad4PushManager.getAd4PushManager().updateDeviceInfoFriends(friends.size());

                Notifications notif = Application.getNotifications();
                // The stored total is one less than the list size, so 5 listed entries store 4.
                notif.setTotalFriends(tmp.size() - 1);                
                Application.setNotifications(notif);
            } else if (type == WebServices.RequestType.RequestTypeGetFriendProfile) {
                // The parsed profile goes to a new WallFragment rather than to
                // FriendProfileFragment.
                FriendProfile friend = UtilsJSON.getFriendProfileFromJSON(resultOut);
                WallFragment f = new WallFragment();
                f.setFriendProfile(friend);

                switchFragment(f);
                
                AdTracker.trackEvent("friend_profile", "displaying friend profile page");
            }

        } else {
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
        }
    }

    /**
     * Called from other screens to request a reload the next time this fragment's view is created.
     */
    public static void setForceSync() {
        forceSync = true;
    }
}
