/*
 * Contract for a third-party tracking provider: install, event, cart, lead and purchase tracking,
 * where every track method except trackInstall takes an auth Bundle, plus a numeric type and a
 * display name.
 */
package com.ad4screen.sdk.service.modules.tracking.provider;

import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;

/**
 * Implemented by third-party tracking providers.
 */
public interface TrackingProvider {

    void trackEvent(long eventId, Bundle auth, String... tags);

    void trackInstall();

    void trackCart(Cart cart, Bundle auth);

    void trackLead(Lead lead, Bundle auth);

    void trackPurchase(Purchase purchase, Bundle auth);

    int getType();

    String getName();

}
