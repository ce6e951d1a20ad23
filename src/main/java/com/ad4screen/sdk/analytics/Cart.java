package com.ad4screen.sdk.analytics;

/**
 * An item added to the cart.
 */
public class Cart {
    private final Item item;

    /**
     * Keeps the item as given, including null.
     */
    public Cart(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
