/*
 * Static helpers for user and event tracking. updateUserInfo runs the upload task on the calling
 * thread and then notifies the update manager. trackEvent submits an asynchronous RequestTask
 * through the service, while trackWebView loads the tracking URL inside a WebView instead. Both
 * event paths build their URL with StringUtils2.buildUrl from the context, the event name and the
 * plugins.
 */
package com.ad4screen.sdk.service.modules.user;

import android.os.Bundle;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.Plugin;
import com.ad4screen.sdk.common.StringUtils2;
import com.ad4screen.sdk.common.webview.RequestTask;
import com.ad4screen.sdk.common.webview.WebViewTask;

/**
 * Utility class that handle event and user tracking
 * 
 */
public final class Tracker
{
    
    /**
     * Update user information (memberInfo, deviceInfo)
     */
    public static void updateUserInfo(final A4SService.Controller service, final Bundle values, final boolean member)
    {
        new UpdateUserInfoTask(service.getContext(), values, member).run();
        // This runs after run returns, and the task's outcome is not checked, so the update
        // manager is notified whether or not the request was built or sent.
        service.getUpdateManager().onUserInfoUpdated();
    }
    
    /**
     * Perform event tracking
     * 
     * @param service The A4SService instance
     * @param event The name of the event to be tracked
     * @param plugins Plugins to add to the request url.
     */
    public static void trackEvent(final A4SService.Controller service, final String event, final Plugin... plugins)
    {
        service.submit(new RequestTask()
        {
            @Override
            protected String getUrl()
            {
                // The URL is rebuilt in each callback rather than stored, so the logged URL comes
                // from a fresh buildUrl call.
                return StringUtils2.buildUrl(service.getContext(), event, plugins);
            }
            
            @Override
            protected String getBody()
            {
                // A null body means the event is carried entirely by the URL.
                return null;
            }
            
            @Override
            protected void onError(Throwable throwable)
            {
                Log.debug("Tracking failed : " + StringUtils2.buildUrl(service.getContext(), event, plugins), throwable);
            }
            
            @Override
            protected void onSuccess(String content)
            {
                Log.debug("Tracking succeed : " + StringUtils2.buildUrl(service.getContext(), event, plugins) + " with response : " + content);
            }
        });
    }
    
    public static void trackWebView(final A4SService.Controller service, final String event, final Plugin... plugins)
    {
        // The plugins are already folded into the URL, so the WebViewTask is constructed without
        // any of its own.
        new WebViewTask(service.getContext(), StringUtils2.buildUrl(service.getContext(), event, plugins)).run();
    }
}
