/*
 * Lists every stored badge in a ListView and opens BadgeFragment for a tapped badge only if it is
 * unlocked. fetchItems builds one BadgeItem per badge from Persistence, marks it unlocked when a
 * user record exists, and sorts the list. The same list backs both the adapter and the tap
 * handler, so list positions index straight into items.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.view.BadgesListAdapter;
import com.dalnetix.drivesmart.view.BadgesListAdapter.BadgeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BadgesFragment extends SlideMenuFragment implements AdapterView.OnItemClickListener {
	
	private static final String TAG = BadgesFragment.class.getSimpleName();

	private ListView listView;
	private BadgesListAdapter listAdapter;

	/**
	 * This list is built once per fragment instance. Because onCreateView fetches only while it is
	 * null, a recreated view reuses the earlier list and order.
	 */
	private List<BadgeItem> items;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.my_account_badges);
		View gv = inflater.inflate(R.layout.fragment_badges, null);
		listView = (ListView) gv.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		if (items == null) {
			fetchItems();
		}
		listAdapter = new BadgesListAdapter(getActivity(), R.drawable.badge_empty_medium, R.layout.list_item_all_badges, items);
		listView.setAdapter(listAdapter);
		return gv;
	}
	
	
	@Override
	protected boolean needsLogin() {
		return true;
	}

	
	
	/**
	 * position indexes items directly, which holds because the adapter was built on this same
	 * list. Taps on locked badges do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BadgeItem item = items.get(position);
		if (item.unlocked) {
			BadgeFragment f = new BadgeFragment();
			f.setBadge(item.badge);
			switchFragment(f);
		}
	}
	
	private void fetchItems() {
		List<Badge> badges = Persistence.getBadges();
		items = new ArrayList<BadgesListAdapter.BadgeItem>();
		for (Badge badge : badges) {
			BadgeItem item = new BadgeItem();
			item.badge = badge;
			// A badge counts as unlocked whenever a user record exists, even if that record
			// carries no unlock date.
			item.unlocked = Persistence.getUserBadge(badge.getId()) != null;
			items.add(item);
		}
		// The order is: unlocked before locked; unlocked badges by unlock date, oldest first, with
		// undated ones last; locked badges by name. The comparator queries Persistence again on
		// each comparison for the dates.
		Collections.sort(items, new Comparator<BadgeItem>() {
			@Override
			public int compare(BadgeItem o1, BadgeItem o2) {
				int compare;
				if (o1.unlocked != o2.unlocked) {
					// Comparing o2 against o1 reverses Boolean order. With o1 unlocked and o2
					// locked, false.compareTo(true) gives -1, so o1 comes first.
					compare = ((Boolean)o2.unlocked).compareTo(o1.unlocked);
				} else {
					if (o1.unlocked && o2.unlocked) {
						// A badge marked unlocked has a user record, but its unlock date may be
						// null; records without a date sort after dated ones.
						Date date1 = Persistence.getUserBadge(o1.badge.getId()).getUnlocked();
						Date date2 = Persistence.getUserBadge(o2.badge.getId()).getUnlocked();
						if (date1 == null || date2 == null) {
							// Two null dates compare equal. A lone null on the left gives 1 and a
							// lone null on the right gives -1, which pushes undated records after
							// dated ones.
							compare = date1 == null ? (date2 == null ? 0 : 1) : -1;
						} else {
							compare = date1.compareTo(date2);
						}
					} else {
						compare = o1.badge.getName().compareTo(o2.badge.getName());
					}
				}
				return compare;
			}
		});
	}
	
}
