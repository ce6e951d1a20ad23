/*
 * Lays out a list of friends two per row, mapping row n to friends 2n and 2n+1 and hiding the
 * right half when the last row holds only one. getView inflates a fresh row on every call and
 * fills names and pictures from getFriendByListPosition. Tapping a name calls the
 * OnUserAdapterSelected listener with that friend's user id, read from the view's tag; updateItems
 * swaps in a new list and refreshes.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class PeopleLikersAdapter extends BaseAdapter implements View.OnClickListener 
{

	public interface OnUserAdapterSelected 
	{
		public abstract void onUserAdapterSelected(String userId);
	}

	private final ImageDownloader imagedownloader;
	private final LayoutInflater inflater;

	private Context context = null;
	private List<Friend> friends;
	private OnUserAdapterSelected userSelectedListener;


	public PeopleLikersAdapter(Context context, List<Friend> friends,OnUserAdapterSelected userSelectedListener)
	{
		this.context = context;
		this.friends = friends;
		this.userSelectedListener = userSelectedListener;
		imagedownloader = new ImageDownloader();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() 
	{
		// Rows are half the friend count rounded up: 4 friends give 2 rows, 5 give 5/2+1 = 3, and
		// an empty list gives 0.
		return hasRightView() ? friends.size()/2 : friends.size()/2+1;
	}

	@Override
	public Object getItem(int position) 
	{
		// Rows hold two friends, not one item, so item and id lookups return fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		// convertView is not reused; each call inflates a new row.
		View v = inflater.inflate(R.layout.list_item_people_liker, null);

		LinearLayout ll_right_content = (LinearLayout) v.findViewById(R.id.ll_right_content);
		TextView txt_name_user1 = (TextView) v.findViewById(R.id.txt_name_user1);
		TextView txt_name_user2 = (TextView) v.findViewById(R.id.txt_name_user2);

		ImageView img_profile1 = (ImageView) v.findViewById(R.id.img_profile1);
		ImageView img_profile2 = (ImageView) v.findViewById(R.id.img_profile2);
			
		// Default pictures stay shown until downloads replace them.
		img_profile1.setImageResource(R.drawable.profile);
		img_profile2.setImageResource(R.drawable.profile);

		List<Friend> line_friends = getFriendByListPosition(position);

		if(line_friends.size() > 0)
		{
			txt_name_user1.setText(line_friends.get(0).getFullName());
			imagedownloader.download(line_friends.get(0).getImageURL(), img_profile1);
			// The user id is stored as the name's tag, which onClick reads back.
			txt_name_user1.setTag(line_friends.get(0).getUserId());
			txt_name_user1.setOnClickListener(this);

			if(line_friends.size() > 1)
			{
				txt_name_user2.setText(line_friends.get(1).getFullName());
				imagedownloader.download(line_friends.get(1).getImageURL(), img_profile2);
				txt_name_user2.setTag(line_friends.get(1).getUserId());
				txt_name_user2.setOnClickListener(this);
	
				ll_right_content.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the right half while keeping its space in the layout.
				ll_right_content.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}
	
	private boolean hasRightView()
	{		
		return (friends.size()%2==0) ;
	}

	private boolean isLeftPosition(int position) 
	{
		return (friends.size()%2==0) ;
	}

	// Each row shows two friends side by side
	private List<Friend> getFriendByListPosition(int position) 
	{
		// Row 2 starts at index 4; each index is bounds-checked, so the last row of an odd-sized
		// list returns one friend.
		int correctposition = position*2;
		List<Friend> pair_friends = new ArrayList<Friend>();
		
		if(correctposition<friends.size())
			pair_friends.add(friends.get(correctposition));
		
		if(correctposition+1<friends.size())
			pair_friends.add(friends.get(correctposition+1));
		
		return pair_friends;
	}
	
	public void updateItems(List<Friend> friends)
	{
		this.friends=friends;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) 
	{
		// The tag is a user id string, since only name views tagged in getView get this listener.
		userSelectedListener.onUserAdapterSelected((String)v.getTag());
	}	
}
