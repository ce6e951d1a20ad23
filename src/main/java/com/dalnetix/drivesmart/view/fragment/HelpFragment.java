/*
 * Shows the help menu and opens one of three help pages in an HtmlFragment. Each topic has an icon
 * and a button, and both lead to the same branch in onClick. That branch logs the tap with the ad
 * tracker and the tag manager, then passes the topic's title string id and page name to the new
 * fragment.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;

public class HelpFragment extends SlideMenuFragment implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = HelpFragment.class.getSimpleName();

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.help_title_bar);

        AdTracker.trackEvent("help_list", "help main page");
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Help::::Help_list", "Ayuda::::Lista_ayuda", "help_list");
        
        View gv = inflater.inflate(R.layout.fragment_help, null);

        // The icon and the button of each topic both report to onClick, so either one opens the
        // same page.
        gv.findViewById(R.id.iconHelpDrivesmart).setOnClickListener(this);
        gv.findViewById(R.id.btnHelpDrivesmart).setOnClickListener(this);
        gv.findViewById(R.id.iconHelpAnalysis).setOnClickListener(this);
        gv.findViewById(R.id.btnHelpAnalysis).setOnClickListener(this);
        gv.findViewById(R.id.iconHelpLevels).setOnClickListener(this);
        gv.findViewById(R.id.btnHelpLevels).setOnClickListener(this);

        return gv;
    }

    @Override
    public void onClick(View v) {
        // name stays null for any view id not matched below, and then no page opens.
        String name = null;
        int titleId = 0;

        int id = v.getId();
        // Each branch logs the tap first, then picks a title string id and a page name.
        if (id == R.id.btnHelpDrivesmart || id == R.id.iconHelpDrivesmart) {
            AdTracker.trackEvent("help_detail", "help_what_is_drivesmart page");
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Help::::What_is_axa_drive", "Ayuda::::Que_es_axa_drive", "help_detail_what_is_axa_drive");
            
        	titleId = R.string.help_what_is_drivesmart;
            name = "WhatIsAXADrive";

        } else if (id == R.id.btnHelpAnalysis || id == R.id.iconHelpAnalysis) {
            AdTracker.trackEvent("help_detail", "btnHelpAnalysis page");
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Help::::Driving_analysis", "Ayuda::::Analisis_conduccion", "help_detail_driving_analysis");
            titleId = R.string.help_driving_analysis;
            name = "DrivingAnalysis";

        } else if (id == R.id.btnHelpLevels || id == R.id.iconHelpLevels) {
            AdTracker.trackEvent("help_detail", "help_points_levels page");
            ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Help::::Points_and_levels", "Ayuda::::Puntos_y_niveles", "help_detail_points_levels");            
            titleId = R.string.help_points_levels;
            name = "PointsAndLevels";
        }

        if (name != null) {
            HtmlFragment f = new HtmlFragment();
            // setParams receives the title string id, the fixed group "help" and the page name
            // chosen above.
            f.setParams(titleId, "help", name);
            switchFragment(f);
        }

    }

}
