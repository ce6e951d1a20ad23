package com.ad4screen.sdk.displayformat;

import android.content.Intent;

import java.net.URISyntaxException;

import org.json.JSONException;

/**
 * Writes an intent as text (its intent: uri) and reads it back.
 */
public final class IntentJson {

    private IntentJson() {
    }

    public static String toJson(Intent intent) {
        // Writes an "intent:" uri holding the intent's fields as text.
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    /** Fills the target with the intent the text describes. */
    public static Intent fromJson(String json, Intent target) throws JSONException {
        try {
            // These flags let the parsed action, data, categories, component and package replace
            // values the target already has.
            target.fillIn(Intent.parseUri(json, Intent.URI_INTENT_SCHEME), Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA
                    | Intent.FILL_IN_CATEGORIES | Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE);
            return target;
        } catch (URISyntaxException e) {
            // Rethrown so callers handle one exception type for all bad input.
            throw new JSONException("Bad intent: " + json);
        }
    }
}
