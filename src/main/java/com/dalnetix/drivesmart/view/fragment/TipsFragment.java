/*
 * Lists the driving tips held by Application and opens one when it is tapped. onCreateView sets
 * the title, logs the list screen to AdTracker and the tag manager, and binds
 * Application.getTips() to a TipsListAdapter. A click builds a TipFragment for that tip, switches
 * to it and logs the detail view.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Tip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.view.TipsListAdapter;

import java.util.List;

public class TipsFragment extends SlideMenuFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = TipsFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Kept from onCreateView so that click positions index the same list the adapter displays.
     */
    private List<Tip> tips;
    private TipsListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.tips_title_bar);
        AdTracker.trackEvent("tips_list", "list of tips");

        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Driving_tips::::Driving_tips_list", "Consejos_conduccion::::Lista_consejos_conduccion", "tips_list");

        View gv = inflater.inflate(R.layout.fragment_tips, null);

        listView = (ListView) gv.findViewById(R.id.listView);
        tips = Application.getTips();

        listAdapter = new TipsListAdapter(getActivity(), tips, R.layout.list_item_tips);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        return gv;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goToTipByPosition(position);
    }

    /**
     * setTip runs before switchFragment, so the new fragment has its tip before its view is
     * created.
     */
    private void goToTipByPosition(int position) {
        TipFragment fragment = new TipFragment();
        fragment.setTip(tips.get(position));
        switchFragment(fragment);

        // The event label is the title resource ID as a decimal string, not the title text. A tip
        // without a title resource is logged as "0".
        AdTracker.trackEvent("tips_detail", String.valueOf(tips.get(position).getTitleResourceId()));
    }

}
