/*
 * Shows another user's profile read-only from a FriendProfile: name, city, fuel type, points,
 * level, distance, earned badges, counters for friends, badges and sessions, and a trip summary.
 * It also lets the user remove that friend. The profile is set through setFriendProfile, which
 * also hands it to saveObject, and onCreateView reads it back from recoverObject and fills each
 * view from it. A tap on the button opens a confirmation dialog, and confirming sends the unfriend
 * request with this fragment as callback. A successful reply flags FriendsFragment to reload its
 * list, then navigates back.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.GraphicActivity;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.CombustionTypes;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.BadgesListAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.dalnetix.drivesmart.widget.ExpandableHeightGridView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FriendProfileFragment extends SlideMenuFragment implements View.OnClickListener, WebServiceRequest.WebServicesCallback {

    @SuppressWarnings("unused")
    private static final String TAG = FriendProfileFragment.class.getSimpleName();


    /**
     * Friend whose profile is shown. It is read by onCreateView for every field and passed to the
     * unfriend request and to GraphicActivity, so it must hold a profile before the view is built.
     */
    private FriendProfile person;
    private ImageView imgAvatar;
    private TextView txtFullName, txtFriends, txtDistance, txtAddress1, txtExperiencePoints, txtCar, txtFirstScore;
    private TextView txtSession, txtNumBadges, levelName, leveldescription, txt_last_trip;
    private BadgesListAdapter listAdapter;
    private List<Badge> badges;
    private ExpandableHeightGridView gridView;
    private View moreSessions;
    private LinearLayout graphic;
    private Button buttonAddFriends;

    /**
     * Keeps the profile both in the field and through saveObject, so it must be called before the
     * fragment builds its view.
     */
    public void setFriendProfile(FriendProfile friend) {
        this.person = friend;
        saveObject(friend);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overwrites person with whatever recoverObject returns. The lines below dereference it
        // (badges, points, trips) without a null check, so a profile must be recoverable here.
        person = (FriendProfile)recoverObject(savedInstanceState);
        getActivity().setTitle(R.string.my_account_title_bar);

        View gv = inflater.inflate(R.layout.fragment_profile, null);

        imgAvatar = (ImageView)gv.findViewById(R.id.imgAvatar);
        txtFullName = (TextView)gv.findViewById(R.id.txtFullName);
        txtAddress1 = (TextView)gv.findViewById(R.id.txtLocation);
        txtCar = (TextView)gv.findViewById(R.id.txtCar);
        txtExperiencePoints = (TextView)gv.findViewById(R.id.txtExperiencePoints);
        txtDistance = (TextView)gv.findViewById(R.id.txtDistance);
        txtSession = (TextView)gv.findViewById(R.id.txtSession);
        txtFriends = (TextView)gv.findViewById(R.id.txtFriends);
        txtNumBadges = (TextView)gv.findViewById(R.id.txtNumBadges);
        gridView = (ExpandableHeightGridView)gv.findViewById(R.id.gridView);
        levelName = (TextView)gv.findViewById(R.id.levelname);
        leveldescription = (TextView)gv.findViewById(R.id.leveldescription);
        moreSessions = gv.findViewById(R.id.moreSessions);
        txtFirstScore = (TextView)gv.findViewById(R.id.txtFirstScore);
        graphic = (LinearLayout)gv.findViewById(R.id.graphicView);
        buttonAddFriends = (Button)gv.findViewById(R.id.buttonAddFriends);
        txt_last_trip = (TextView)gv.findViewById(R.id.txt_last_trip);

        // The last-trip label is made invisible, so it still takes its layout space, unlike the
        // views set to GONE below.
        txt_last_trip.setVisibility(View.INVISIBLE);

        moreSessions.setOnClickListener(this);

        leveldescription.setVisibility(View.GONE);

        // Badges are resolved through Persistence from the profile's badge data. When the result
        // is empty, the grid gets no adapter at all.
        badges = Persistence.getBadges(person.getBadges());

        if (badges.size() != 0) {
            List<BadgesListAdapter.BadgeItem> items = new ArrayList<BadgesListAdapter.BadgeItem>();
            for (Badge badge : badges) {
                BadgesListAdapter.BadgeItem item = new BadgesListAdapter.BadgeItem();
                item.badge = badge;
                // Every badge the friend holds is marked unlocked, so the grid shows only earned
                // badges and no locked placeholders.
                item.unlocked = true;
                items.add(item);
            }
            listAdapter = new BadgesListAdapter(getActivity(), R.drawable.badge_empty_medium, R.layout.list_item_badge, items, false);
            gridView.setAdapter(listAdapter);
            // The grid is made non-focusable so it does not take focus from the rest of the page.
            gridView.setFocusable(false);
        }

        UserPoints points = person.getUserPoints();
        int friends = person.getFriends();
        // The badge counter uses the resolved list, so it matches what the grid shows.
        int numBadges = badges.size();
        int sessions = points.getSessions();

        // Each counter gets a singular and a plural string id together with its count.
        UtilsView.setTextByNumber(getActivity(), txtFriends, R.string.my_account_one_friend, R.string.my_account_num_friends, friends);
        UtilsView.setTextByNumber(getActivity(), txtNumBadges, R.string.my_account_one_badge, R.string.my_account_num_badges, numBadges);
        UtilsView.setTextByNumber(getActivity(), txtSession, R.string.my_account_one_session, R.string.my_account_num_sessions, sessions);

        txtFullName.setText(person.getFullName());
        txtAddress1.setText(person.getAddressCity());

        // Points are formatted with the default locale's integer grouping, so 12345 may show as
        // 12,345.
        txtExperiencePoints.setText(NumberFormat.getIntegerInstance().format(points.getPoints()));
        levelName.setText(UtilsLanguage.toUpperCase(points.getLevelName(), Locale.getDefault()));
        txtDistance.setText(UtilsView.formatDistance(points.getDistance(), R.string.my_account_num_kms));

        txtCar.setText(CombustionTypes.getText(person.getVehicleCombustion()));

        // Add and Remove friends button
        buttonAddFriends.setText(R.string.friends_button_unfriend);
        // This screen is only reached for an existing friend, so the button always offers
        // unfriending. Its click is handled in onClick.
        buttonAddFriends.setBackgroundResource(R.drawable.btn_req_sent);
        buttonAddFriends.setOnClickListener(this);

        View buttonAllBadges = gv.findViewById(R.id.buttonAllBadges);
        // The all-badges button is hidden, so only the grid of earned badges is reachable from
        // here.
        buttonAllBadges.setVisibility(View.GONE);

        // Without an image URL no download starts, and the avatar keeps its layout default.
        if (person.getImageURL() != null) {
            new ImageDownloader().download(person.getImageURL(), imgAvatar);
        }

        ArrayList<Trip> trips = person.getTrips();
        // The trip count picks the summary. With 0 trips, both the first-score text and the
        // more-sessions link are hidden. With exactly 1 trip, the text shows that trip's global
        // score. With 2 or more, the graph is drawn and the link opens the full history.
        if (trips.size() == 0) {
            txtFirstScore.setVisibility(View.GONE);
            moreSessions.setVisibility(View.GONE);

        } else if (trips.size() == 1) {
            txtFirstScore.setVisibility(View.VISIBLE);
            moreSessions.setVisibility(View.GONE);
            // The int cast drops the fraction, so a score of 87.9 is shown as 87.
            String text = getString(R.string.my_account_profile_first_score, (int)trips.get(0).getScoreGlobal());
            txtFirstScore.setText(text);

        } else {
            txtFirstScore.setVisibility(View.GONE);
            moreSessions.setVisibility(View.VISIBLE);
            // The graph is drawn into the graphic container inside this page, not in a separate
            // screen.
            GraphicActivity.initGraph(trips, graphic, getActivity());
        }

        return gv;
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    /**
     * Nothing is sent unless the user confirms, and the negative button just closes the dialog. On
     * confirm, the connecting dialog is shown before the request, and onWebServiceResponse hides
     * it.
     */
    private void unfriend() {
        new AlertDialog.Builder(getActivity())
        .setMessage(R.string.friends_unfriend_confirm_message)
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
                WebServices.unfriend(person, FriendProfileFragment.this);
            }})
            .show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.moreSessions) {
            // The trips are handed over through a static setter on GraphicActivity before it
            // starts, because the Intent carries no extras.
            GraphicActivity.setTrips(person.getTrips());
            startActivity(new Intent(getActivity(), GraphicActivity.class));
        } else if (id == R.id.buttonAddFriends) {
            // The unfriend tap is logged with the tag manager before the confirmation, so it is
            // recorded even if the user then cancels.
            ZentaTixCTagManager.sharedTCDemoTagManager()
                .executeEvent("Navigation", "Friends::::Friend_profile--Unfriend_button", "Amigos::::Perfil_amigo--Boton_eliminar_amigo", "friend_profile_unfriend");
            unfriend();
        }
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] resultIn, JSONObject resultOut) {
        // The connecting dialog is hidden first on every reply, whether it succeeded or failed.
        WebServicesUtil.hideConnectingDialog();

        if (error == WebServices.ServiceError.ServiceErrorNone) {
            if (type == WebServices.RequestType.RequestTypeUnfriend) {
                // setForceSync is static, so the friends list fetches again the next time its view
                // is created, and the removed friend no longer appears.
                FriendsFragment.setForceSync();
                navigateBack();
            }

        } else {
            WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
        }
    }

}
