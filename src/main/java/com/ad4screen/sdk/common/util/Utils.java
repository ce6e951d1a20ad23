package com.ad4screen.sdk.common.util;

import android.webkit.WebView;

import com.ad4screen.sdk.common.Plugin;
import com.ad4screen.sdk.common.StringUtils2;

import java.util.HashMap;

public class Utils {

    /**
     * Loads urls in a webview with the plugins' parameters added.
     */
    public static class WebViewLoader {

        /** Extra HTTP headers of a load. */
        public static class Headers extends HashMap<String, String> {
        }

        public static void loadUrl(WebView webView, String url, Plugin... plugins) {
            // The plugins' parameters are added to the url's query before loading, using the
            // webview's own context.
            webView.loadUrl(StringUtils2.withPlugins(webView.getContext(), url, plugins));
        }

        public static void loadUrl(WebView webView, String url, Headers headers, Plugin... plugins) {
            webView.loadUrl(StringUtils2.withPlugins(webView.getContext(), url, plugins), headers);
        }
    }
}
