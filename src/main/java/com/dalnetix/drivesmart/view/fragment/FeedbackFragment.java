package com.dalnetix.drivesmart.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;

/**
 * Feedback entry screen of the side menu: rate the app in the store, or write to us.
 */
public class FeedbackFragment extends SlideMenuFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.sidemenu_feedback);
        View gv = inflater.inflate(R.layout.fragment_feedback, null);
        gv.findViewById(R.id.btnRate).setOnClickListener(this);
        gv.findViewById(R.id.btnProvideFeedback).setOnClickListener(this);
        return gv;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRate) {
            // The market: scheme opens this package's page in the installed store app.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } else if (v.getId() == R.id.btnProvideFeedback) {
            switchFragment(new SendFeedbackFragment());
        }
    }
}
