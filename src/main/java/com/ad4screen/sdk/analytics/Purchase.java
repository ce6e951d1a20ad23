/*
 * Holds a purchase's id, currency, total and items, all set once in the constructor.
 */
package com.ad4screen.sdk.analytics;

/**
 * A purchase: its id, currency, total and, optionally, its items.
 */
public class Purchase {
    private final String id;
    private final String currency;
    private final double totalPrice;
    private final Item[] items;

    /**
     * items is varargs, so calling with no items gives an empty array. The array itself is stored,
     * and getItems returns that same array. totalPrice is taken as given and is not computed from
     * the items.
     */
    public Purchase(String id, String currency, double totalPrice, Item... items) {
        this.id = id;
        this.currency = currency;
        this.totalPrice = totalPrice;
        this.items = items;
    }

    public String getId() {
        return id;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public Item[] getItems() {
        return items;
    }
}
