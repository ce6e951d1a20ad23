/*
 * Stand-in server (not part of the app): the app's web services under http://proofs.intranet.example/ws/3_0/, with
 * in-memory storage (WsStore). Errors answer {"error":{"code":N,"message":...}} with the app's ServiceError codes.
 * Tokens come from login; an unknown or expired token answers 4013, no token 4016, the token of a deleted account
 * 4017. Tests expire a user's tokens with expireTokens(email) and make new e-mail accounts start inactive with
 * requireActivation(true) (ResendActivationEmail then activates the account, standing in for the mailed link).
 */
package stubserver;

import static stubserver.WsUtil.check;
import static stubserver.WsUtil.fail;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.WsStore.Account;
import stubserver.WsStore.Event;
import stubserver.WsStore.Trip;

public final class WebServicesPart implements StubServer.Part {

    static final String HOST = "proofs.intranet.example";
    private static final String PREFIX = "/ws/3_0/", BASE = "http://" + HOST + PREFIX;
    /** Every service and how it is called: P = POST (else GET), O = open (no token needed). */
    private static final Map<String, String> SERVICES = new HashMap<>();

    static {
        for (String s : ("login:O newaccount:PO forgottenpasword:O ResendActivationEmail:PO changepassword:P "
                + "updateaccount:P uploadimage:P downloadimage: getuseraccount: getUserExperience: userImage:O "
                + "newtrip:P deletetrip:P getusertrips: getTripExperiencePoints: getStoredTripsExperiencePoints: "
                + "getBadges2:O getAllBadgesIds:O getBadgeImage:O getNotifications: getFriendsList: "
                + "getNewFriendRequests: getFindFriendsList: searchuseraccount: sendFriendRequest:P "
                + "acceptFriendRequest:P unfriendRequest:P getCommunityUserProfile: getTimeLineEvents: "
                + "newTimeLineInteractedSocialEvent:P getTimeLineInteractedSocialEvent: getTimeLineUserSettings: "
                + "setTimeLineUserSettings:P share:P updateDeviceData:P qualityfeedback/create:PO "
                + "GetApplicationsList:PO appIcon:O downloadApplication:O getTermsAndConditions:PO getPrivacy:PO "
                + "deleteAccount:P GetContestAcceptance: SetContestAcceptance:P").split(" ")) {
            SERVICES.put(s.substring(0, s.indexOf(':')), s.substring(s.indexOf(':') + 1));
        }
    }
    private static final Set<String> NETWORKS = Set.of("facebook", "twitter", "google", "sms", "weibo", "wechat");
    private static final Set<String> LANGUAGES = Set.of("en", "es", "ca", "zh", "pt", "fr", "de", "it", "el");
    // Apps and links offered by GetApplicationsList: type, name, Android package, iOS id.
    private static final String[][] APPS = {
        {"App", "Roadside Assistance", "com.example.roadside", "id100001"},
        {"App", "Car Care", "com.example.carcare", "id100002"},
        {"Web", "Road safety tips", "http://" + HOST + "/tips", ""},
    };

    private static final WsStore STORE = new WsStore();
    private static final Map<String, Integer> TOKENS = new HashMap<>();
    private static final Set<String> DELETED_TOKENS = new HashSet<>();
    private static final List<String[]> FEEDBACK = new ArrayList<>(); // appId, device, text, version, e-mail
    private static boolean activationRequired;

    /** Drops every token of the user, so the next call with one answers 4013 and the app logs in again. */
    public static synchronized void expireTokens(String email) {
        Account a = STORE.byEmail(email);
        TOKENS.values().removeIf(id -> a != null && id == a.id);
    }

    /** With true, new e-mail accounts start not activated (login answers 4081) until ResendActivationEmail. */
    public static synchronized void requireActivation(boolean required) {
        activationRequired = required;
    }

    @Override
    public void handle(HttpExchange exchange, StubServer.Received request) throws IOException {
        synchronized (WebServicesPart.class) {
            String service = request.path.startsWith(PREFIX) ? request.path.substring(PREFIX.length()) : request.path;
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> p = WsUtil.params(request, files);
            try {
                String kind = SERVICES.get(service);
                if (kind == null || kind.contains("P") != request.method.equals("POST")) {
                    StubServer.reply(exchange, kind == null ? 404 : 405, "text/plain", service.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Account user = kind.contains("O") ? null : user(p.get("token"));
                Object json = serve(exchange, request, service, p, files, user);
                if (json != null) {
                    StubServer.replyJson(exchange, 200, WsUtil.json(json));
                }
            } catch (WsUtil.WsError e) {
                StubServer.replyJson(exchange, 200, WsUtil.json(map("error", map("code", e.code, "message", e.getMessage()))));
            }
        }
    }

    private static Account user(String token) {
        check(token != null && !token.isEmpty(), 4016, "Token not provided");
        check(!DELETED_TOKENS.contains(token), 4017, "The user of this token does not exist");
        check(TOKENS.containsKey(token), 4013, "Invalid or expired token");
        return STORE.accounts.get(TOKENS.get(token));
    }

    /** Answers one call: a JSON value, or null when the reply was already sent (images, documents). */
    private static Object serve(HttpExchange ex, StubServer.Received r, String service, Map<String, String> p,
            Map<String, byte[]> files, Account a) throws IOException {
        long now = System.currentTimeMillis();
        switch (service) {
            case "login": {
                String[] d = data(p.get("data"), 2);
                boolean social = NETWORKS.contains(d[0]);
                Account found = social ? social(d[0], d[1]) : STORE.byEmail(d[0]);
                check(found != null || !social, 4011, "Unknown social user: accept the terms to create the account");
                check(found != null, 4043, "User not found");
                check(social || found.password.equals(d[1]), 4011, "Wrong password");
                check(found.active, 4081, "Account not activated");
                found.country = p.getOrDefault("country", found.country);
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, found.id);
                return map("result", 0, "UserId", found.id, "token", token);
            }
            case "newaccount": {
                String[] d = data(p.get("data"), 8);
                boolean social = !d[4].isEmpty();
                check(!social || NETWORKS.contains(d[4]) && !d[5].isEmpty(), 4048, "Invalid social user");
                check(social || d[0].matches("[^@\\s|]+@[^@\\s|]+"), 4046, "Invalid e-mail");
                check(social || !d[1].isEmpty(), 4010, "Missing password");
                check((social ? social(d[4], d[5]) : STORE.byEmail(d[0])) == null, 4021, "Account already exists");
                Account n = STORE.newAccount();
                n.email = social ? "" : d[0].toLowerCase();
                n.password = d[1];
                n.newsletter = Boolean.parseBoolean(d[2]);
                n.language = d[3].length() >= 2 ? d[3].substring(0, 2) : "en";
                n.network = social ? d[4] : null;
                n.socialToken = social ? d[5] : null;
                n.firstName = d[6];
                n.lastName = d[7];
                n.country = p.getOrDefault("country", "");
                n.active = social || !activationRequired;
                return map("result", 0, "UserId", n.id);
            }
            case "forgottenpasword":
                check(STORE.byEmail(need(p, "email")) != null, 4037, "E-mail does not exist");
                return map("result", 0);
            case "ResendActivationEmail": {
                Account n = STORE.byEmail(data(p.get("email"), 1)[0]);
                check(n != null, 4037, "E-mail does not exist");
                check(!n.active, 4093, "Account already activated");
                n.active = true;
                return map("result", 1);
            }
            case "getuseraccount":
                return ok(map("UserId", a.id, "UserEmail", a.email, "FistName", a.firstName, "LastName", a.lastName,
                        "Phone", a.phone, "AddressNumber", a.addressNumber, "AddressStreet", a.addressStreet,
                        "AddressCity", a.addressCity, "AddressPostcode", a.addressPostcode,
                        "DefaultLanguageId", a.language, "NewsletterActive", a.newsletter,
                        "VehicleBrand", a.vehicleBrand, "VehicleVersion", a.vehicleVersion,
                        "VehicleTypeId", a.vehicleType, "Country", a.country, "UserImage", imageUrl(a)));
            case "updateaccount": {
                String language = p.getOrDefault("defaultlanguageid", a.language);
                String newsletter = p.getOrDefault("newsletteract", String.valueOf(a.newsletter));
                String vehicle = p.getOrDefault("vehicletypeid", String.valueOf(a.vehicleType));
                check(language.matches("[a-z]{2}"), 4023, "Invalid language");
                check(newsletter.matches("true|false"), 4025, "Invalid newsletter value");
                check(vehicle.matches("\\d{1,9}"), 4024, "Invalid vehicle type");
                a.vehicleType = Integer.parseInt(vehicle);
                a.language = language;
                a.newsletter = Boolean.parseBoolean(newsletter);
                a.addressCity = p.getOrDefault("addressCity", a.addressCity);
                a.addressNumber = p.getOrDefault("addressNumber", a.addressNumber);
                a.addressPostcode = p.getOrDefault("addressPostcode", a.addressPostcode);
                a.addressStreet = p.getOrDefault("addressStreet", a.addressStreet);
                a.firstName = p.getOrDefault("firstname", a.firstName);
                a.lastName = p.getOrDefault("lastname", a.lastName);
                a.phone = p.getOrDefault("phone", a.phone);
                a.vehicleBrand = p.getOrDefault("vehiclebrand", a.vehicleBrand);
                a.vehicleVersion = p.getOrDefault("vehicleversion", a.vehicleVersion);
                return map("result", 0);
            }
            case "changepassword": {
                String[] d = data(p.get("data"), 3);
                check(d[0].equalsIgnoreCase(a.email), 4012, "Not your account");
                check(d[1].equals(a.password), 4041, "Wrong password");
                check(!d[2].isEmpty(), 4010, "Missing new password");
                a.password = d[2];
                return map("result", 0);
            }
            case "uploadimage": {
                byte[] image = files.get("image");
                check(image != null && image.length > 0, 4010, "Missing image");
                a.image = image;
                return map("result", 0);
            }
            case "downloadimage":
                check(a.image != null, 4026, "No image to download");
                image(ex, a.image);
                return null;
            case "userImage": {
                Account owner = STORE.accounts.get(number(p, "id", 4047).intValue());
                if (owner == null) {
                    StubServer.reply(ex, 404, null, null);
                } else {
                    image(ex, owner.image != null ? owner.image : WsUtil.png(64, 0x4A7DB8 + owner.id * 0x2F1D07 & 0xFFFFFF, false));
                }
                return null;
            }
            case "getUserExperience":
                return ok(experience(a));
            case "newtrip": {
                Trip t = trip(p);
                t.start = date(p, "datestart", 4027);
                t.end = date(p, "dateend", 4028);
                check(!a.trips.containsKey(t.id), 4036, "Trip already exists");
                STORE.score(a, t, true, now);
                return ok(experience(a));
            }
            case "deletetrip": {
                check(need(p, "email").equalsIgnoreCase(a.email), 4012, "Not your account");
                Trip t = a.trips.remove(number(p, "tripid", 4035).longValue());
                check(t != null, 4034, "No such trip for this user");
                a.xp -= ((Number) t.points.get("tripxp")).intValue();
                STORE.events.removeIf(e -> e.owner == a.id && Long.valueOf(t.id).equals(e.trip));
                return map("result", 0);
            }
            case "getusertrips": {
                List<Object> trips = new ArrayList<>();
                for (Trip t : a.trips.values()) {
                    trips.add(map("TripIdUser", t.id, "DateStart", WsUtil.iso(t.start), "DateEnd", WsUtil.iso(t.end),
                            "ScoreCornering", t.cornering, "ScoreBreaking", t.braking,
                            "ScoreAcceleration", t.acceleration, "GlobalScore", t.global, "Distance", t.distance));
                }
                return ok(trips);
            }
            case "getTripExperiencePoints": {
                Trip preview = trip(p);
                Trip stored = a.trips.get(preview.id);
                preview.start = preview.id;
                return ok(stored != null ? stored.points : STORE.score(a, preview, false, now));
            }
            case "getStoredTripsExperiencePoints": {
                List<Object> found = new ArrayList<>();
                for (long id : ids(p)) {
                    if (a.trips.containsKey(id)) {
                        found.add(a.trips.get(id).points);
                    }
                }
                check(!found.isEmpty(), 4034, "No such trip for this user");
                return ok(found);
            }
            case "getAllBadgesIds":
                return ok(java.util.stream.IntStream.rangeClosed(1, WsStore.BADGES.length).boxed().collect(java.util.stream.Collectors.toList()));
            case "getBadges2": {
                List<Object> badges = new ArrayList<>();
                for (long id : ids(p)) {
                    if (id >= 1 && id <= WsStore.BADGES.length) {
                        String[] b = WsStore.BADGES[(int) id - 1];
                        badges.add(map("id", id, "name", b[0], "description", b[1], "allBadgesText", "To get it: " + b[1],
                                "popupTitle", "New badge: " + b[0], "popupComments", "You did it: " + b[1].toLowerCase()));
                    }
                }
                return ok(badges);
            }
            case "getBadgeImage": {
                int id = number(p, "id", 4047).intValue();
                if (id < 1 || id > WsStore.BADGES.length) {
                    StubServer.reply(ex, 404, null, null);
                    return null;
                }
                int density = Arrays.asList("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi").indexOf(p.get("density"));
                double scale = density < 0 ? 1 : new double[] {0.75, 1, 1.5, 2, 3, 4}[density];
                int size = (int) Math.round(("large".equals(p.get("size")) ? 96 : 32) * scale);
                image(ex, WsUtil.png(size, 0xC08020 + id * 0x10305 & 0xFFFFFF, true));
                return null;
            }
            case "getNotifications":
                return ok(map("totalNewFriendRequests", a.requestsFrom.size(), "totalFriends", a.friends.size()));
            case "getFriendsList":
                return ok(people(a, STORE.circle(a), "ImageUrl"));
            case "getNewFriendRequests":
                return ok(people(a, a.requestsFrom, "ImageUrl"));
            case "getFindFriendsList": {
                String[] d = data(p.get("data"), 2);
                check(NETWORKS.contains(d[0]) && !d[1].isEmpty(), 4068, "Social network error");
                Set<Integer> ids = new HashSet<>();
                for (Account o : STORE.accounts.values()) {
                    if (d[0].equals(o.network) && o.id != a.id) {
                        ids.add(o.id);
                    }
                }
                return ok(people(a, ids, "ImageUrl"));
            }
            case "searchuseraccount": {
                String text = need(p, "search").toLowerCase();
                List<Object> found = new ArrayList<>();
                for (Account o : STORE.accounts.values()) {
                    if (o.id != a.id && (o.name().toLowerCase().contains(text) || o.email.contains(text))) {
                        Map<String, Object> person = person(a, o, "ImageURL");
                        person.put("OurFriend", a.friends.contains(o.id));
                        found.add(person);
                    }
                }
                return ok(found);
            }
            case "sendFriendRequest": {
                Account o = other(p, "userId", a);
                if (a.requestsFrom.contains(o.id)) {
                    STORE.befriend(a, o, now);
                } else if (!a.friends.contains(o.id)) {
                    o.requestsFrom.add(a.id);
                }
                return map("result", 0);
            }
            case "acceptFriendRequest": {
                Account o = other(p, "userId", a);
                check(a.requestsFrom.contains(o.id), 4047, "No friend request from this user");
                STORE.befriend(a, o, now);
                return map("result", 0);
            }
            case "unfriendRequest": {
                Account o = other(p, "friendId", a);
                a.friends.remove(o.id);
                o.friends.remove(a.id);
                a.requestsFrom.remove(o.id);
                o.requestsFrom.remove(a.id);
                return map("result", 0);
            }
            case "getCommunityUserProfile": {
                Account o = other(p, "friendId", a);
                boolean open = visible(a, o);
                List<Object> trips = new ArrayList<>();
                double distance = 0;
                for (Trip t : o.trips.values()) {
                    distance += t.distance;
                    trips.add(map("Score", t.global, "Date", WsUtil.iso(t.start)));
                }
                int relationship = a.friends.contains(o.id) ? 2 : o.requestsFrom.contains(a.id) ? 1 : 0;
                return map("result", 0, "isPublic", open, "resultdata", map("UserId", o.id, "ImageUrl", imageUrl(o),
                        "FirstName", o.firstName, "LastName", o.lastName, "VehicleVersion", o.vehicleVersion,
                        "VehicleType", o.vehicleType, "TotalXP", o.xp, "TotalKms", distance,
                        "TotalSessions", o.trips.size(), "BadgesId", open ? o.badges.keySet() : List.of(), "LevelName", levelName(o.xp),
                        "TotalFriends", o.friends.size(), "AddressCity", o.addressCity,
                        "FriendRelationship", relationship, "Trips", open ? trips : List.of()));
            }
            case "getTimeLineEvents":
                return map("result", 0, "eventDataResult", feed(a, p));
            case "newTimeLineInteractedSocialEvent": {
                Event e = event(p);
                int action = number(p, "idAction", 4047).intValue();
                check(action >= 1 && action <= 4, 4047, "Invalid action");
                check(action != 3 || e.owner != a.id, 4018, "Own events can't be shared");
                if (action == 1) {
                    e.likes.add(a.id);
                } else if (action == 2) {
                    e.likes.remove(a.id);
                } else if (action == 3) {
                    e.shares.putIfAbsent(a.id, now);
                } else {
                    e.shares.remove(a.id);
                }
                return map("result", 0, "likes", e.likes.size(), "shares", e.shares.size(),
                        "isLiked", e.likes.contains(a.id), "isShared", e.shares.containsKey(a.id));
            }
            case "getTimeLineInteractedSocialEvent": {
                Event e = event(p);
                return map("result", 0, "likes", who(e.likes), "shares", who(e.shares.keySet()));
            }
            case "getTimeLineUserSettings":
                return settings(a, number(p, "settingType", 4047).intValue());
            case "setTimeLineUserSettings": {
                int type = number(p, "type", 4047).intValue();
                int id = number(p, "id", 4047).intValue();
                int value = number(p, "value", 4047).intValue();
                check(type == settingType(id) && (value == 0 || value == 1), 4047, "Invalid setting");
                a.settings.put(id, value == 1);
                if (type == 0 && value == 1) {
                    a.settings.put(3 - id, false);
                }
                return settings(a, type);
            }
            case "share": {
                check(Set.of("app", "score", "badge").contains(need(p, "type")), 4047, "Invalid share type");
                a.shares++;
                List<Object> badges = new ArrayList<>();
                for (int id : STORE.unlock(a, WsStore.newBadges(a), now, true)) {
                    badges.add(map("id", id, "unlocked", WsUtil.iso(now)));
                }
                return ok(map("badges", badges));
            }
            case "updateDeviceData":
                a.deviceToken = need(p, "deviceToken", 4085);
                return map("result", 0);
            case "qualityfeedback/create": {
                FEEDBACK.add(new String[] {need(p, "appId", 4058), need(p, "device", 4085), need(p, "text", 4089),
                    p.get("version"), p.containsKey("email") ? data(p.get("email"), 1)[0] : null});
                return map("result", 0);
            }
            case "GetApplicationsList": {
                need(p, "appId", 4058);
                List<Object> apps = new ArrayList<>();
                for (int i = 0; i < APPS.length; i++) {
                    apps.add(map("IconUrl", BASE + "appIcon?id=" + (i + 1), "Name", APPS[i][1], "AndroidId", APPS[i][2],
                            "Type", APPS[i][0], "IosId2", APPS[i][3]));
                }
                return ok(apps);
            }
            case "appIcon": {
                int id = number(p, "id", 4047).intValue();
                image(ex, WsUtil.png(48, 0x2E8B57 + id * 0x203040 & 0xFFFFFF, false));
                return null;
            }
            case "downloadApplication":
                StubServer.reply(ex, 200, "text/html; charset=utf-8", ("<html><body>Get the app " + p.get("appId")
                        + " from your app store.</body></html>").getBytes(StandardCharsets.UTF_8));
                return null;
            case "getTermsAndConditions":
            case "getPrivacy":
                document(ex, r, service.equals("getPrivacy") ? "Data privacy" : "Terms and conditions", p);
                return null;
            case "deleteAccount": {
                check(String.valueOf(a.id).equals(p.get("userId")), 4012, "Not your account");
                TOKENS.forEach((token, id) -> {
                    if (id == a.id) {
                        DELETED_TOKENS.add(token);
                    }
                });
                TOKENS.values().removeIf(id -> id == a.id);
                STORE.delete(a);
                return map("result", 0);
            }
            case "GetContestAcceptance":
                return ok(map("shouldAccept", String.valueOf(a.contestAccepted == null)));
            case "SetContestAcceptance": {
                int accepted = number(p, "HasAccepted", 4047).intValue();
                check(accepted == 0 || accepted == 1, 4047, "Invalid HasAccepted");
                a.contestAccepted = accepted == 1;
                return ok(map("shouldAccept", "false"));
            }
            default:
                throw new IllegalStateException(service);
        }
    }

    // ---- request pieces

    private static String need(Map<String, String> p, String name) {
        return need(p, name, 4010);
    }

    private static String need(Map<String, String> p, String name, int code) {
        String value = p.get(name);
        check(value != null && !value.isEmpty(), code, "Missing parameter " + name);
        return value;
    }

    private static Double number(Map<String, String> p, String name, int code) {
        try {
            return Double.valueOf(need(p, name, code));
        } catch (NumberFormatException e) {
            throw fail(code, "Invalid " + name);
        }
    }

    private static long date(Map<String, String> p, String name, int code) {
        try {
            return WsUtil.isoFormat().parse(need(p, name, code)).getTime();
        } catch (ParseException e) {
            throw fail(code, "Invalid " + name);
        }
    }

    /** The fields of a Base64 'a|b|…' parameter; missing trailing fields read as empty. */
    private static String[] data(String value, int fields) {
        check(value != null, 4010, "Missing data");
        try {
            String[] given = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8).split("\\|", -1);
            String[] out = new String[Math.max(fields, given.length)];
            Arrays.fill(out, "");
            System.arraycopy(given, 0, out, 0, given.length);
            return out;
        } catch (IllegalArgumentException e) {
            throw fail(4047, "Invalid data");
        }
    }

    /** ids=[1,2,3] as the app sends them. */
    private static long[] ids(Map<String, String> p) {
        try {
            return Arrays.stream(need(p, "ids").replaceAll("[\\[\\] ]", "").split(","))
                    .filter(s -> !s.isEmpty()).mapToLong(Long::parseLong).toArray();
        } catch (NumberFormatException e) {
            throw fail(4047, "Invalid ids");
        }
    }

    /** The trip of a newtrip / getTripExperiencePoints call, scores checked. */
    private static Trip trip(Map<String, String> p) {
        Trip t = new Trip();
        t.id = number(p, "tripid", 4035).longValue();
        t.global = score(p, "globalscore", 300, 4029);
        t.cornering = score(p, "scorecornering", 100, 4030);
        t.braking = score(p, "scorebreaking", 100, 4031);
        t.acceleration = score(p, "scoreacceleration", 100, 4032);
        t.distance = score(p, "distance", Double.MAX_VALUE, 4044);
        return t;
    }

    private static double score(Map<String, String> p, String name, double max, int code) {
        double value = number(p, name, code);
        check(value >= 0 && value <= max, code, "Invalid " + name);
        return value;
    }

    private static Account social(String network, String token) {
        for (Account o : STORE.accounts.values()) {
            if (network.equals(o.network) && token.equals(o.socialToken)) {
                return o;
            }
        }
        return null;
    }

    private static Account other(Map<String, String> p, String name, Account a) {
        Account o = STORE.accounts.get(number(p, name, 4057).intValue());
        check(o != null, 4043, "User not found");
        check(o != a, 4047, "That is yourself");
        return o;
    }

    private static Event event(Map<String, String> p) {
        Event e = STORE.event(number(p, "idEvent", 4047).intValue());
        check(e != null, 4047, "No such event");
        return e;
    }

    // ---- replies

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object resultdata) {
        return map("result", 0, "resultmsg", "", "resultdata", resultdata);
    }

    private static void image(HttpExchange ex, byte[] bytes) throws IOException {
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        StubServer.reply(ex, 200, png ? "image/png" : "image/jpeg", bytes);
    }

    private static String imageUrl(Account a) {
        return BASE + "userImage?id=" + a.id;
    }

    private static String levelName(int xp) {
        return WsStore.LEVEL_NAMES[WsStore.level(xp) - 1];
    }

    private static Map<String, Object> experience(Account a) {
        double distance = 0, best = 0;
        for (Trip t : a.trips.values()) {
            distance += t.distance;
            best = Math.max(best, t.global);
        }
        int level = WsStore.level(a.xp);
        boolean last = level == WsStore.LEVEL_XP.length;
        List<Object> badges = new ArrayList<>();
        for (Map.Entry<Integer, Long> b : a.badges.entrySet()) {
            badges.add(map("id", b.getKey(), "unlocked", WsUtil.iso(b.getValue())));
        }
        return map("UserID", a.id, "totalPoints", a.xp, "totalDistance", distance, "totalSessions", a.trips.size(),
                "bestScore", (int) best, "userLevel", level, "userLevelName", levelName(a.xp),
                "nextLevel", last ? 0 : WsStore.LEVEL_XP[level] - a.xp, "nextLevelName", last ? "" : WsStore.LEVEL_NAMES[level],
                "badges", badges);
    }

    private static Map<String, Object> person(Account viewer, Account o, String imageKey) {
        return map("UserID", o.id, "FirstName", o.firstName, "LastName", o.lastName, "UserEmail", o.email,
                "AddressCity", o.addressCity, "AddressNumber", o.addressNumber, "AddressPostcode", o.addressPostcode,
                "AddressStreet", o.addressStreet, "Phone", o.phone,
                "ConnectRequestReceived", viewer.requestsFrom.contains(o.id),
                "ConnectRequestSent", o.requestsFrom.contains(viewer.id), "Connected", viewer.friends.contains(o.id),
                imageKey, imageUrl(o), "SocialID", o.network == null ? null : o.network + ":" + o.id,
                "IsUsingApp", true, "ExperiencePoints", o.xp, "LevelName", levelName(o.xp));
    }

    private static List<Object> people(Account viewer, Set<Integer> ids, String imageKey) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            out.add(person(viewer, STORE.accounts.get(id), imageKey));
        }
        return out;
    }

    private static Map<String, Object> who(Account o) {
        return map("id", String.valueOf(o.id), "name", o.name(), "photoURL", imageUrl(o));
    }

    private static List<Object> who(Set<Integer> ids) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            out.add(who(STORE.accounts.get(id)));
        }
        return out;
    }

    /** Whether the viewer may see the owner's wall and profile: setting 1 all users, 2 friends only. */
    private static boolean visible(Account viewer, Account owner) {
        return viewer == owner || owner.settings.get(1) || owner.settings.get(2) && owner.friends.contains(viewer.id);
    }

    /**
     * idView 1: events of the user and friends, and what friends shared; 2: the user's wall (own events and shares);
     * 3: a friend's wall (friendId), if visible. Newest first, pages of limit from offset × limit.
     */
    private static List<Object> feed(Account a, Map<String, String> p) {
        int view = number(p, "idView", 4047).intValue();
        Account whose = view == 3 ? other(p, "friendId", a) : a;
        Set<Integer> circle = view == 1 ? STORE.circle(a) : Set.of(whose.id);
        List<Object[]> items = new ArrayList<>();
        if (visible(a, whose)) {
            for (Event e : STORE.events) {
                if (circle.contains(e.owner)) {
                    items.add(new Object[] {e, null, e.time});
                }
                for (Map.Entry<Integer, Long> s : e.shares.entrySet()) {
                    if (circle.contains(s.getKey()) && (view != 1 || e.owner != s.getKey())) {
                        items.add(new Object[] {e, STORE.accounts.get(s.getKey()), s.getValue()});
                    }
                }
            }
        }
        items.sort(Comparator.comparingLong((Object[] i) -> (Long) i[2]).thenComparingInt(i -> ((Event) i[0]).id).reversed());
        int limit = number(p, "limit", 4047).intValue();
        int from = Math.min(items.size(), number(p, "offset", 4047).intValue() * limit);
        List<Object> out = new ArrayList<>();
        SimpleDateFormat local = new SimpleDateFormat("yyyyMMddHHmmss");
        for (Object[] item : items.subList(from, Math.min(items.size(), from + limit))) {
            Event e = (Event) item[0];
            Account related = e.related == null ? null : STORE.accounts.get(e.related);
            out.add(map("id", e.id, "title", e.title, "dateTime", local.format(new java.util.Date((Long) item[2])),
                    "likes", e.likes.size(), "shares", e.shares.size(), "isLiked", e.likes.contains(a.id) ? 1 : 0,
                    "isShared", e.shares.containsKey(a.id) ? 1 : 0, "isOwn", e.owner == a.id,
                    "user", who(STORE.accounts.get(e.owner)), "relatedUser", related == null ? null : who(related),
                    "sharedBy", item[1] == null ? map("id", "0", "name", "", "photoURL", "") : who((Account) item[1]),
                    "eventType", map("id", e.subject, "type", e.type)));
        }
        return out;
    }

    /** Setting ids by type: 0 confidentiality 1..2, 1 sharing 3..6, 2 notifications 7..9. */
    private static int settingType(int id) {
        return id < 1 || id > 9 ? -1 : id <= 2 ? 0 : id <= 6 ? 1 : 2;
    }

    private static Map<String, Object> settings(Account a, int type) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int id = 1; id <= 9; id++) {
            if (settingType(id) == type) {
                values.put(String.valueOf(id), a.settings.get(id));
            }
        }
        check(!values.isEmpty(), 4047, "Invalid setting type");
        return map("result", 0, "resultmsg", "", "settings", map("type", type, "values", values));
    }

    /** Terms or privacy in the asked language: 200 with an ETag, 304 when If-None-Match matches, else 404. */
    private static void document(HttpExchange ex, StubServer.Received r, String title, Map<String, String> p)
            throws IOException {
        String language = p.getOrDefault("language", "");
        language = language.length() >= 2 ? language.substring(0, 2) : language;
        if (!p.containsKey("appId") || !LANGUAGES.contains(language)) {
            StubServer.reply(ex, 404, null, null);
            return;
        }
        byte[] html = ("<html><head><meta charset=\"utf-8\"></head><body><h1>" + title + "</h1><p>Language: " + language
                + ". This is the " + title.toLowerCase() + " text of the app.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(html)) + "\"";
        List<String> sent = r.headers.get("If-none-match");
        if (sent != null && sent.contains(etag)) {
            StubServer.reply(ex, 304, null, null);
            return;
        }
        ex.getResponseHeaders().set("ETag", etag);
        StubServer.reply(ex, 200, "text/html; charset=utf-8", html);
    }
}
