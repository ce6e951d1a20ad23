/*
 * Builds and drives one row of the community feed: the author, time and title, the like and share
 * counters, and a content area that each subclass fills. The constructor inflates the base layout,
 * places the subclass layout inside it, and then binds views in a set order. The click handler
 * sends like and share requests and opens the likes or shares dialog. Every web service reply
 * comes back through onWebServiceResponse, which refreshes the event and the holder.
 */
package com.dalnetix.drivesmart.view.communityEvents;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.SocialEvent;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsCalendar;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.fragment.BaseCommunityDialogFragment;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The context handed in must be a MainActivity, because it is cast to one for the fragment
 * manager, the error alerts and profile loading.
 */
public abstract class BaseEvent implements View.OnClickListener, WebServiceRequest.WebServicesCallback, SlideMenuActivity.OnDialogListener {

    protected Event event;
    protected Context context;
    protected CommunityViewHolder holder;
    protected ImageDownloader imageDownloader;
    private final LayoutInflater inflater;
    private final FragmentManager fm;
    protected View view;

    /**
     * Blocks a second like or share tap while a request is pending, and any reply clears it,
     * whatever its type.
     */
    private boolean isDoingSomething = false;

    /**
     * The abstract getContentLayout and buildCustomView run inside this constructor, before any
     * subclass constructor body. Subclasses can therefore rely only on the fields set here.
     */
    public BaseEvent(Context _context, LayoutInflater _inflater, Event _event, ImageDownloader _imageDownloader) {

        event = _event;
        context = _context;
        imageDownloader = _imageDownloader;
        inflater = _inflater;
        fm = ((MainActivity) _context).getSupportFragmentManager();

        view = _inflater.inflate(R.layout.list_item_base_event, null);

        RelativeLayout main_content = (RelativeLayout) view.findViewById(R.id.main_content);

        View custom_view = _inflater.inflate(getContentLayout(), null);

        main_content.addView(custom_view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The order matters: buildMainUI creates the holder and binds the share row, separator and
        // shared title, and buildMainContentUi then hides or sets those views.
        buildMainUI(view);
        buildMainContentUi(view);
        buildCustomView(view);
    }

    public abstract void buildCustomView(View _view);

    public abstract int getContentLayout();

    /**
     * Events posted by the logged-in user show the "me" marker and hide the share row. INVISIBLE
     * keeps the row's space in the layout.
     */
    public void buildMainUI(View _view) {

        holder = new CommunityViewHolder();

        ////////////// Main bottom rows //////////////
        holder.txt_num_likes = (TextView) _view.findViewById(R.id.txt_num_likes);
        holder.txt_num_likes.setOnClickListener(this);
        holder.txt_num_shares = (TextView) _view.findViewById(R.id.txt_num_shares);
        holder.txt_num_shares.setOnClickListener(this);
        holder.txt_point_separator = (TextView) _view.findViewById(R.id.txt_point_separator);
        holder.view_me = _view.findViewById(R.id.view_me);
        holder.txt_shared_title = (TextView) _view.findViewById(R.id.txt_shared_title);

        holder.ll_like = (LinearLayout) _view.findViewById(R.id.ll_like);
        holder.ll_like.setOnClickListener(this);

        holder.ll_share = (LinearLayout) _view.findViewById(R.id.ll_share);
        holder.ll_share.setOnClickListener(this);

        holder.img_like = (ImageView) _view.findViewById(R.id.img_like);
        holder.img_share = (ImageView) _view.findViewById(R.id.img_share);

        holder.txt_num_likes.setText(context.getResources().getString(R.string.community_num_likes, event.getLikes()));
        holder.txt_num_shares.setText(context.getResources().getString(R.string.community_num_shares, event.getShares()));

        if (event.getUser().getIdPerson().equals(LoginManager.getUserId())) {
            holder.view_me.setVisibility(View.VISIBLE);
            holder.ll_share.setVisibility(View.INVISIBLE);
        }

        if (event.isLiked()) {
            holder.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_like_on));
        }

        if (event.isShared()) {
            holder.img_share.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_share_on));
        }

        // The holder is stored as the view tag so code that holds only the view can reach the
        // bound widgets.
        _view.setTag(holder);
    }

    private void buildMainContentUi(View _view) {

        holder.event_image = (ImageView) _view.findViewById(R.id.image);

        holder.txt_time = (TextView) _view.findViewById(R.id.txt_time);
        holder.txt_name = (TextView) _view.findViewById(R.id.txt_name);
        holder.txt_name.setOnClickListener(this);
        holder.txt_description = (TextView) _view.findViewById(R.id.txt_description);

        holder.ll_is_shared = (LinearLayout) _view.findViewById(R.id.ll_is_shared);

        holder.txt_name.setText(event.getUser().getName());
        // The placeholder is set before any download, so rows with no photo URL, or whose download
        // has not finished, still show an image.
        holder.event_image.setImageResource(R.drawable.profile);
        if (event.getUser().getPhotoURL() != null && !event.getUser().getPhotoURL().equals("")) {
            imageDownloader.download(event.getUser().getPhotoURL(), holder.event_image);
        }
        holder.txt_time.setText(UtilsCalendar.getTimeToNow(context, event.getTime()));
        holder.txt_description.setText(event.getTitle());

        // A share only counts as made by another user when that user's id is present, non-empty
        // and not "0". For example, a sharer with id "0" takes the else branch and hides the
        // shared-by strip.
        if (event.getShareByUser() != null && event.getShareByUser().getIdPerson() != null && !event.getShareByUser().getIdPerson().equals("") && !event.getShareByUser().getIdPerson().equals("0")) {
            holder.ll_is_shared.setVisibility(View.VISIBLE);
            holder.txt_shared_title.setText(context.getResources().getString(R.string.community_event_shared_by, event.getShareByUser().getName()));
            // A shared event shows who shared it in place of the share button, share count and
            // separator dot.
            holder.ll_share.setVisibility(View.INVISIBLE);
            holder.txt_point_separator.setVisibility(View.GONE);
            holder.txt_num_shares.setVisibility(View.GONE);
        } else {
            holder.ll_is_shared.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_name:
                goToEventUserProfile(event.getUser().getIdPerson());
                break;
            // The new-friend name only exists in FriendEvent's layout, where it opens the related
            // user's profile.
            case R.id.txt_name_new_friend:
                goToEventUserProfile(event.getRelatedUser().getIdPerson());
                break;
            case R.id.ll_like:
                if (!isDoingSomething) {
                    isDoingSomething = true;
                    // Modes sent to the server: 1 like, 2 unlike, 3 share, 4 unshare, picked from
                    // the current state. The icon switches right away, before the reply arrives.
                    WebServices.newSocialEventRequest(event.getId(), event.isLiked() ? SocialEvent.SOCIAL_EVENT_DISLIKE : SocialEvent.SOCIAL_EVENT_LIKE, this);
                    // The event's liked flag is still the old value here: a liked event sends a
                    // dislike and shows the off icon. The real state then arrives through
                    // onWebServiceResponse and updateUI.
                    holder.img_like.setImageResource(event.isLiked() ? R.drawable.ico_like_off : R.drawable.ico_like_on);
                }
                break;
            case R.id.ll_share:
                if (!isDoingSomething) {
                    isDoingSomething = true;
                    WebServices.newSocialEventRequest(event.getId(), event.isShared() ? SocialEvent.SOCIAL_EVENT_UNSHARE : SocialEvent.SOCIAL_EVENT_SHARE, this);
                    holder.img_share.setImageResource(event.isShared() ? R.drawable.ico_share_off : R.drawable.ico_share_on);
                }
                break;
            case R.id.txt_num_likes:
                BaseCommunityDialogFragment baseCommunityDialog = new BaseCommunityDialogFragment();
                baseCommunityDialog.setLikeInfo(context, this, event);
                // The popup gets its own freshly inflated copy of the content, since the row's
                // view already has a parent.
                baseCommunityDialog.setMainContent(createNewMainViewToPopUp());
                FragmentTransaction ft = fm.beginTransaction();
                baseCommunityDialog.show(ft, "fragment_like_event");
                ((MainActivity) context).getSupportFragmentManager().executePendingTransactions();
                break;
            case R.id.txt_num_shares:
                BaseCommunityDialogFragment baseCommunityDialog2 = new BaseCommunityDialogFragment();
                baseCommunityDialog2.setShareInfo(context, this, event);
                baseCommunityDialog2.setMainContent(createNewMainViewToPopUp());
                FragmentTransaction ft_share = fm.beginTransaction();
                baseCommunityDialog2.show(ft_share, "fragment_share_event");
                ((MainActivity) context).getSupportFragmentManager().executePendingTransactions();
                break;
        }
    }

    /**
     * Taps on the logged-in user or on the event owner do nothing. Any other id shows the
     * connecting dialog and asks MainActivity to load that profile.
     */
    private void goToEventUserProfile(String idPerson) {
        if (!(LoginManager.getUserId().equals(idPerson) || event.getOwnerId().equals(idPerson))) {
            WebServicesUtil.showConnectingDialog(context, R.string.message_connecting_connecting);
            ((MainActivity) context).getUserProfile(idPerson);
        }
    }

    public View getView() {
        return view;
    }

    @Override
    public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] byteResult, JSONObject result) {

        // Cleared before the error check, so a failed request also lets the user tap again.
        isDoingSomething = false;
        if (error == WebServices.ServiceError.ServiceErrorNone) {
            if (type == WebServices.RequestType.RequestTypeGetBadges) {
                List<Badge> badges = UtilsJSON.getBadgesFromJSON(result);
                // Badges are saved even when the list is empty or null, and only the first one is
                // drawn.
                Persistence.saveBadges(badges);
                if (badges != null && badges.size() > 0) {
                    imageDownloader.download(badges.get(0).getLargeImageURL(), holder.image_badge);
                }
            } else if (type == WebServices.RequestType.RequestTypenewSocialEventRequest) {
                // The reply must carry likes, shares, isLiked and isShared. If any is missing, the
                // exception is printed and the icons keep the value set when the button was
                // tapped.
                try {
                    event.setLikes(result.getInt("likes"));
                    event.setShares(result.getInt("shares"));
                    event.setLiked(result.getBoolean("isLiked"));
                    event.setShared(result.getBoolean("isShared"));
                    updateUI();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            WebServicesUtil.showAlertWithDefaultErrorMessage((MainActivity) context, error);
        }
        // Hides the connecting dialog on success and on error, including the one shown by
        // goToEventUserProfile.
        WebServicesUtil.hideConnectingDialog();
    }

    /**
     * Redraws the counters and both icons from the event, so they match the server's reply and not
     * the guess made on tap.
     */
    private void updateUI() {
        holder.txt_num_likes.setText(context.getResources().getString(R.string.community_num_likes, event.getLikes()));
        holder.txt_num_shares.setText(context.getResources().getString(R.string.community_num_shares, event.getShares()));
        if (event.isLiked()) {
            holder.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_like_on));
        } else {
            holder.img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_like_off));
        }

        if (event.isShared()) {
            holder.img_share.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_share_on));
        } else {
            holder.img_share.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_share_off));
        }
    }

    /**
     * Called from the likes or shares dialog. The dialog's event replaces this row's event, so the
     * reply updates the same object. Index 0 toggles the like and index 1 the share; only the
     * share icon changes before the reply.
     */
    @Override
    public void handleLikeDialogButton(Event _event, int _buttonIndex) {

        event = _event;
        int mode = -1;
        switch (_buttonIndex) {
            case 0: //LIKE
                if (event.isLiked()) { //Was liked
                    mode = SocialEvent.SOCIAL_EVENT_DISLIKE;
                } else {
                    mode = SocialEvent.SOCIAL_EVENT_LIKE;
                }
                break;
            case 1: // SHARE
                if (event.isShared()) { //Was shared
                    mode = SocialEvent.SOCIAL_EVENT_UNSHARE;
                    holder.img_share.setImageResource(R.drawable.ico_share_off);
                } else {
                    mode = SocialEvent.SOCIAL_EVENT_SHARE;
                    holder.img_share.setImageResource(R.drawable.ico_share_on);
                }
                break;
        }
        WebServices.newSocialEventRequest(_event.getId(), mode, this);
    }

    /**
     * Runs the content builders on the new view. They reassign the holder fields to widgets in
     * this view, so later writes through those fields reach the popup and not the row.
     */
    private View createNewMainViewToPopUp(){
        View view;
        view = inflater.inflate(getContentLayout(), null);
        buildMainContentUi(view);
        buildCustomView(view);
        // The time view is hidden in the popup copy.
        holder.txt_time.setVisibility(View.INVISIBLE);
        return view;
    }
}
