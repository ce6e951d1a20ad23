/*
 * Turns a hit into a JSON event payload, stores it in the tag under "data", and broadcasts an HTTP
 * request for the URL built from the tag. processHit calls buildData, which picks one formatter
 * from the tag's "vendorFunction" value. Each formatter checks the tag variables it requires,
 * starts from the partner and customer fields, and adds an event code and its own fields. It
 * returns the JSON text, or an empty string on any failure, in which case processHit drops the
 * hit. Tag values are removed from the tag as they are read, and product lists come from the hit's
 * dynamic store rather than the tag.
 */
package com.zentatix.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCCriteo_10 extends TCVendor {

    /**
     * The kTC* strings are JSON field names in the payload, while the kTCXML_* constants below are
     * tag variable names.
     */
    static String kTCPartnerID      = "a";
    static String kTCCustomerID     = "ci";
    static String kTCProduct        = "p";
    static String kTCItem           = "i";
    static String kTCPrice          = "pr";
    static String kTCQuantity       = "q";
    static String kTCTransactionID  = "id";
    static String kTCNewCustomer    = "nc";
    static String kTCDeduplication  = "dd";

    public static final String kTCXML_partnerID = "partner_id";
    public final static String kTCXML_customerID = "customer_id";
    public final static String kTCXML_productID = "item_id";
    public static final String kTCXML_productPrice = "product_price";
    public static final String kTCXML_productQuantity = "product_quantity";
    public static final String kTCXML_transactionID = "transaction_id";
    public static final String kTCXML_newCustomer = "new_customer";
    public static final String kTCXML_deduplication = "deduplication";

    public static final String kTCViewHome = "viewHome";
    public static final String kTCViewProduct = "viewProduct";
    public static final String kTCViewListing = "viewListing";
    public static final String kTCViewCart = "viewCart";
    public static final String kTCTransactionConfirmation = "transactionConfirmation";

    /* SINGLETON */
    static TCCriteo_10 INSTANCE = getInstance();

    private TCCriteo_10() {
        super();

        libID = "25";
    }

    public static TCCriteo_10 getInstance() {
        if (INSTANCE == null) {
            synchronized(TCCriteo_10.class) {
                if (INSTANCE == null)
                    INSTANCE = new TCCriteo_10();
            }
        }

        return INSTANCE;
    }

    @Override
    protected void processHit(TCHit aHit) {
        // Unknown or missing vendor functions and failed formatting all produce "", which is
        // rejected just below.
        String data = this.buildData(aHit);

        /* check data */
        if (data.isEmpty()) {
            TCLogger.getInstance().logMessage("Error in TCCriteo processHit, data is empty", Log.ERROR);
            return;
        }
        // The JSON text becomes the tag's "data" value before URL formatting.
        aHit.tag.put("data", data);

        /* empty non existing param in tag */
        TCDynamicResolver.emptyNonExistingParametersInTag(aHit.tag);

        /* get URL */
        String url = TCCustomURL_210.formattedCustomURLWithTag(aHit.tag);

        /* Ask for the HTTP request to be sent */
        Intent httpRequestIntent = new Intent("TCNotification: HTTP Request");
        httpRequestIntent.putExtra("url", url);
        LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(httpRequestIntent);

        // Counts hits handed to the broadcast, not confirmed deliveries.
        this.sentHit++;
    }

    private boolean isProvided(String str) {
        // Rejects null, empty, and any string in which TCParser.getDynamicVariables finds at least
        // one variable, so such values are left out of the JSON.
        return (str != null && !str.isEmpty() && TCParser.getDynamicVariables(str).size() == 0); /* non null, non vide, non dynamique */
    }

    private String buildData(TCHit aHit) {
        String jsonStr = "";
        String vendorFunction = aHit.tag.remove("vendorFunction").variableValue;

        // The tests are separate ifs, but the five names differ, so at most one formatter runs.
        if (vendorFunction != null) {
            if (vendorFunction.equals(TCCriteo_10.kTCViewHome)) {
                jsonStr = this.formatJSONViewHome(aHit);
            }
            if (vendorFunction.equals(TCCriteo_10.kTCViewProduct)) {
                jsonStr = this.formatJSONViewProduct(aHit);
            }
            if (vendorFunction.equals(TCCriteo_10.kTCViewListing)) {
                jsonStr = this.formatJSONViewListing(aHit);
            }
            if (vendorFunction.equals(TCCriteo_10.kTCViewCart)) {
                jsonStr = this.formatJSONViewCart(aHit);
            }
            if (vendorFunction.equals(TCCriteo_10.kTCTransactionConfirmation)) {
                jsonStr = this.formatJSONTransactionConfirmation(aHit);
            }
        }
        return jsonStr;
    }

    private JSONObject createJSONWithBasicInformation(TCHit aHit) {
        JSONObject jsonObj = new JSONObject();

        try {
            /* add partnerID */
            String partnerID = aHit.tag.remove("partner_id").variableValue;
            // Integer.valueOf turns "42" into {"a":42}. A non-numeric value throws, is caught
            // below and logged, and the object is returned without the partner field; in that case
            // customer_id is neither removed nor added.
            int i = Integer.valueOf(partnerID);
            jsonObj.put(TCCriteo_10.kTCPartnerID, i);

            /* add customerID */
            String customerID = aHit.tag.remove("customer_id").variableValue;
            if (this.isProvided(customerID)) {
                jsonObj.put(TCCriteo_10.kTCCustomerID, customerID);
            }
        } catch (Exception e) {
            TCLogger.getInstance().logMessage("Error in createJSONWithBasicInformation: " + e.getMessage(), Log.ASSERT);
        }
        return jsonObj;
    }

    private String formatJSONViewHome(TCHit aHit) {

        // Required variables are checked before anything is removed, so a failed check leaves the
        // tag untouched.
        boolean checkV = this.areAllVariablesPresent("formatJSONViewHome", aHit.tag, kTCXML_partnerID);
        if (!checkV)
            return "";

        JSONObject jsonObj = this.createJSONWithBasicInformation(aHit);

        try {
            // "e" carries the event code for the home view.
            jsonObj.put("e", "vh");
        } catch(Exception e) {
            TCLogger.getInstance().logMessage("Error in formatJSONViewHome: " + e.getMessage(), Log.ASSERT);
            return "";
        }

        return jsonObj.toString();
    }

    private String formatJSONViewProduct(TCHit aHit) {

        boolean checkV = this.areAllVariablesPresent("formatJSONViewProduct", aHit.tag, kTCXML_partnerID, kTCXML_productID);
        if (!checkV)
            return "";

        JSONObject jsonObj = this.createJSONWithBasicInformation(aHit);

        try {
            jsonObj.put("e", "vp");
            String item_id = aHit.tag.remove("item_id").variableValue;
            // The single item id goes in as a plain string under "p".
            jsonObj.put(TCCriteo_10.kTCProduct, item_id);

        } catch(Exception e) {
            TCLogger.getInstance().logMessage("Error in formatJSONViewProduct: " + e.getMessage(), Log.ASSERT);
            return "";
        }

        return jsonObj.toString();
    }

    private String formatJSONViewListing(TCHit aHit) {

        boolean checkV = this.areAllVariablesPresent("formatJSONViewListing", aHit.tag, kTCXML_partnerID, kTCXML_productID);
        if (!checkV)
            return "";

        JSONObject jsonObj = this.createJSONWithBasicInformation(aHit);

        try {
            jsonObj.put("e", "vl");

            /* create array */
            JSONArray jsonArray = new JSONArray();

            /* fill array */
            List<HashMap<String, String>> mapList = aHit.dynamicStore.recoverMapList(false);

            /* remove and ignore 'item_id' */
            aHit.tag.remove("item_id");

            for (HashMap<String, String> dic : mapList) {
                // An entry without "product_id" adds a null to the array. Unlike the cart and
                // transaction events, an empty store yields an empty array rather than a failure.
                jsonArray.put(dic.get("product_id"));
            }

            jsonObj.put(TCCriteo_10.kTCProduct, jsonArray);

        } catch(Exception e) {
            TCLogger.getInstance().logMessage("Error in formatJSONViewListing: " + e.getMessage(), Log.ASSERT);
            return "";
        }

        return jsonObj.toString();
    }

    private String formatJSONViewCart(TCHit aHit) {

        boolean checkV = this.areAllVariablesPresent("formatJSONViewCart", aHit.tag, kTCXML_partnerID, kTCXML_productID);
        if (!checkV)
            return "";

        JSONObject jsonObj = this.createJSONWithBasicInformation(aHit);

        try {
            jsonObj.put("e", "vb");

            // Any JSONException from the product list is caught below, so a cart with no or
            // incomplete products yields "" and the hit is dropped.
            this.addProductListToJSON(aHit, jsonObj);

        } catch(Exception e) {
            TCLogger.getInstance().logMessage("Error in formatJSONViewCart: " + e.getMessage(), Log.ASSERT);
            return "";
        }

        return jsonObj.toString();
    }

    private String formatJSONTransactionConfirmation(TCHit aHit) {

        // A transaction additionally requires transaction_id, on top of the partner and item ids.
        boolean checkV = this.areAllVariablesPresent("formatJSONViewCart", aHit.tag, kTCXML_partnerID, kTCXML_transactionID, kTCXML_productID);
        if (!checkV)
            return "";

        JSONObject jsonObj = this.createJSONWithBasicInformation(aHit);

        try {

            jsonObj.put("e", "vc");

            String transactionID = aHit.tag.remove("transaction_id").variableValue;
            jsonObj.put(TCCriteo_10.kTCTransactionID, transactionID);

            String newCustomerStr = aHit.tag.remove("new_customer").variableValue;
            if (this.isProvided(newCustomerStr)) {
                // "1" becomes nc:1. A non-numeric value throws, and the catch below turns the
                // whole event into "".
                jsonObj.put(TCCriteo_10.kTCNewCustomer, Integer.valueOf(newCustomerStr));
            }

            String deduplicationStr = aHit.tag.remove("deduplication").variableValue;
            if (this.isProvided(deduplicationStr)) {
                jsonObj.put(TCCriteo_10.kTCDeduplication, Integer.valueOf(deduplicationStr));
            }

            this.addProductListToJSON(aHit, jsonObj);

        } catch(Exception e) {
            TCLogger.getInstance().logMessage("Error in formatJSONViewCart: " + e.getMessage(), Log.ASSERT);
            return "";
        }

        return jsonObj.toString();
    }

    /**
     * Throws instead of logging, so the caller's catch discards the whole event. item_id,
     * product_price and product_quantity are removed from the tag before the loop, so they are
     * gone even when an exception follows.
     */
    private void addProductListToJSON(TCHit aHit, JSONObject jsonObj) throws JSONException {
        /* create array */
        JSONArray jsonArray = new JSONArray();

        /* fill array */
        List<HashMap<String, String>> mapList = aHit.dynamicStore.recoverMapList(false);

        /* remove and ignore 'item_id', 'price' and 'quantity' */
        aHit.tag.remove("item_id");
        aHit.tag.remove("product_price");
        aHit.tag.remove("product_quantity");

        for (HashMap<String, String> dic : mapList) {
            JSONObject dicObj = new JSONObject();

            String item_id = dic.get("product_id");
            if (item_id != null) {
                dicObj.put(TCCriteo_10.kTCItem, item_id);
            }
            else
            {
                // Every entry must have product_id; one missing id fails the whole list.
                throw(new JSONException("Missing parameter"));
            }

            String price = dic.get("product_price");
            if (this.isProvided(price)) {
                // A price of "19.99" is stored as the number 19.99, and a non-numeric price throws
                // through to the caller's catch.
                dicObj.put(TCCriteo_10.kTCPrice, Float.valueOf(price));
            }

            String quantity = dic.get("product_quantity");
            if (this.isProvided(quantity)) {
                dicObj.put(TCCriteo_10.kTCQuantity, Integer.valueOf(quantity));
            }

            jsonArray.put(dicObj);
        }

        // An empty store also fails, so cart and transaction events always carry at least one
        // product.
        if (mapList.size() == 0) {
            throw(new JSONException("Missing parameter"));
        }
        else {
            jsonObj.put(TCCriteo_10.kTCProduct, jsonArray);
        }
    }

    @Override
    public void registerBroadcastReceiver(Context context) {
        // Registration and the "Vendor Created" announcement with this class's fully qualified
        // name happen only while appContext is still null.
        if (this.appContext == null) {
            super.registerBroadcastReceiver(context);
            Intent diffuseIntent = new Intent("TCNotification: Vendor Created");
            diffuseIntent.putExtra("data", "com.zentatix.lib.TCCriteo_10");
            LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(diffuseIntent);
        }
    }
}
