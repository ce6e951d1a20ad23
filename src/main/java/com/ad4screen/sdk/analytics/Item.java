/*
 * Holds one article as fixed values: its id, label, category, currency, unit price and quantity.
 * All six are set once in the constructor and only read through getters.
 */
package com.ad4screen.sdk.analytics;

/**
 * One article of a cart or a purchase.
 */
public class Item {
    private final String id;
    private final String label;
    private final String category;
    private final String currency;
    private final double price;
    private final int quantity;

    /**
     * No value is checked, so null text, a zero or negative price, and a zero or negative quantity
     * are all kept as given.
     */
    public Item(String id, String label, String category, String currency, double price, int quantity) {
        this.id = id;
        this.label = label;
        this.category = category;
        this.currency = currency;
        this.price = price;
        this.quantity = quantity;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
