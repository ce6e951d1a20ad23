/*
 * Builds and sends the SDK's event reports. reportEvent gathers stored identifiers and app details
 * into a flat map. It nests the JSON from getDeviceInfo and, for order and purchase events, the
 * order text and a signature from buildSign. It then serializes the map with toJsonString and
 * passes the text to dispatchRequest. dispatchRequest posts the text on an EventRequestThread when
 * the network is up; otherwise it only stores active events, through storeFailedActive. The JSON
 * helpers join strings by hand without escaping, so a quote inside a value passes straight into
 * the output.
 */
package com.galvizo.square.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.galvizo.square.prefs.AdIdPrefs;
import com.galvizo.square.prefs.DeviceInfoPrefs;
import com.galvizo.square.prefs.NetworkPrefs;
import com.galvizo.square.prefs.OsPrefs;
import com.galvizo.square.prefs.ScreenPrefs;
import com.galvizo.square.utils.DateUtils;
import com.galvizo.square.utils.FailureStore;
import com.galvizo.square.utils.NetworkUtils;
import com.galvizo.square.utils.Order;
import com.galvizo.square.utils.PrefUtils;
import com.galvizo.square.utils.SpHelper;
import com.galvizo.square.utils.StringHasher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class EventHelper
{
  /**
   * Joins the normalized OS value and five stored identifiers with '|', e.g.
   * "os|mac|imei|imsi|aid|idfa", and returns StringHasher.hash of that text; the same inputs
   * always give the same sign.
   */
  public static String getDeviceSign(Context context)
  {
    String dev_mac = PrefUtils.getString(context, "mac", new String[0]);
    String imei = PrefUtils.getString(context, "imei", new String[0]);
    String imsi = PrefUtils.getString(context, "SimCardIMSI", new String[0]);
    String androidid = PrefUtils.getString(context, "androidID", new String[0]);
    String androididfa = PrefUtils.getString(context, "androidIDFA", new String[0]);

    StringBuilder buffer = new StringBuilder();
    buffer.append(PrefUtils.normalize(ScreenPrefs.getInstance(context).getOs())).append('|').append(dev_mac).append('|').append(imei).append('|').append(imsi).append('|').append(androidid).append('|').append(androididfa);
    return StringHasher.hash(buffer.toString());
  }

  /**
   * activeTime must have at least 8 characters or substring throws. reportEvent passes the
   * current time in millis, a 13-digit string, so only its first 8 digits are signed.
   */
  public static String buildSign(Context context, String activeTime, String orderSummary, String userId)
  {
    StringBuffer buffer = new StringBuffer();
    // The sign covers the time prefix, device sign, order summary and user id in this fixed order;
    // changing the order changes every hash.
    buffer.append(activeTime.substring(0, 8));
    buffer.append("|");
    buffer.append(getDeviceSign(context));
    buffer.append("|");
    buffer.append(orderSummary);
    buffer.append("|");
    buffer.append(userId);
    return StringHasher.hash(buffer.toString());
  }

  /**
   * Gives "orderId|orderAmount" or null. For orderId "A1" and amount "9.99" the buffer is
   * "A1|9.99|" and the last '|' is cut, giving "A1|9.99". If the first getString throws, the
   * buffer stays empty and null is returned. If only the second throws, "A1|" becomes "A1".
   */
  private static String orderInfo(Order order)
  {
	StringBuffer buffer = new StringBuffer();
	try {
		buffer.append(order.getString("orderId"));
		buffer.append("|");
		buffer.append(order.getString("orderAmount"));
		buffer.append("|");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	String summary = buffer.toString();
	if (summary.length() > 0) {
		summary = summary.substring(0, summary.lastIndexOf("|"));
	} else {
		summary = null;
	}
	return summary;
  }

  /**
   * Values pass through DateUtils.encode, keys do not. Pair order follows HashMap iteration. {a=1}
   * gives "a=1&", then the trailing '&' is cut to "a=1".
   */
  public static String toQueryString(HashMap<String, String> params) {
    StringBuffer buffer = new StringBuffer();

    Set entries = params.entrySet();
    Iterator iterator = entries.iterator();

    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String value = (String)entry.getValue();

      buffer.append(entry.getKey());
      buffer.append("=");
      buffer.append(DateUtils.encode(value));
      buffer.append("&");
    }

    String query = buffer.toString();
    // With an empty map there is no '&', lastIndexOf returns -1 and substring throws, so params
    // must hold at least one entry.
    query = query.substring(0, query.lastIndexOf("&"));
    return query;
  }

  /**
   * Each item is quoted without escaping. ["x","y"] becomes the text [\"x\",\"y\", and cutting at
   * the last comma then appending ']' closes it. An empty list has no comma, so substring throws.
   */
  public String arrayToJson(ArrayList<String> params)
  {
    String json = "[";
    String item = null;
    Iterator<String> iterator = params.iterator();

    while (iterator.hasNext()) {
      item = iterator.next();
      json = new StringBuilder(String.valueOf(json)).append("\"").append(item).append("\",").toString();
    }
    json = json.substring(0, json.lastIndexOf(",")) + "]";
    return json;
  }

  /**
   * Keys are always quoted. Values are quoted too, except for deviceID and orderMessages, whose
   * values are already JSON text and are written raw so they nest as objects.
   */
  public static String toJsonString(ConcurrentHashMap<String, Object> params)
  {
    String json = "{";

    Iterator iterator = params.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iterator.next();
      json = new StringBuilder(String.valueOf(json)).append("\"").append(entry.getKey()).append("\":").toString();
      if (entry.getKey().equals("deviceID"))
      {
        json = new StringBuilder(String.valueOf(json)).append(entry.getValue()).append(",").toString();
      }
      else
        if (entry.getKey().equals("orderMessages"))
        {
          json = new StringBuilder(String.valueOf(json)).append(entry.getValue()).append(",").toString();
        }
        else
          json = new StringBuilder(String.valueOf(json)).append("\"").append(entry.getValue()).append("\",").toString();
    }

    // Cutting at the last comma drops the trailing separator; an empty map leaves no comma, and
    // substring(0, -1) throws.
    json = json.substring(0, json.lastIndexOf(","));
    json = new StringBuilder(String.valueOf(json)).append("}").toString();
    return json;
  }

  /**
   * Gives the "key":"value" pairs joined by commas with no surrounding braces, so the caller must
   * wrap them; an empty map throws at the final substring.
   */
  public String mapToJson(HashMap<String, String> params) {
    String json = "";

    Iterator iterator = params.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      json = new StringBuilder(String.valueOf(json)).append("\"").append(entry.getKey()).append("\":").toString();
      json = new StringBuilder(String.valueOf(json)).append("\"").append(entry.getValue()).append("\",").toString();
    }

    return json.substring(0, json.lastIndexOf(","));
  }

  /**
   * Looks only at methods declared on the object's own class, not inherited ones. Any method whose
   * name starts with "get" is invoked with no arguments.
   */
  public static HashMap<Object , Object> objectToMap(Object o) {  
      HashMap<Object , Object> map = new HashMap<Object , Object>();  
      try {  
          Class<? extends Object> cls =  o.getClass();  
          Method[] methods = cls.getDeclaredMethods();  

          for (int i = 0; i < methods.length; i++) {
              Method method = methods[i];
              String methodName = method.getName();
              if (methodName.startsWith("get")) {
                  // replace removes every "get", not just the prefix: "getTarget" becomes "Tar"
                  // and the key becomes "tar".
                  methodName = methodName.replace("get", "");
                  String propertyName = new StringBuilder(String.valueOf(methodName.substring(0, 1).toLowerCase())).append(methodName.substring(1)).toString();
                  // The try wraps the whole loop. The first failure stops the scan and the partial
                  // map is returned. A getter with parameters makes invoke throw; a method named
                  // just "get" makes substring throw.
                  map.put(propertyName, method.invoke(o));
              } 
          }


      } catch (Exception e) {  
          e.printStackTrace();  
      }  
      return map;  
  }  

  public static void dispatchRequest(Context context, String requestBody, CustomEvent event, String itTime, ResultCallback callback)
  {
	if (NetworkUtils.isNetworkAvailable(context)) {
		new EventRequestThread(requestBody, event, context, itTime, callback).start();
	} else {
	  LoggerFactory2.getLogger().error("network connected is failed!");
	  // Offline, only active events are kept; every other event type is dropped after the log
	  // line.
	  if (event == CustomEvent.ADACTIVE) {
		storeFailedActive(context, requestBody);
	  }
	}
    return;
  }
  
  /**
   * For ADORDER and ADPURCHASE, order must be non-null, because toString is called on it in the
   * switch; EventHandler checks this before calling.
   */
  public static void reportEvent(Context context, String userId, Object order, CustomEvent event, long timer, ResultCallback... callbacks) {
    // ConcurrentHashMap rejects null values, so every put below throws NullPointerException if its
    // value is null.
    ConcurrentHashMap<String, Object> _requestBodyAd = new ConcurrentHashMap<String, Object>();
    String stringifiedOrder;
    String eventType;

    switch (event) {
    case ADACTIVE:
      eventType = "adactive";
      stringifiedOrder = null;
      break;
    case ADSTART:
      eventType = "adstart";
      stringifiedOrder = null;
      break;
    case ADREG:
      eventType = "adreg";
      stringifiedOrder = null;
      break;
    case ADLOGIN:
      eventType = "adlogin";
      stringifiedOrder = null;
      break;
    case ADORDER:
      eventType = "adorder";
      stringifiedOrder = order.toString();
      break;
    case ADPURCHASE:
      eventType = "adpurchase";
      stringifiedOrder = order.toString();
      break;
    case ADCUSTOM1:
      eventType = "adcustom1";
      stringifiedOrder = null;
      break;
    case ADCUSTOM2:
      eventType = "adcustom2";
      stringifiedOrder = null;
      break;
    case ADCUSTOM3:
      eventType = "adcustom3";
      stringifiedOrder = null;
      break;
    case ADCUSTOM4:
      eventType = "adcustom4";
      stringifiedOrder = null;
      break;
    case ADCUSTOM5:
      eventType = "adcustom5";
      stringifiedOrder = null;
      break;
    default:
      stringifiedOrder = null;
      eventType = null;
      break;
    }

    _requestBodyAd.put("m2id", AdIdPrefs.getInstance(context).getM2id());
    _requestBodyAd.put("type", eventType);
    String channel = AdIdPrefs.getInstance(context).getChannel();
    if (channel != null && channel.length() > 0) {
      _requestBodyAd.put("ch", channel);
    }
    String deviceInfo = getDeviceInfo(context);
    String installTime;
    // An active event uses the current time as install time. Other events reuse the stored "it"
    // value and fall back to now when it is empty.
    if (event == CustomEvent.ADACTIVE) {
      installTime = String.valueOf(System.currentTimeMillis());
    } else {
      installTime = PrefUtils.getString(context, "it", new String[0]);
    }
    if (TextUtils.isEmpty(installTime)) {
      installTime = String.valueOf(System.currentTimeMillis());
    }
    if (!TextUtils.isEmpty(userId)) {
      _requestBodyAd.put("uid", userId);
    }
    // activeTime is read after installTime. For an active event the two values can differ by a few
    // milliseconds.
    String activeTime = String.valueOf(System.currentTimeMillis());
    _requestBodyAd.put("it", installTime);
    _requestBodyAd.put("at", activeTime);
    _requestBodyAd.put("os", ScreenPrefs.getInstance(context).getOs());
    _requestBodyAd.put("sdkv", OsPrefs.getInstance(context).getSdkVersion());
    _requestBodyAd.put("appv", OsPrefs.getInstance(context).getAppVersion());
    _requestBodyAd.put("package_name", OsPrefs.getInstance(context).getPackageName());
    if (!TextUtils.isEmpty(deviceInfo)) {
      _requestBodyAd.put("deviceID", deviceInfo);
    }
    // orderSummary feeds only the signature. The order's full text goes to orderMessages, and
    // toJsonString writes it raw.
    String orderSummary = order != null ? orderInfo((Order) order) : null;
    if (event == CustomEvent.ADORDER || event == CustomEvent.ADPURCHASE) {
      _requestBodyAd.put("orderMessages", stringifiedOrder);
      // Uses the same activeTime sent as "at". The sign can be checked against that field.
      _requestBodyAd.put("orderSign", buildSign(context, activeTime, orderSummary, userId));
    }
    String requestBody = toJsonString(_requestBodyAd);
    // only the first callback is notified
    if (callbacks != null && callbacks.length > 0) {
      callbacks[0].onRequest(requestBody);
      dispatchRequest(context, requestBody, event, installTime, callbacks[0]);
    } else {
      dispatchRequest(context, requestBody, event, installTime, null);
    }
  }

	/**
	 * Any exception, including one from a null value put into the map, makes this return null.
	 * reportEvent then omits deviceID.
	 */
	public static String getDeviceInfo(Context context) {
	    try {
	      ConcurrentHashMap<String, Object> _requestBodyDevInfo = new ConcurrentHashMap<String, Object>();

	      String dev_mac = PrefUtils.getString(context, "mac", new String[0]);
	      String imei = PrefUtils.getString(context, "imei", new String[0]);
	      String imsi = PrefUtils.getString(context, "SimCardIMSI", new String[0]);
	      String androidid = PrefUtils.getString(context, "androidID", new String[0]);
	      String androididfa = PrefUtils.getString(context, "androidIDFA", new String[0]);

	      String deviceSign = getDeviceSign(context);
	      
	      _requestBodyDevInfo.put("mac", dev_mac);
	      _requestBodyDevInfo.put("idfa", androididfa);
	      _requestBodyDevInfo.put("imei", imei);
	      _requestBodyDevInfo.put("imsi", imsi);
	      _requestBodyDevInfo.put("androidID", androidid);
	      // adm_id carries the same hash that getDeviceSign feeds into order signatures.
	      _requestBodyDevInfo.put("adm_id", deviceSign);
	      _requestBodyDevInfo.put("osv", OsPrefs.getInstance(context).getOsVersion());
	      _requestBodyDevInfo.put("brand", OsPrefs.getInstance(context).getBrand());
	      _requestBodyDevInfo.put("model", OsPrefs.getInstance(context).getModel());
	      _requestBodyDevInfo.put("net", NetworkPrefs.getInstance(context).getNetwork());
	      _requestBodyDevInfo.put("mcc", DeviceInfoPrefs.getInstance(context).getMcc());
	      _requestBodyDevInfo.put("mnc", DeviceInfoPrefs.getInstance(context).getMnc());
	      _requestBodyDevInfo.put("ap_mac", NetworkPrefs.getInstance(context).getApMac());
	      _requestBodyDevInfo.put("is_root", OsPrefs.getInstance(context).getRootStatus());
	      // dev_name repeats the model value, not a separate device name.
	      _requestBodyDevInfo.put("dev_name", OsPrefs.getInstance(context).getModel());
	      String json = toJsonString(_requestBodyDevInfo);
	      if (!TextUtils.isEmpty(json)) {
	        return json;
	      }
	      return null;
	    } catch (Exception e) {
	    }
	    return null;
	}
	
	/**
	 * Tags the stored body with the current time in milliseconds under a fixed key in
	 * FailureStore.
	 */
	static void storeFailedActive(Context context, String requestBody)
	{
	  // NO_WRAP keeps the Base64 text on one line.
	  String encodedBody = Base64.encodeToString(requestBody.getBytes(), Base64.NO_WRAP);
	  String timer = String.valueOf(System.currentTimeMillis());
	  FailureStore.store(context, "com.galvizo.convmobisdk.failed.active", encodedBody, timer);
	}

	/**
	 * Sets is_install to true in the "sp_isActive" preferences; EventRequestThread calls it once
	 * an active post succeeds.
	 */
	public static void markInstalled(Context context) {
	  SpHelper helper = SpHelper.of("sp_isActive", context);
	  helper.putBoolean("is_install", true);
	}
}
