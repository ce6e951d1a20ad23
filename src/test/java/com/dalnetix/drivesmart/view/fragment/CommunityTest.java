/*
 * Drives the community screens end to end through the app's test support. Each test creates users
 * on the web service through Other, links them with friend requests, logs one in with open and
 * then clicks through the timeline, friend ranking, requests, search, social invites or a friend's
 * profile. It checks both the visible rows and the server's own friend lists. Other calls the
 * service host directly over HTTP and adds its login token to every post and get, so data is ready
 * before the app reads it. waitFor and idle let asynchronous loads finish before each assertion.
 */
package com.dalnetix.drivesmart.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.util.LoadMoreListView;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.view.BadgesListAdapter;
import com.dalnetix.drivesmart.view.CommunityAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class CommunityTest extends AppTestSupport {

    /**
     * The tab is a static field, so a value left by an earlier test could carry over; setting it
     * before each test makes the screen open on the news feed, and the friends tests switch with
     * friendsTab.
     */
    @Before
    public void newsFeedTab() {
        CommunityFragment.CURRENT_TAB = CommunityFragment.TAB_NEWSFEED;
    }

    @Test
    public void timelineShowsFriendsEventsAndLoadsMorePages() throws Exception {
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null);
        // The friend needs enough activity for more than one page of five rows, since the test
        // later expects the second page to bring the list to ten.
        for (int i = 1; i <= 6; i++) {
            bob.trip(i, 200);
        }
        friends(me, bob);
        MainActivity activity = open(me);

        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.list);
        waitFor(() -> rows(list) > 0);
        // rows() leaves out header and footer views, so this counts only events from the first
        // page.
        assertEquals(5, rows(list));
        assertTrue(texts(list).contains("Bob Driver"));

        // A fling down to the last row asks for the next page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // The request count is read first so the loop can tell when the load-more call has gone
        // out; it scrolls 300 px at a time, at most 20 times, and stops as soon as the count
        // grows.
        long pages = requests("getTimeLineEvents");
        for (int i = 0; i < 20 && requests("getTimeLineEvents") == pages; i++) {
            list.scrollListBy(300);
            idle();
        }
        waitFor(() -> rows(list) == 10);

        // Pulling the list down from its top reloads the first page.
        list.setSelection(0);
        idle();
        ViewGroup pull = (ViewGroup) list.getParent();
        // A drag from y 20 down to y 250 on the list's parent, with the list at its first row, is
        // what starts the pull to refresh; each event uses x 50 and zero times.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 250},
            {MotionEvent.ACTION_UP, 250}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
        }
        // The reload replaces both loaded pages with the first page alone, so the count falls from
        // ten back to five.
        waitFor(() -> rows(list) == 5);
    }

    @Test
    public void likeAndShareAnEventAndSeeWhoLiked() throws Exception {
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null);
        friends(me, bob);
        bob.trip(1, 200);
        // The newest event is read the way the app reads the feed, first page of five at offset
        // zero, so its id matches the first row the app will show.
        JSONObject newest = bob.get("getTimeLineEvents", "idView", "2", "limit", "5", "offset", "0")
                .getJSONArray("eventDataResult").getJSONObject(0);
        // The friend's own interaction on the event is why the like counter below is expected to
        // reach two after one click by the logged-in user.
        bob.post("newTimeLineInteractedSocialEvent", "idEvent", newest.getString("id"), "idAction", "1");
        MainActivity activity = open(me);

        ListView list = (ListView) activity.findViewById(R.id.list);
        // getChildAt needs a laid-out row as well as adapter data, so the wait checks both.
        waitFor(() -> rows(list) > 0 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        TextView likes = (TextView) row.findViewById(R.id.txt_num_likes), shares = (TextView) row.findViewById(R.id.txt_num_shares);
        row.findViewById(R.id.ll_like).performClick();
        // The expected text is built from the app's own string resource, so the check follows its
        // wording and number format.
        waitFor(() -> likes.getText().toString().equals(activity.getString(R.string.community_num_likes, 2)));
        row.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shares.getText().toString().equals(activity.getString(R.string.community_num_shares, 1)));

        likes.performClick();
        // The like counter opens a dialog fragment under this tag; its people text is loaded
        // later, hence the wait.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_like_event");
        View people = dialog.getDialog().findViewById(R.id.txt_people);
        waitFor(() -> texts(people).contains("Bob Driver and Ana Test like this"));

        // Turning the screen rebuilds the dialog without its event: it closes.
        main.recreate();
        idle();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("fragment_like_event"));
    }

    @Test
    public void friendsAreRankedByPoints() throws Exception {
        // The first friend has two trips at 250 and the second one trip at 90, so the first must
        // rank above the second.
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null), cid = new Other("Cid", "Slow", null);
        bob.trip(1, 250);
        bob.trip(2, 250);
        cid.trip(1, 90);
        friends(me, bob);
        friends(me, cid);
        MainActivity activity = open(me);

        ListView list = friendsTab(activity);
        waitFor(() -> rows(list) == 2);
        assertEquals(Arrays.asList("Bob Driver", "Cid Slow"), names(list));

        ((EditText) activity.findViewById(R.id.edit_search)).setText("cid");
        waitFor(() -> names(list).equals(Arrays.asList("Cid Slow")));
    }

    @Test
    public void acceptAFriendRequest() throws Exception {
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null);
        // With no friends and one pending request, the friends list holds a single row for the
        // requests.
        bob.post("sendFriendRequest", "userId", me.id);
        MainActivity activity = open(me);

        ListView list = friendsTab(activity);
        waitFor(() -> rows(list) == 1);
        // A row built fresh by the adapter carries the same click listener as the shown row, so
        // clicking it needs no layout or scrolling.
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof FindFriendsFragment);
        ListView requests = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> rows(requests) == 1);
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.btnAccept).performClick();
        waitFor(() -> rows(requests) == 0);
        // The trailing comma stops an id from matching a longer one that starts with it, such as
        // 12 inside 123.
        assertTrue(bob.get("getFriendsList").toString().contains("\"UserID\":" + me.id + ","));
    }

    @Test
    public void aFriendRowBuiltBeforeTheRequestsRowShowsThatFriend() throws Exception {
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null), cid = new Other("Cid", "Asks", null);
        friends(me, bob);
        cid.post("sendFriendRequest", "userId", me.id);
        MainActivity activity = open(me);
        ListView list = friendsTab(activity);
        waitFor(() -> rows(list) == 2);

        // a new adapter asked for row 1 first, as when the list is rebuilt at a scrolled position
        CommunityAdapter adapter = new CommunityAdapter(activity, null, null, CommunityAdapter.TYPE_APP_FRIENDS);
        // One friend plus one pending request gives two rows; row 1 must show the friend even
        // though row 0 was never built by this adapter.
        adapter.updateFriends(UtilsJSON.getFriendsListFromJSON(me.get("getFriendsList"), false));
        TextView name = (TextView) adapter.getView(1, null, list).findViewById(R.id.name);
        assertEquals("Bob Driver", name.getText().toString());
    }

    @Test
    public void unfriend() throws Exception {
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null);
        bob.trip(1, 250);
        friends(me, bob);
        MainActivity activity = open(me);

        ListView list = friendsTab(activity);
        waitFor(() -> rows(list) == 1);
        assertEquals("Bob Driver", names(list).get(0));
        // A long press opens a confirmation dialog with a custom OK button, not the standard
        // positive one.
        list.getAdapter().getView(0, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list) == 0);
        assertFalse(bob.get("getFriendsList").toString().contains("\"UserID\":" + me.id + ","));
    }

    @Test
    public void searchAUserByNameAndSendARequest() throws Exception {
        // Both users share a first name, so one search finds both; only the second has a pending
        // request, so its row offers accept instead of send.
        Other me = new Other("Ana", "Test", null), cid = new Other("Cidalia", "Far", null), near = new Other("Cidalia", "Near", null);
        near.post("sendFriendRequest", "userId", me.id);
        MainActivity activity = open(me);

        activity.findViewById(R.id.actionBarRightButton).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof CommunityFriendsFragment);
        EditText search = (EditText) activity.findViewById(R.id.edit_search);
        search.setText("cidalia");
        // Calling the editor action directly runs the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 2);
        assertEquals(Arrays.asList("Cidalia Far", "Cidalia Near"), names(list));
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        waitFor(() -> requestFrom(cid, me));

        // A user whose request is pending is accepted from the results.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnAccept).performClick();
        // An accepted user leaves the results, so two rows become one.
        waitFor(() -> rows(list) == 1);
        assertTrue(near.get("getFriendsList").toString().contains("\"UserID\":" + me.id + ","));
    }

    @Test
    public void findFriendsFromASocialNetworkAndInviteOne() throws Exception {
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null),
                dan = new Other("Dan", "Social", "facebook");
        bob.post("sendFriendRequest", "userId", me.id);
        MainActivity activity = open(me);

        ListView list = friendsTab(activity);
        waitFor(() -> rows(list) == 1);
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        activity.findViewById(R.id.btnInviteFriends).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof InviteFriendsFragment);
        activity.findViewById(R.id.btnFacebook).performClick();
        idle();
        assertTrue(activity.currentFragment instanceof SocialFriendsFragment);
        ListView social = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> names(social).contains("Dan Social"));
        // The row is looked up by name, since the order of the social results is not checked.
        social.getAdapter().getView(names(social).indexOf("Dan Social"), null, social).findViewById(R.id.button).performClick();
        waitFor(() -> requestFrom(dan, me));
    }

    @Test
    public void openAFriendsProfileWithItsTripsAndBadges() throws Exception {
        Other me = new Other("Ana", "Test", null), bob = new Other("Bob", "Driver", null);
        bob.trip(1, 250);
        bob.trip(2, 260);
        friends(me, bob);
        MainActivity activity = open(me);

        ListView list = friendsTab(activity);
        waitFor(() -> rows(list) == 1);
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(() -> activity.currentFragment instanceof WallFragment);
        List<String> wall = texts(activity.findViewById(R.id.content_frame));
        // "2 trips" follows from the two trips posted above.
        assertTrue(wall.containsAll(Arrays.asList("Bob Driver", "2 trips", "won the badge First friend")));

        activity.findViewById(R.id.radioBtnSessions).performClick();
        idle();
        assertTrue(((ViewGroup) activity.findViewById(R.id.graphicView)).getChildCount() > 0);
        activity.findViewById(R.id.radioBtnBadges).performClick();
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Two badges are shown, and the first is unlocked.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(((BadgesListAdapter.BadgeItem) grid.getAdapter().getItem(0)).unlocked);
        assertEquals(Arrays.asList("FIRST DRIVE", "FIRST FRIEND"), texts(grid));

        // The profile's button unfriends, after a confirmation.
        activity.findViewById(R.id.buttonAddFriends).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !(activity.currentFragment instanceof WallFragment));
        assertFalse(bob.get("getFriendsList").toString().contains("\"UserID\":" + me.id + ","));
    }

    // ---- helpers

    /** Logs in as the user and opens the community screen from the menu. */
    private MainActivity open(Other me) {
        MainActivity activity = startMain();
        logIn(me.email, "pw");
        clickMenu(activity, R.string.sidemenu_community);
        return activity;
    }

    /**
     * Both tabs use the same list id, so idling after the radio click lets the list switch to
     * friends before it is returned.
     */
    private static ListView friendsTab(MainActivity activity) {
        activity.findViewById(R.id.radioBtnFriends).performClick();
        idle();
        return (ListView) activity.findViewById(R.id.list);
    }

    /**
     * Each row is built fresh; rows whose layout has no name view, such as the requests row, are
     * left out.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /**
     * Checked exceptions are wrapped so this check fits in a waitFor lambda without a throws
     * clause.
     */
    private static boolean requestFrom(Other to, Other from) {
        try {
            return to.get("getNewFriendRequests").toString().contains("\"UserID\":" + from.id + ",");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The request must be posted before the other user can accept it.
     */
    private static void friends(Other a, Other b) throws Exception {
        a.post("sendFriendRequest", "userId", b.id);
        b.post("acceptFriendRequest", "userId", a.id);
    }

    /**
     * For example, an adapter count of seven with one header and one footer gives five rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Another user on another phone: talks to the stand-in server over plain HTTP. */
    static final class Other {
        /**
         * id comes from account creation, token from login; email is unique per instance.
         */
        final String id, token, email;

        Other(String first, String last, String network) throws Exception {
            // nanoTime makes each email new, so a repeated run never meets an account that already
            // exists.
            email = first.toLowerCase() + System.nanoTime() + "@example.com";
            // Email accounts send empty network fields; social accounts get a generated token that
            // is then used to log in.
            String social = network == null ? "" : network, socialToken = network == null ? "" : "tok" + System.nanoTime();
            // The whole account is sent as one Base64 field of values joined by bars, so the order
            // of the values matters.
            String created = call("newaccount", true, "data", b64(email, "pw", "false", "en", social, socialToken, first, last))
                    .getString("UserId");
            JSONObject login = call("login", false, "data", network == null ? b64(email, "pw") : b64(network, socialToken));
            id = created;
            token = login.getString("token");
        }

        void trip(long tripId, double score) throws Exception {
            // 1 + tripId % 9 is always a day digit from 1 to 9, so the day stays two digits with
            // the leading zero; tripId 6 gives day 07, and tripId 9 gives day 01. The trip ends
            // one hour later.
            String date = "2026-12-0" + (1 + tripId % 9) + "T10:00:00Z";
            post("newtrip", "tripid", String.valueOf(tripId), "datestart", date, "dateend", date.replace("T10", "T11"),
                    "globalscore", String.valueOf(score), "scorecornering", "70", "scoreacceleration", "70",
                    "scorebreaking", "70", "distance", "1000");
        }

        JSONObject post(String service, String... params) throws Exception {
            return call(service, true, withToken(params));
        }

        JSONObject get(String service, String... params) throws Exception {
            return call(service, false, withToken(params));
        }

        /**
         * For example, ["userId", "7"] becomes ["userId", "7", "token", token].
         */
        private String[] withToken(String... params) {
            String[] all = Arrays.copyOf(params, params.length + 2);
            all[params.length] = "token";
            all[params.length + 1] = token;
            return all;
        }

        /**
         * params are key and value pairs, so their count must be even. GET puts the encoded query
         * in the URL, and POST sends it as a form body.
         */
        private static JSONObject call(String service, boolean post, String... params) throws Exception {
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                query.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            URL url = new URL("http://" + WS_HOST + "/ws/3_0/" + service + (post ? "" : "?" + query));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            if (post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // A reply with an error key fails the test at once and names the service, instead of
            // letting a later step fail with no clue.
            if (json.has("error")) {
                throw new AssertionError(service + ": " + json);
            }
            return json;
        }

        /**
         * Values are joined with a bar and sent as UTF-8 Base64.
         */
        private static String b64(String... fields) {
            return Base64.getEncoder().encodeToString(String.join("|", fields).getBytes(StandardCharsets.UTF_8));
        }
    }
}
