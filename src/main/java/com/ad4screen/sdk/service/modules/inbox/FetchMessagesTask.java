/*
 * Runs one inbox fetch. It builds the service URL with the senders and optional categories as
 * comma-joined query parameters, parses the reply as a JSON array of messages, and reports through
 * the callback: onMessagesReceived on success, onError on any failure.
 */
package com.ad4screen.sdk.service.modules.inbox;

import android.content.Context;
import android.net.Uri;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.HttpRequests;
import com.ad4screen.sdk.common.StringUtils2;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.inbox.Message;

import org.json.JSONArray;

/**
 * Fetches the inbox messages of the given senders (and categories) from the inbox web service.
 */
public class FetchMessagesTask implements Runnable {

    public interface Callback {
        void onMessagesReceived(Message[] messages);

        void onError();
    }

    private final String[] senders;
    private final String[] categories;
    private final Context context;
    private final Callback callback;

    public FetchMessagesTask(String[] senders, Context context, Callback callback) {
        this(senders, null, context, callback);
    }

    public FetchMessagesTask(String[] senders, String[] categories, Context context, Callback callback) {
        this.senders = senders;
        this.categories = categories;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        Configuration2 config = Configuration2.getInstance(context);
        String url = ServiceManager.getInstance(context).getUrl(ServiceManager.WebserviceType.InboxWebservice);
        // Without the inbox URL or a sharedId, no request is made and the caller only gets
        // onError.
        if (url == null || config.sharedId == null) {
            Log.warn("Inbox|No inbox url or no sharedId, cannot fetch messages");
            callback.onError();
            return;
        }
        Uri.Builder builder = Uri.parse(StringUtils2.buildUrl(context, url)).buildUpon()
                .appendQueryParameter("senders", StringUtils2.join(",", senders));
        // Categories come only from the four-argument constructor, and null leaves the parameter
        // out. For example, senders {"a","b"} alone gives just senders=a,b before encoding.
        if (categories != null) {
            builder.appendQueryParameter("categories", StringUtils2.join(",", categories));
        }
        Message[] messages;
        try {
            JSONArray array = new JSONArray(HttpRequests.send(builder.build().toString(), null, null));
            messages = new Message[array.length()];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = new Message(array.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.error("Inbox|Could not fetch messages", e);
            callback.onError();
            return;
        }
        // Kept outside the try so that an exception thrown by the callback itself is neither
        // logged as a fetch failure nor followed by onError.
        callback.onMessagesReceived(messages);
    }
}
