package com.ad4screen.sdk.common;

import android.content.Context;
import android.net.Uri;

import com.ad4screen.sdk.config.Configuration2;

public final class StringUtils2 {

    private StringUtils2() {
    }

    /** Joins the parts with the separator; null parts give an empty string. */
    public static String join(String separator, String... parts) {
        // Only a null array gives the empty string; a null element inside it is appended as the
        // text "null".
        if (parts == null) {
            return "";
        }
        // No separator goes before the first part: join(",", "a", "b") gives "a,b".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append(separator);
            }
            out.append(parts[i]);
        }
        return out.toString();
    }

    /**
     * The tracking url of an event: the event url with the partner id, the shared id and the plugins'
     * parameters added to its query.
     */
    public static String buildUrl(Context context, String event, Plugin... plugins) {
        Configuration2 config = Configuration2.getInstance(context);
        Uri.Builder builder = Uri.parse(event).buildUpon()
                .appendQueryParameter("partnerId", config.partnerId)
                .appendQueryParameter("sharedId", config.sharedId == null ? "" : config.sharedId);
        return appendPlugins(context, builder, plugins);
    }

    /** The url with the plugins' parameters added to its query. */
    public static String withPlugins(Context context, String url, Plugin... plugins) {
        return appendPlugins(context, Uri.parse(url).buildUpon(), plugins);
    }

    private static String appendPlugins(Context context, Uri.Builder builder, Plugin... plugins) {
        if (plugins != null) {
            for (Plugin plugin : plugins) {
                // Parameters go in plugin order, then in each plugin's own order; Uri.Builder
                // encodes names and values.
                for (RequestParameter parameter : plugin.getParameters(context)) {
                    builder.appendQueryParameter(parameter.name, parameter.value);
                }
            }
        }
        return builder.build().toString();
    }
}
