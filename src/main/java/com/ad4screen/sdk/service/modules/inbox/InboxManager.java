/*
 * Carries inbox requests from the service to message tasks, running each task on the calling
 * thread through run. The fetch methods wrap the caller's IInboxCallback in a
 * FetchMessagesTask.Callback that forwards either the received messages or an error signal.
 * RemoteException from the callback is caught and logged, so a broken callback does not propagate
 * back into the task. The only shared state is the service controller, used to obtain the Context
 * for every task.
 */
package com.ad4screen.sdk.service.modules.inbox;

import android.os.RemoteException;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.IInboxCallback;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.inbox.Message;

/**
 * Inbox manager
 * 
 */
public class InboxManager
{
    
    /**
     * Held only to supply the Context handed to each task.
     */
    private final A4SService.Controller service;
    
    public InboxManager(A4SService.Controller service)
    {
        this.service = service;
    }
    
    /**
     * The callback goes straight to UpdateMessagesTask, so handling RemoteException on this path
     * is left to that task.
     */
    public void processMessages(final Message[] messages, final IInboxCallback callback)
    {
        new UpdateMessagesTask(messages, service.getContext(), callback).run();
    }
    
    /**
     * fetchMessages
     */
    public void fetchMessages(final String[] senders, final IInboxCallback callback)
    {
        // The unfiltered variant builds the task without a categories argument.
        new FetchMessagesTask(senders, service.getContext(), new FetchMessagesTask.Callback()
        {
            @Override
            public void onMessagesReceived(Message[] messages)
            {
                // A RemoteException here means the call into the callback object failed; it is
                // logged and swallowed so the task finishes normally.
                try
                {
                    callback.onMessagesReceived(messages);
                }
                catch (RemoteException e)
                {
                    Log.internal("Inbox|Error in callback ! Is InboxCallback defined correctly?", e);
                }
            }

            @Override
            public void onError()
            {
                try
                {
                    callback.onError();
                }
                catch (RemoteException e)
                {
                    Log.internal("Inbox|Error in callback ! Is InboxCallback defined correctly?", e);
                }
            };
        }).run();
        
    }
    
    /**
     * fetchFilteredMessages
     */
    public void fetchFilteredMessages(final String[] senders, final String[] categories, final IInboxCallback callback)
    {
        // Same forwarding as fetchMessages, except the categories array is also passed to the
        // task.
        new FetchMessagesTask(senders, categories, service.getContext(), new FetchMessagesTask.Callback()
        {
            @Override
            public void onMessagesReceived(Message[] messages)
            {
                try
                {
                    callback.onMessagesReceived(messages);
                }
                catch (RemoteException e)
                {
                    Log.internal("Inbox|Error in callback ! Is InboxCallback defined correctly?", e);
                }
            }

            @Override
            public void onError()
            {
                try
                {
                    callback.onError();
                }
                catch (RemoteException e)
                {
                    Log.internal("Inbox|Error in callback ! Is InboxCallback defined correctly?", e);
                }
            };
        }).run();
    }
}
