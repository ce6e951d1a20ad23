/*
 * Sends the messages' current JSON to the inbox service in one request body with the partner and
 * shared ids, then answers the callback. It calls onMessagesReceived with the same array when the
 * send returned without error, and onError otherwise.
 */
package com.ad4screen.sdk.service.modules.inbox;

import android.content.Context;
import android.os.RemoteException;

import com.ad4screen.sdk.IInboxCallback;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.HttpRequests;
import com.ad4screen.sdk.config.Configuration2;
import com.ad4screen.sdk.config.ServiceManager;
import com.ad4screen.sdk.inbox.Message;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the status (read or not) of the given messages to the inbox web service, then hands the
 * messages back to the callback.
 */
public class UpdateMessagesTask implements Runnable {

    private final Message[] messages;
    private final Context context;
    private final IInboxCallback callback;

    public UpdateMessagesTask(Message[] messages, Context context, IInboxCallback callback) {
        this.messages = messages;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Configuration2 config = Configuration2.getInstance(context);
            String url = ServiceManager.getInstance(context).getUrl(ServiceManager.WebserviceType.InboxWebservice);
            // Stays false when the URL or sharedId is missing or when the send throws, and both
            // cases end in onError.
            boolean sent = false;
            if (url != null && config.sharedId != null) {
                JSONArray array = new JSONArray();
                for (Message message : messages) {
                    array.put(message.toJSON());
                }
                // The body has the shape {"partnerId": ..., "sharedId": ..., "messages": [each
                // message.toJSON()]} and is sent as UTF-8 JSON.
                JSONObject body = new JSONObject().put("partnerId", config.partnerId).put("sharedId", config.sharedId)
                        .put("messages", array);
                try {
                    HttpRequests.send(url, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                    sent = true;
                } catch (Exception e) {
                    Log.error("Inbox|Could not update messages", e);
                }
            }
            if (sent) {
                callback.onMessagesReceived(messages);
            } else {
                callback.onError();
            }
        } catch (RemoteException e) {
            Log.internal("Inbox|Error in callback ! Is InboxCallback defined correctly?", e);
        } catch (Exception e) {
            Log.error("Inbox|Could not build messages update", e);
        }
    }
}
