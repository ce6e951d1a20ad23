/*
 * Reports app installs and commerce events to the Facebook Graph API for the app id held in
 * Configuration2. trackInstall and sendEvents each queue their work on the service with post, so
 * their network I/O runs later on the service side and not in the caller. trackInstall asks
 * supportsAttribution whether the app supports attribution, posts a MOBILE_APP_INSTALL activity,
 * and records success in shared preferences so the install is published once per app id.
 * trackLead, trackPurchase, trackCart and sendActivateApp build JSON events with buildEvent and
 * hand them to sendEvents, which posts them as CUSTOM_APP_EVENTS. Both paths check the
 * ServiceManager gate before any request and report success back to it.
 */
package com.ad4screen.sdk.service.modules.tracking.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;
import com.ad4screen.sdk.common.DeviceIdentifiers;
import com.ad4screen.sdk.common.HttpRequests;
import com.ad4screen.sdk.common.QueryParam;
import com.ad4screen.sdk.common.StringUtils2;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.config.ServiceManager.WebserviceType;
import com.ad4screen.sdk.service.modules.tracking.provider.TrackingProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTracker implements TrackingProvider {

    /**
     * Constant provider type reported by getType.
     */
    private final int typeId = 4;

    private final String providerName = "Facebook";

    A4SService.ServiceContext service;

    public FacebookTracker(A4SService.ServiceContext service) {
        this.service = service;
    }

    @Override
    public int getType() {
        return typeId;
    }

    // Attribution support is cached for the last queried app id
    private static volatile String cachedAppId = "";

    /**
     * Result paired with cachedAppId, and valid only for that id; both are written together under
     * lock.
     */
    private static volatile boolean attributionSupported = false;

    /**
     * Serializes attribution lookups, so a second caller for the same new id waits and then takes
     * the cached answer instead of sending its own request.
     */
    private static final Object lock = new Object();

    /**
     * Blocking lookup that returns the cached flag when appID matches the last id queried, and
     * otherwise sends a GET. A null response or unparsable JSON yields false, and that false is
     * cached too, so it is not retried for the same id while these static fields live. Only one id
     * is kept: querying A, then B, then A sends three requests. appID must be non-null, because
     * equals is called on it.
     */
    private static boolean supportsAttribution(String appID) {
        synchronized (lock) {
            if (appID.equals(cachedAppId)) {
                return attributionSupported;
            }
            boolean supported = false;
            QueryParam[] params = {new QueryParam("sdk", "android"), new QueryParam("format", "json"), new QueryParam("fields", "supports_attribution")};
            Uri.Builder uriBuilder = new Uri.Builder().encodedPath("https://graph.facebook.com/" + appID);
            for (QueryParam param : params) {
                uriBuilder.appendQueryParameter(param.name, param.value);
            }
            String url = uriBuilder.toString();
            Log.internal("Facebook|Facebook GET " + url);
            String response = HttpRequests.get(url);
            Log.internal("Facebook|Facebook attribution support response : " + response);
            if (response != null) {
                try {
                    // A missing field counts as unsupported.
                    supported = new JSONObject(response).optBoolean("supports_attribution", false);
                } catch (JSONException e) {
                    Log.error("Facebook|Failed to obtain Facebook app attribution support status");
                }
            }
            cachedAppId = appID;
            attributionSupported = supported;
            return attributionSupported;
        }
    }

    @Override
    public void trackInstall() {
        // Everything below runs when the service runs this Runnable, so trackInstall itself
        // returns at once.
        service.post(new Runnable() {
            @Override
            public void run() {
                Configuration2 config = Configuration2.getInstance(service.getContext());
                if (!ServiceManager.getInstance(service.getContext()).canCallWebservice(WebserviceType.FacebookTrackingWebservice)) {
                    Log.internal("Facebook|Facebook Tracking interrupted. Not sending facebook open/installation tracking");
                    return;
                }
                try {
                    if (config.facebookAppId == null) {
                        Log.info("Facebook|No Facebook AppId found, not publishing facebook installation.");
                        return;
                    }
                    String attributionId = DeviceIdentifiers.getAttributionId(service.getContext());
                    // A nonzero long under appId + "ping" marks an install already published for
                    // that app id. It is written only after a successful post, further below.
                    SharedPreferences preferences = service.getContext().getSharedPreferences("com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE);
                    String pingKey = config.facebookAppId + "ping";
                    // Already published: only the activate-app event is sent, with no new
                    // attribution query.
                    if (preferences.getLong(pingKey, 0L) != 0L) {
                        Log.debug("Facebook|Facebook installation was already published, skipping...");
                        sendActivateApp();
                        return;
                    }
                    Log.info("Facebook|Querying Facebook Attribution for appId : " + config.facebookAppId);
                    // May block on the network while holding the static lock.
                    if (FacebookTracker.supportsAttribution(config.facebookAppId)) {
                        Log.info("Facebook|Sending app installation attribution");
                        List arrayList = new ArrayList();
                        arrayList.add(new QueryParam("event", "MOBILE_APP_INSTALL"));
                        arrayList.add(new QueryParam("sdk", "android"));
                        arrayList.add(new QueryParam("format", "json"));
                        arrayList.add(new QueryParam("migration_bundle", "fbsdk:20131203"));
                        arrayList.add(new QueryParam("application_tracking_enabled", "1"));
                        arrayList.add(new QueryParam("auto_publish", "1"));
                        arrayList.add(new QueryParam("application_package_name", config.packageName));
                        // Without an attribution id nothing is posted and no ping is stored, so
                        // each later trackInstall reaches this point again.
                        if (attributionId != null) {
                            arrayList.add(new QueryParam("attribution", attributionId));
                            Log.info("Facebook|Attribution Id found");
                            // Builds name=value pairs in list order, joined by & into a form body
                            // such as event=MOBILE_APP_INSTALL&sdk=android&format=json&...
                            QueryParam[] paramArray = (QueryParam[]) arrayList.toArray(new QueryParam[arrayList.size()]);
                            String[] pairs = new String[paramArray.length];
                            for (int i = 0; i < paramArray.length; i++) {
                                QueryParam param = paramArray[i];
                                pairs[i] = param.name + "=" + param.value;
                            }
                            String path = String.format("%s/activities", new Object[]{config.facebookAppId});
                            String url = new StringBuilder().append("https://graph.facebook.com/").append(path).toString();
                            String body = StringUtils2.join("&", pairs);
                            Log.internal("Facebook|Posting app attribution data @ " + url + ": " + body);
                            String response = HttpRequests.post(url, body.getBytes());
                            Log.internal("Facebook|Facebook app installation attribution response : " + response);
                            // Returns without storing the ping or sending activate-app, so the
                            // next trackInstall retries the whole post.
                            if (response == null) {
                                Log.info("Facebook|Could not post app attribution, trying again later");
                                return;
                            }
                            // Order on success: report to ServiceManager, queue the activate-app
                            // event, then store the timestamp with a synchronous commit.
                            ServiceManager.getInstance(service.getContext()).onWebserviceSuccess(WebserviceType.FacebookTrackingWebservice);
                            Log.debug("Facebook|Facebook tracking succeeded !");
                            sendActivateApp();
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putLong(pingKey, System.currentTimeMillis());
                            edit.commit();
                            return;
                        }
                        Log.info("Facebook|No Attribution Id returned from Facebook Application");
                        sendActivateApp();
                        return;
                    }
                    Log.info("Facebook|Server reported Facebook Attribution is not supported by appId : " + config.facebookAppId);
                    sendActivateApp();
                } catch (Exception e) {
                    Log.error("Facebook|Error while publishing Facebook app attribution", e);
                }
            }
        });
    }

    /**
     * Sends one fb_mobile_activate_app event with value 0, so it carries no _valueToSum. The empty
     * Bundle has no FBToken, so the event is sent without an access token.
     */
    private void sendActivateApp() {
        JSONArray events = new JSONArray();
        events.put(buildEvent(service.getContext(), "fb_mobile_activate_app", null, null, null, 0.0d));
        sendEvents(service, events, new Bundle());
    }

    @Override
    public void trackEvent(long eventId, Bundle auth, String... tags) {
        // Custom tracking events are only logged and never sent to Facebook.
        Log.debug("Facebook|This event can't be dispatched to Facebook (not supported)");
    }

    @Override
    public void trackLead(Lead lead, Bundle auth) {
        JSONArray events = new JSONArray();
        try {
            JSONObject event = buildEvent(service.getContext(), "fb_mobile_complete_registration", null, null, null, 0.0d);
            // Registration method is label and value joined by " - ", for example label "signup"
            // and value "email" give "signup - email".
            event.put("fb_registration_method", new StringBuilder().append(lead.getLabel()).append(" - ").append(lead.getValue()).toString());
            events.put(event);
            sendEvents(service, events, auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackPurchase(Purchase purchase, Bundle auth) {
        JSONArray events = new JSONArray();
        // With no item array, a single event carries the purchase total. Otherwise each item gives
        // its own event valued at price × quantity, for example 2.5 × 4 = 10.0. An empty item
        // array sends nothing.
        if (purchase.getItems() == null) {
            events.put(buildEvent(service.getContext(), "fb_mobile_purchase", null, purchase.getCurrency(), purchase.getId(), purchase.getTotalPrice()));
            sendEvents(service, events, auth);
            return;
        }
        for (int i = 0; i < purchase.getItems().length; i++) {
            events.put(buildEvent(service.getContext(), "fb_mobile_purchase", new StringBuilder().append(purchase.getItems()[i].getCategory()).append(" - ").append(purchase.getItems()[i].getLabel()).toString(), purchase.getItems()[i].getCurrency(), purchase.getItems()[i].getId(), purchase.getItems()[i].getPrice() * ((double) purchase.getItems()[i].getQuantity())));
        }
        if (events.length() > 0) {
            sendEvents(service, events, auth);
        }
    }

    @Override
    public void trackCart(Cart cart, Bundle auth) {
        // Single cart item, valued at price × quantity in the same way as a purchase item.
        JSONObject event = buildEvent(service.getContext(), "fb_mobile_add_to_cart", new StringBuilder().append(cart.getItem().getCategory()).append(" - ").append(cart.getItem().getLabel()).toString(), cart.getItem().getCurrency(), cart.getItem().getId(), cart.getItem().getPrice() * ((double) cart.getItem().getQuantity()));
        JSONArray events = new JSONArray();
        events.put(event);
        sendEvents(service, events, auth);
    }

    /**
     * Adds only the non-null fields, and skips _valueToSum when value is exactly 0.0. _logTime is
     * in milliseconds. Any JSON, package-lookup or runtime failure is caught, the RuntimeException
     * case silently, so the caller always gets an object, possibly with only some fields set.
     */
    private static JSONObject buildEvent(Context context, String eventName, String itemCat, String currency, String itemId, double value) {
        JSONObject event = new JSONObject();
        try {
            if (itemCat != null) {
                event.put("fb_content_type", itemCat);
            }
            if (currency != null) {
                event.put("fb_currency", currency);
            }
            if (itemId != null) {
                event.put("fb_content_id", itemId);
            }
            if (eventName != null) {
                event.put("_eventName", eventName);
            }
            if (value != 0.0d) {
                event.put("_valueToSum", value);
            }
            event.put("_logTime", System.currentTimeMillis());
            event.put("_appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException e) {
            Log.error("Facebook|Error while creating event", e);
        } catch (PackageManager.NameNotFoundException e2) {
            Log.error("Facebook|Error while creating event", e2);
        } catch (RuntimeException e3) {
        }
        return event;
    }

    /**
     * The app id, attribution id and advertiser id are read when the Runnable runs, not when the
     * event is queued. auth must not be null, because it is read outside the try.
     */
    private static void sendEvents(final A4SService.ServiceContext service, final JSONArray events, final Bundle auth) {
        service.post(new Runnable() {
            @Override
            public void run() {
                Configuration2 config = Configuration2.getInstance(service.getContext());
                String appId = config.facebookAppId;
                if (appId == null) {
                    Log.info("Facebook|No Facebook AppId found, not sending facebook event.");
                    return;
                }
                String attributionId = DeviceIdentifiers.getAttributionId(service.getContext());
                String advertiserId = DeviceIdentifiers.getAdvertiserId(service.getContext(), DeviceIdentifiers.getAdvertisingInfo(service.getContext()));
                if (!ServiceManager.getInstance(service.getContext()).canCallWebservice(WebserviceType.FacebookTrackingWebservice)) {
                    Log.internal("Facebook|Facebook Tracking interrupted. Not sending facebook event");
                    return;
                }
                String token = auth.getString("FBToken");
                try {
                    if (token == null) {
                        token = "";
                        Log.info("Facebook|No AccessToken found, not linking event with user.");
                    } else {
                        Log.info("Facebook|AccessToken Found, this event is now linked with logged Facebook User");
                    }
                    // Events are sent as CUSTOM_APP_EVENTS in the POST body. A missing token gives
                    // an empty access_token value.
                    String url = "https://graph.facebook.com/" + appId + "/activities" + "?format=json&sdk=android&migration_bundle=" + Uri.encode("fbsdk:20131203") + "&application_package_name=" + Uri.encode(config.packageName) + "&application_tracking_enabled=1&advertiser_tracking_enabled=1&access_token=" + token + "&event=CUSTOM_APP_EVENTS";
                    // Only one device identifier is added: the attribution id is preferred, and
                    // the advertiser id is used only when it is null.
                    if (attributionId != null) {
                        url = url + "&attribution=" + attributionId;
                    } else if (advertiserId != null) {
                        url = url + "&advertiser_id=" + advertiserId;
                    }
                    URL requestUrl = new URL(url);
                    // Form body with the JSON array URL-encoded, for example
                    // custom_events=%5B%7B%22_eventName%22...
                    String content = "custom_events=" + Uri.encode(events.toString());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("User-Agent", "FBAndroidSDK.3.6.0");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod("POST");
                    // The access token is masked in the logged URL
                    String logUrl = url.replace("access_token=" + token + "&", "access_token=***&");
                    Log.internal("Facebook|Sending query to : " + logUrl + " with content : " + content);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                    bufferedOutputStream.write(content.getBytes());
                    bufferedOutputStream.close();
                    Log.internal("Facebook|Query sent");
                    // For error statuses HttpURLConnection.getInputStream throws, so those end in
                    // the catch block rather than in the failure log below.
                    int responseCode = httpURLConnection.getResponseCode();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder(2048);
                    String line = bufferedReader.readLine();
                    while (line != null) {
                        stringBuilder.append(line);
                        line = bufferedReader.readLine();
                    }
                    // Only status 200 counts as success and is reported to ServiceManager. Any
                    // other status that still gives a body is logged with that body.
                    if (responseCode == 200) {
                        Log.debug("Facebook|Send Facebook event success : " + events.toString());
                        ServiceManager.getInstance(service.getContext()).onWebserviceSuccess(WebserviceType.FacebookTrackingWebservice);
                        return;
                    }
                    Log.error("Facebook|Send Facebook event failed : " + responseCode + "  " + stringBuilder.toString());
                } catch (Exception e) {
                    Log.error("Facebook|Error while sending Facebook event", e);
                }
            }
        });
    }

    @Override
    public String getName() {
        return providerName;
    }
}
