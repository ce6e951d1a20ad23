/*
 * Loads a URL in a freshly created WebView that has JavaScript enabled, logging page completion
 * and load errors through one shared WebViewClient. Each call to execute builds a new view, asks
 * the overridable getJsInterface and getHeaders hooks for an optional bridge object and optional
 * headers, then hands the URL and plugins to Utils.WebViewLoader. Both hooks are read once per
 * execute, before loading starts, so what they return applies only to that load.
 */
package com.ad4screen.sdk.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.Plugin;
import com.ad4screen.sdk.common.util.Utils;

/**
 * Task that loads a url in a webview with JavaScript enabled.
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewTask extends AbstractTask
{
    private final String url;
    
    private final Context context;
    
    private final Plugin[] plugins;
    
    /**
     * One client instance is attached to every WebView this task creates; besides logging, its
     * page-finished and error callbacks defer to the default WebViewClient behaviour.
     */
    private final WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            
            Log.internal("Webview loaded url : " + url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            Log.internal("Webview failed to load url '" + failingUrl + "' with error " + errorCode + " '" + description + "'");
        };
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return false;
        };
    };
    
    /**
     * Because plugins is varargs, a caller that passes none gets an empty array rather than null.
     */
    public WebViewTask(final Context context, final String url, final Plugin... plugins)
    {
        this.context = context;
        this.url = url;
        this.plugins = plugins;
    }
    
    /**
     * Used to add headers to the request. Subclasses may override it.
     */
    protected Utils.WebViewLoader.Headers getHeaders()
    {
        return null;
    }
    
    /**
     * Used to provide a java interface to the webview. Subclasses may override it if they need to.
     */
    protected Object getJsInterface()
    {
        return null;
    }
    
    @Override
    public void execute()
    {
        // A new view is built on each execute, so nothing carries over between runs except the
        // shared client.
        final WebView webview = new WebView(context);
        
        final Object jsInterface = getJsInterface();
        final Utils.WebViewLoader.Headers headers = getHeaders();
        
        webview.setWebViewClient(webViewClient);
        
        // The bridge is only added when a subclass supplies one, and pages then reach it in
        // JavaScript under the name "A4STRK".
        if (jsInterface != null)
        {
            webview.addJavascriptInterface(jsInterface, "A4STRK");
        }
        
        // Enable JS in webview.
        webview.getSettings().setJavaScriptEnabled(true);
        
        // The default getHeaders returns null, which selects the loader overload that sends no
        // extra headers.
        if (headers == null)
        {
            Utils.WebViewLoader.loadUrl(webview, url, plugins);
        }
        else
        {
            Utils.WebViewLoader.loadUrl(webview, url, headers, plugins);
        }
    }
    
}
