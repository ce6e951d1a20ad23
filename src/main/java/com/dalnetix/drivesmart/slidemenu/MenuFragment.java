/*
 * Shows the host activity's menu items in a list, leaves out hidden ones, and keeps one item
 * marked as selected. On activity creation it checks the host's type, copies the visible items,
 * attaches the adapter and highlights the first row. A click passes the item at that row back to
 * the host. refresh refills the same list object the adapter was given, then notifies the adapter.
 */
package com.dalnetix.drivesmart.slidemenu;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalnetix.drivesmart.cn.R;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends ListFragment {

    private static final String TAG = MenuFragment.class.getSimpleName();

    private MenuListAdapter adapter;
    private List<MenuItem> items;
    private SlideMenuActivity sideMenuActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.slide_menu_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!(getActivity() instanceof SlideMenuActivity)) {
            // Everything below calls getMenuItems and onMenuItemClicked on the host, so any other
            // activity type is rejected here.
            throw new RuntimeException(String.format("Activity %s must implement interface SideMenuActivity", getActivity().getClass().getSimpleName()));
        }
        sideMenuActivity = (SlideMenuActivity) getActivity();
        fetchMenuItems();
        adapter = new MenuListAdapter(getActivity(), items);
        setListAdapter(adapter);
        // Needs at least one visible item; an empty list makes items.get(0) throw
        // IndexOutOfBoundsException.
        highlightItemAtPosition(0);
    }

    private void fetchMenuItems() {
        // The existing list is cleared rather than replaced, so the adapter built over it sees the
        // refreshed contents.
        if (items == null) {
            items = new ArrayList<MenuItem>();
        } else {
            items.clear();
        }
        for (MenuItem it : sideMenuActivity.getMenuItems()) {
            if (!it.isHidden()) {
                items.add(it);
            }
        }
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Position indexes the filtered list: host items [A, B(hidden), C] give [A, C], so row 1
        // yields C.
        sideMenuActivity.onMenuItemClicked(items.get(position));
    }

    public void highlightItemAtPosition(int position) {
        highlightItem(items.get(position));
    }

    /**
     * Clears the flag on every visible item, then sets it on the argument. Any exception, such as
     * a null item, is printed and ignored.
     */
    public void highlightItem(MenuItem item) {
        try {
            for (MenuItem it : items) {
                it.setSelected(false);
            }
            item.setSelected(true);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        fetchMenuItems();
        adapter.notifyDataSetChanged();
    }
}
