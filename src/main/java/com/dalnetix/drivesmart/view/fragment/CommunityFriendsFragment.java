/*
 * Lets the user search community users by text and send or accept friend requests from the
 * results. A search starts from the keyboard's search action or a button, goes through `search`
 * for a length check, and then through `searchFriends`, which opens a connecting dialog and calls
 * the web service. Every reply comes back to `onWebServiceResponse`. That method updates the
 * shared `friends` list behind the adapter, putting app users first and sorting each group by
 * name, and then hides the dialog. Send and accept replies act on `tmpFriend`, so they refer to
 * whichever friend was set by the most recent request.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.FriendsListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CommunityFriendsFragment extends SlideMenuFragment implements WebServiceRequest.WebServicesCallback, View.OnClickListener  {
		
	private ListView listView;
	private FriendsListAdapter listAdapter;
	/**
	 * Friend whose send or accept request is awaiting a reply; each new request overwrites it.
	 */
	private Friend tmpFriend;
	/**
	 * Same list instance the adapter was built with, so updates must change its contents in place
	 * and then notify the adapter rather than assign a new list.
	 */
	private List<Friend> friends;
	private EditText edit_search;
	private TextView tv_information;
	
	private static final String TAG = CommunityFriendsFragment.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getActivity().setTitle(R.string.friends_invite_community_title);

		// Inflated without a parent; the `container` argument is not used.
		View gv = inflater.inflate(R.layout.fragment_community, null);
		listView = (ListView) gv.findViewById(R.id.listView);
		
		tv_information = (TextView) gv.findViewById(R.id.tv_information);
		
		
		ImageView img_delete = (ImageView) gv.findViewById(R.id.img_delete);
		img_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				edit_search.setText("");
				
			}
		});
		
		edit_search = (EditText) gv.findViewById(R.id.edit_search);
		// Returning `search`'s result marks the action as handled only when a search or hint was
		// shown; otherwise the system processes the key.
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	return search(v, actionId);
		    }
		});
		
		// The button reuses the keyboard path by passing `IME_ACTION_SEARCH` explicitly, so both
		// entry points apply the same length rule.
		gv.findViewById(R.id.btn_search_hide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				search(edit_search, EditorInfo.IME_ACTION_SEARCH);
				
			}
		});
		
		gv.findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				edit_search.setText("");
				
			}
		});

	
		friends = new ArrayList<Friend>();

		listAdapter = new FriendsListAdapter(getActivity(), friends, this, FriendsListAdapter.TYPE_APP_FRIENDS);
		listView.setAdapter(listAdapter);
		
		return gv;
		
	}
	
	/**
	 * Only `IME_ACTION_SEARCH` does anything. With "ab" (2 chars) the hint about more characters
	 * replaces the list; with "abc" (3 chars) a request is sent. In both cases the keyboard is
	 * hidden and true is returned.
	 */
	private boolean search(TextView v, int actionId){
		
		boolean closeKeyboard=false;
		
		String search_contents = v.getText().toString();
		
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        if(search_contents != null && search_contents.length()>2){
	        	
	        	closeKeyboard=true;
	        	
	        	searchFriends(search_contents);
	        	
	        }else if (search_contents != null && search_contents.length()<3){
	        	
	        	closeKeyboard=true;
	        	
	        	tv_information.setText(getActivity().getResources().getString(R.string.friends_invite_community_more_chars));
	        	
	        	listView.setVisibility(View.GONE);
	        	tv_information.setVisibility(View.VISIBLE);
	        	
	        }
	        
	    }
		
		if (closeKeyboard){
			
			UtilsView.hideKeyboard(getActivity(), edit_search);
        	
        }
		
		return closeKeyboard;
		
	}
	
	private void searchFriends (String search_contents){
		
		// The dialog opened here stays up until `onWebServiceResponse` hides it.
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_searching);
		
		// WebServiceRequest URL-encodes the text.
		WebServices.searchFriendsRequest(search_contents, this);

		
	}
	
	@Override
	protected boolean needsLogin() {
		return true;
	}
	
	@Override
	public void onClick(View v) {

		// The send button carries the Facebook SDK's `R.id.button` id. For both buttons the target
		// `Friend` is read from the clicked view's tag.
		if (v.getId() == com.facebook.android.R.id.button) {
			Friend friend = (Friend)v.getTag();
			if (friend != null){
				sendRequest(friend);
			}
		} else if (v.getId() == R.id.btnAccept) {
			acceptFriend((Friend) v.getTag());
		}
	}

	private void acceptFriend(Friend friend){
		
		tmpFriend = friend;
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		WebServices.acceptFriendRequest(friend, this);
	}
	
	private void sendRequest(Friend friend){
		
		tmpFriend = friend;
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
		WebServices.sendFriendRequest(friend, this);
	}
	
	/**
	 * Rebuilds the displayed list from `search_list`. For example, [Bob (no app), Carl (app), Ann
	 * (app)] becomes Ann, Carl, Bob, because the app users are listed first and each group is
	 * sorted separately. An empty list shows the no-results message instead of the list.
	 */
	private void updateFriendsList(List<Friend> search_list) {
		
		List<Friend> usingApp = getUsingAppList(true, search_list);
		List<Friend> notUsingApp = getUsingAppList(false, search_list);
		
		usingApp = orderList(usingApp);
		notUsingApp = orderList(notUsingApp);
		
		if (search_list == null || search_list.size() == 0){
			tv_information.setText(getActivity().getResources().getString(R.string.friends_invite_community_no_results));
			tv_information.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			tv_information.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		// Clearing first is why callers must not pass `friends` itself here; its contents would be
		// lost before being added back.
		friends.clear();
		friends.addAll(usingApp);
		friends.addAll(notUsingApp);
		
		listAdapter.notifyDataSetChanged();
		            	
	}
	
	/**
	 * Keeps the input order and returns a new list containing only friends whose `isUsingApp()`
	 * equals `list_asked`.
	 */
	private List<Friend> getUsingAppList(boolean list_asked, List<Friend> list_search){
		
		List<Friend> search_list = new ArrayList<Friend>();
		
		for (int i=0; i<list_search.size(); i++){
			Friend current_friend = list_search.get(i);
			if (current_friend.isUsingApp() == list_asked){
				search_list.add(current_friend);
			}
		}
		
		return search_list;
	}
	
	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private List<Friend> orderList(List<Friend> cummunity_list){
		
	
		Log.d("comparator_list", "******** ORDER LIST ********");
		            	
		// Friends without a name go last; the rest are sorted by full name
		Collections.sort(cummunity_list, new Comparator<Friend>() {

			@Override
			public int compare(Friend o1, Friend o2) {

				// Two unnamed friends compare as 0. An unnamed `o1` gives 1 and an unnamed `o2`
				// gives -1, so unnamed entries sink to the end. Named pairs use
				// `String.compareTo`, which is case-sensitive: "ann" sorts after "Bob". If an
				// exception is thrown, 1 is returned.
				int return_value=1; 
		          	
      		
				try {       			
	      			
					Log.d("comparator_list", "****************");
	      			Log.d("comparator_list", "o1.getFullName() --> " + o1.getFullName());		    			
	      			Log.d("comparator_list", "o2.getFullName() --> " + o2.getFullName());
	      			
	      			if (o1.checkIfNameIsNull(o1.getFullName())){
	      				
	      				if (o2.checkIfNameIsNull(o2.getFullName())){
	      					
	      					return_value = 0;
	      					
	      					Log.d("comparator_list", "LOS 2 SON NULL --> devolvemos 0");
	      					
	      				}else{
	      					
	      					return_value = 1;
	      					
	      					Log.d("comparator_list", "o1 es null --> devolvemos -1");
	      					
	      				}
	      				
	      			}else {
	      				
	      				if (o2.checkIfNameIsNull(o2.getFullName())){
	      					
	      					return_value = -1;
	      					
	      					Log.d("comparator_list", "o2 es null --> devolvemos 1");
	      					
	      				}else{
	      					
	      					return_value = o1.getFullName().compareTo(o2.getFullName());
	      					
	      					Log.d("comparator_list", "no hay nulls --> devolvemos " + return_value);
	      					
	      				}
	      				
	      			}	
	      		}catch (Exception e) {

					e.printStackTrace();	
					return_value = 1;
					Log.d("comparator_list", "EXCEPTION, DEVOLVEMOS 1");
				}
		    			
				return return_value;
				
			}

		});
		
		return cummunity_list;
		
	}

	
	@Override
	public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error,
			byte[] data, JSONObject response) {
		
		Log.d("search", "recibimos respuesta en el fragment!");
		
		if (error == WebServices.ServiceError.ServiceErrorNone) {//No error
		
			if (requestType == WebServices.RequestType.RequestTypeAcceptFriendRequest) {
				
				// The accepted user is removed from the visible results, and
				// `FriendsFragment.setForceSync` is called.
				friends.remove(tmpFriend);
				listAdapter.notifyDataSetChanged();
				FriendsFragment.setForceSync();
				
			}else if (requestType == WebServices.RequestType.RequestTypeSendFriendRequest) {
				
				tmpFriend.setConnectRequestSent(true);
				
				// A copy is passed because `updateFriendsList` clears `friends` before refilling
				// it. The list is re-sorted, and the adapter then shows the changed request state.
				List<Friend> searched_list = new ArrayList<Friend>();
				searched_list.addAll(friends);
				updateFriendsList(searched_list);
				
            }else if (requestType == WebServices.RequestType.RequestTypeSearchFriendsByText){
				
				// Turns the JSON reply into the new result list.
				List<Friend> search_list = UtilsJSON.getNotFriendsListFromJSON(response);
				updateFriendsList(search_list);
			}
		}else {
			WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
		
		// Runs after success and error alike, closing the dialog opened by whichever request
		// started.
		WebServicesUtil.hideConnectingDialog();
	}
}
