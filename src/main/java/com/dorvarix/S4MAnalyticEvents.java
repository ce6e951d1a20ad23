/*
 * Copies the optional fields of a purchase or subscription data object into a header parameter map
 * under short string keys, skipping any field that is unset. Numeric fields count as unset when
 * they equal -1 and object fields when they are null. A null data object adds nothing, and any
 * existing entry under the same key is overwritten.
 */
package com.dorvarix;

import com.dorvarix.model.S4MPurchaseDataObject;
import com.dorvarix.model.S4MSubscriptionDataObject;

import java.util.HashMap;

public class S4MAnalyticEvents {

    /**
     * Each check repeats the null test on the data object, so a null object leaves headersParams
     * untouched. Numeric fields are turned into text with String.valueOf before they are stored.
     */
    public static void initPurchaseTracking(HashMap<String, String> headersParams, S4MPurchaseDataObject purchaseDataObject) {
        if (purchaseDataObject != null && purchaseDataObject.getPurchasePrice() != -1)
            headersParams.put("ef", String.valueOf(purchaseDataObject.getPurchasePrice()));
        if (purchaseDataObject != null && purchaseDataObject.getPurchaseCurrency() != null)
            headersParams.put("ec", purchaseDataObject.getPurchaseCurrency());
        if (purchaseDataObject != null && purchaseDataObject.getPurchaseType() != null)
            headersParams.put("ed", purchaseDataObject.getPurchaseType().toString());
        if (purchaseDataObject != null && purchaseDataObject.getPurchaseDescription() != null)
            headersParams.put("ee", purchaseDataObject.getPurchaseDescription());
        if (purchaseDataObject != null && purchaseDataObject.getPaymentType() != null)
            headersParams.put("ev", purchaseDataObject.getPaymentType());
        if (purchaseDataObject != null && purchaseDataObject.getPurchaseCredits() != -1)
            headersParams.put("ew", String.valueOf(purchaseDataObject.getPurchaseCredits()));
        if (purchaseDataObject != null && purchaseDataObject.getPromoCode() != null)
            headersParams.put("ex", purchaseDataObject.getPromoCode());
        if (purchaseDataObject != null && purchaseDataObject.getPriceVoucher() != -1)
            headersParams.put("ey", String.valueOf(purchaseDataObject.getPriceVoucher()));
        if (purchaseDataObject != null && purchaseDataObject.getCreditVoucher() != -1)
            headersParams.put("ez", String.valueOf(purchaseDataObject.getCreditVoucher()));
        if (purchaseDataObject != null && purchaseDataObject.getJsonData() != null)
            headersParams.put("uz", purchaseDataObject.getJsonData());
    }

    /**
     * Subscriptions contribute at most two entries, the label and the JSON data. The JSON key is
     * the same one the purchase method uses, so calling both methods on one map keeps only the
     * later value.
     */
    public static void initSubscriptionTracking(HashMap<String, String> headersParams, S4MSubscriptionDataObject dataObject) {
        if (dataObject != null && dataObject.getLabel() != null)
            headersParams.put("eq", dataObject.getLabel());
        if (dataObject != null && dataObject.getJsonData() != null)
            headersParams.put("uz", dataObject.getJsonData());
    }

}
