package com.galvizo.square.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order as JSON (orderId, orderAmount, ...), sent as it is in orderMessages.
 */
public class Order extends JSONObject implements Serializable {

    public static JSONArray createPaySuccOrderList(ArrayList<Order> orders) {
        JSONArray list = new JSONArray();
        for (Order order : orders) {
            // Each Order is added as it is, so changes made to it later show in the list.
            list.put(order);
        }
        return list;
    }
}
