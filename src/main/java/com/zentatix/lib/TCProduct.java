/*
 * Holds one product's name, ID, price and quantity as strings. toMap turns them into a map keyed
 * by the four public key constants.
 */
package com.zentatix.lib;

import java.util.HashMap;
import java.util.Map;

public class TCProduct {
    public static final String kTCProductIDKey = "product_id";
    public static final String kTCProductNameKey = "product_name";
    public static final String kTCPriceKey = "product_price";
    public static final String kTCQuantityKey = "product_quantity";

    public String name;
    public String ID;
    public String price;
    public String quantity;

    /**
     * Builds a new HashMap on every call, so changes to the map do not reach the product. Fields
     * that are null are stored as null values.
     */
    Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(kTCProductNameKey, this.name);
        map.put(kTCProductIDKey, this.ID);
        map.put(kTCPriceKey, this.price);
        map.put(kTCQuantityKey, this.quantity);

        return map;
    }
}
