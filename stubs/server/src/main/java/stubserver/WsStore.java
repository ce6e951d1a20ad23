/*
 * Stand-in server (not part of the app): the in-memory data of the web-service part and its rules — accounts, trips
 * and the experience points, badges and records they earn, levels, friends and timeline events.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

final class WsStore {

    static final class Account {
        final int id;
        String email = "", password = "", network, socialToken, deviceToken;
        String firstName = "", lastName = "", phone = "", addressNumber = "", addressStreet = "", addressCity = "",
                addressPostcode = "", vehicleBrand = "", vehicleVersion = "", language = "en", country = "";
        boolean active, newsletter;
        Boolean contestAccepted;
        int vehicleType, xp, shares;
        byte[] image;
        final Map<Long, Trip> trips = new LinkedHashMap<>();
        final Map<Integer, Long> badges = new LinkedHashMap<>();
        final Set<Integer> friends = new LinkedHashSet<>(), requestsFrom = new LinkedHashSet<>();
        /** Community settings 1..9: 1/2 who sees my wall (all users / friends), 3..6 what I publish, 7..9 notices. */
        final Map<Integer, Boolean> settings = new HashMap<>();

        Account(int id) {
            this.id = id;
            for (int i = 1; i <= 9; i++) {
                settings.put(i, i != 2);
            }
        }

        String name() {
            String full = (firstName + " " + lastName).trim();
            return !full.isEmpty() ? full : !email.isEmpty() ? email.replaceFirst("@.*", "") : network + " user " + id;
        }
    }

    static final class Trip {
        long id, start, end;
        double global, cornering, acceleration, braking, distance;
        /** What the trip earned, as getTripExperiencePoints answers it. */
        Map<String, Object> points;
    }

    static final class Event {
        int id, owner, type, subject;
        Integer related;
        Long trip;
        String title;
        long time;
        final Set<Integer> likes = new LinkedHashSet<>();
        final Map<Integer, Long> shares = new LinkedHashMap<>();
    }

    static final int EVENT_BADGE = 1, EVENT_FRIEND = 2, EVENT_RECORD = 3, EVENT_TRIP = 4;
    static final int BADGE_XP = 50;

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    private int nextAccount = 1, nextEvent = 1;

    Account newAccount() {
        Account a = new Account(nextAccount++);
        accounts.put(a.id, a);
        return a;
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email) && !email.isEmpty()) {
                return a;
            }
        }
        return null;
    }

    // Badges: {name, how to get it}; the id is the position + 1.
    static final String[][] BADGES = {
        {"First drive", "Save your first trip"},
        {"Regular driver", "Save 5 trips"},
        {"Road veteran", "Save 25 trips"},
        {"10 km", "Drive 10 km in total"},
        {"100 km", "Drive 100 km in total"},
        {"1000 km", "Drive 1000 km in total"},
        {"Long drive", "Drive 50 km in one trip"},
        {"Smooth driver", "Score 270 or more in one trip"},
        {"Corner master", "Score 100 in cornering"},
        {"Soft brakes", "Score 100 in braking"},
        {"Gentle start", "Score 100 in acceleration"},
        {"Night driver", "Start a trip between 22:00 and 05:00 (UTC)"},
        {"First friend", "Make your first friend"},
        {"Popular", "Have 5 friends"},
        {"Sharer", "Share something from the app"},
    };

    static boolean earned(int badge, Account a) {
        double total = 0, longest = 0, best = 0, corner = 0, brake = 0, accel = 0;
        boolean night = false;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (Trip t : a.trips.values()) {
            total += t.distance;
            longest = Math.max(longest, t.distance);
            best = Math.max(best, t.global);
            corner = Math.max(corner, t.cornering);
            brake = Math.max(brake, t.braking);
            accel = Math.max(accel, t.acceleration);
            utc.setTimeInMillis(t.start);
            night |= utc.get(Calendar.HOUR_OF_DAY) >= 22 || utc.get(Calendar.HOUR_OF_DAY) < 5;
        }
        int n = a.trips.size();
        switch (badge) {
            case 1: return n >= 1;
            case 2: return n >= 5;
            case 3: return n >= 25;
            case 4: return total >= 10000;
            case 5: return total >= 100000;
            case 6: return total >= 1000000;
            case 7: return longest >= 50000;
            case 8: return best >= 270;
            case 9: return corner >= 100;
            case 10: return brake >= 100;
            case 11: return accel >= 100;
            case 12: return night;
            case 13: return a.friends.size() >= 1;
            case 14: return a.friends.size() >= 5;
            default: return a.shares >= 1;
        }
    }

    /** Badges the account has earned and doesn't hold yet, in id order. */
    static List<Integer> newBadges(Account a) {
        List<Integer> out = new ArrayList<>();
        for (int id = 1; id <= BADGES.length; id++) {
            if (!a.badges.containsKey(id) && earned(id, a)) {
                out.add(id);
            }
        }
        return out;
    }

    /** Gives the badges, with their timeline events; outside a trip each also gives its points here. */
    List<Integer> unlock(Account a, List<Integer> ids, long now, boolean addPoints) {
        for (int id : ids) {
            a.badges.put(id, now);
            a.xp += addPoints ? BADGE_XP : 0;
            publish(a, EVENT_BADGE, id, null, null, "won the badge " + BADGES[id - 1][0], now);
        }
        return ids;
    }

    static final int[] LEVEL_XP = {0, 300, 1000, 2500, 5000, 10000};
    static final String[] LEVEL_NAMES = {"Beginner", "Learner", "Driver", "Skilled driver", "Expert driver", "Master driver"};

    static int level(int xp) {
        int level = 0;
        while (level < LEVEL_XP.length && LEVEL_XP[level] <= xp) {
            level++;
        }
        return level;
    }

    static final String[] RECORDS = {"best trip score", "best acceleration", "best braking", "best cornering",
        "longest trip", "most points in a trip"};

    /**
     * What the trip earns for the account: rules (distance, score, smooth driving, then one id-0 rule per new badge),
     * badges it unlocks, records it beats (ids 1..6 as the app's Record), trip and user points. With store the trip
     * is kept and its badges, records and events are given; otherwise it is only a preview.
     */
    Map<String, Object> score(Account a, Trip t, boolean store, long now) {
        double prevGlobal = -1, prevAccel = -1, prevBrake = -1, prevCorner = -1, prevDistance = -1;
        int prevXp = -1;
        for (Trip p : a.trips.values()) {
            prevGlobal = Math.max(prevGlobal, p.global);
            prevAccel = Math.max(prevAccel, p.acceleration);
            prevBrake = Math.max(prevBrake, p.braking);
            prevCorner = Math.max(prevCorner, p.cornering);
            prevDistance = Math.max(prevDistance, p.distance);
            prevXp = Math.max(prevXp, ((Number) p.points.get("tripxp")).intValue());
        }
        List<Object> rules = new ArrayList<>();
        int xp = rule(rules, 1, String.format(Locale.US, "Distance driven: %.1f km", t.distance / 1000), (int) Math.round(t.distance / 100));
        xp += rule(rules, 2, String.format(Locale.US, "Trip score: %.0f of 300", t.global), (int) (t.global / 3));
        xp += t.cornering >= 90 ? rule(rules, 3, "Smooth cornering", 15) : 0;
        xp += t.braking >= 90 ? rule(rules, 4, "Smooth braking", 15) : 0;
        xp += t.acceleration >= 90 ? rule(rules, 5, "Smooth acceleration", 15) : 0;
        a.trips.put(t.id, t);
        List<Integer> badges = newBadges(a);
        if (!store) {
            a.trips.remove(t.id);
        }
        for (int id : badges) {
            xp += rule(rules, 0, "Badge: " + BADGES[id - 1][0], BADGE_XP);
        }
        List<Integer> records = new ArrayList<>();
        if (prevXp >= 0) {
            double[][] pairs = {{t.global, prevGlobal}, {t.acceleration, prevAccel}, {t.braking, prevBrake},
                {t.cornering, prevCorner}, {t.distance, prevDistance}, {xp, prevXp}};
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i][0] > pairs[i][1]) {
                    records.add(i + 1);
                }
            }
        }
        Map<String, Object> points = new LinkedHashMap<>();
        points.put("rules", rules);
        points.put("badges", badges);
        points.put("records", records);
        points.put("tripxp", xp);
        points.put("userxp", a.xp + xp);
        points.put("highest", records.contains(6));
        if (store) {
            t.points = points;
            a.xp += xp;
            publish(a, EVENT_TRIP, 0, null, t.id, String.format(Locale.US, "drove %.1f km with a score of %.0f",
                    t.distance / 1000, t.global), now);
            unlock(a, badges, now, false);
            for (int id : records) {
                publish(a, EVENT_RECORD, id, null, t.id, "beat a personal record: " + RECORDS[id - 1], now);
            }
        }
        return points;
    }

    private static int rule(List<Object> rules, int id, String text, int points) {
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("id", id);
        rule.put("text", text);
        rule.put("points", points);
        rules.add(rule);
        return points;
    }

    /** Adds a timeline event unless the owner's sharing setting for its kind (3 badges .. 6 trips) is off. */
    void publish(Account owner, int type, int subject, Integer related, Long trip, String title, long now) {
        int setting = type == EVENT_BADGE ? 3 : type == EVENT_FRIEND ? 4 : type == EVENT_RECORD ? 5 : 6;
        if (!owner.settings.get(setting)) {
            return;
        }
        Event e = new Event();
        e.id = nextEvent++;
        e.owner = owner.id;
        e.type = type;
        e.subject = subject;
        e.related = related;
        e.trip = trip;
        e.title = title;
        e.time = now;
        events.add(e);
    }

    Event event(int id) {
        for (Event e : events) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** Makes two accounts friends, with a friend event for each and the friend badges. */
    void befriend(Account a, Account b, long now) {
        a.requestsFrom.remove(b.id);
        b.requestsFrom.remove(a.id);
        a.friends.add(b.id);
        b.friends.add(a.id);
        for (Account[] pair : new Account[][] {{a, b}, {b, a}}) {
            publish(pair[0], EVENT_FRIEND, 0, pair[1].id, null, "is now friends with " + pair[1].name(), now);
            unlock(pair[0], newBadges(pair[0]), now, true);
        }
    }

    /** Removes the account and every trace of it in the others' friends, requests and the timeline. */
    void delete(Account a) {
        accounts.remove(a.id);
        for (Account o : accounts.values()) {
            o.friends.remove(a.id);
            o.requestsFrom.remove(a.id);
        }
        events.removeIf(e -> e.owner == a.id || Integer.valueOf(a.id).equals(e.related));
        for (Event e : events) {
            e.likes.remove(a.id);
            e.shares.remove(a.id);
        }
    }

    /** Ids of the accounts whose events and shares the user sees in the community view: friends and self. */
    Set<Integer> circle(Account a) {
        Set<Integer> ids = new TreeSet<>(a.friends);
        ids.add(a.id);
        return ids;
    }
}
