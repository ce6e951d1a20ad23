/*
 * Turns the extras bundle of a push into typed fields, reading each known key as a string.
 * Whatever extras remain after the known keys are removed become the custom parameters.
 */
package com.ad4screen.sdk.service.modules.push.model;

import android.os.Bundle;

import com.ad4screen.sdk.common.NumberUtils;
import com.ad4screen.sdk.displayformat.LandingPageDisplayFormat;

/**
 * A push as it arrives: the extras of the push intent, read under the keys below. Every other extra
 * is a custom parameter, handed to the app when the push is clicked.
 */
public class PushMessage {

    private static final String[] KEYS = {"id", "url", "openType", "content", "title", "appTitle", "bigText", "imageUrl",
            "dismissLabel", "openLabel", "style", "notificationId", "sound"};

    public String id;
    public String url;
    /**
     * Stays Webview unless the extras say exactly "System"; any other or missing value keeps this
     * default.
     */
    public LandingPageDisplayFormat.OpenType openType = LandingPageDisplayFormat.OpenType.Webview;
    public String content;
    public String title;
    public String appTitle;
    public String bigText;
    public String imageUrl;
    public String dismissButtonLabel;
    public String openButtonLabel;
    public String notificationStyle;
    public int notificationId;
    public String sound;
    public Bundle customParams = new Bundle();

    public static PushMessage fromBundle(Bundle extras) {
        PushMessage push = new PushMessage();
        push.id = extras.getString("id");
        push.url = extras.getString("url");
        if ("System".equals(extras.getString("openType"))) {
            push.openType = LandingPageDisplayFormat.OpenType.System;
        }
        push.content = extras.getString("content");
        push.title = extras.getString("title");
        push.appTitle = extras.getString("appTitle");
        push.bigText = extras.getString("bigText");
        push.imageUrl = extras.getString("imageUrl");
        push.dismissButtonLabel = extras.getString("dismissLabel");
        push.openButtonLabel = extras.getString("openLabel");
        push.notificationStyle = extras.getString("style");
        // The "notificationId" extra goes through NumberUtils.parseInt. The second argument is the
        // push id's hashCode, or 0 when there is no id.
        push.notificationId = NumberUtils.parseInt(extras.getString("notificationId"), push.id == null ? 0 : push.id.hashCode());
        push.sound = extras.getString("sound");
        push.customParams.putAll(extras);
        // KEYS must list every extra read above, or that extra would also show up as a custom
        // parameter. For example, extras {id, title, promo} leave only promo.
        for (String key : KEYS) {
            push.customParams.remove(key);
        }
        return push;
    }
}
