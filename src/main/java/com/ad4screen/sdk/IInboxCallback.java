package com.ad4screen.sdk;

import android.os.IInterface;
import android.os.RemoteException;

import com.ad4screen.sdk.inbox.Message;

/**
 * Remote callback the inbox client hands to the service.
 */
public interface IInboxCallback extends IInterface {
    /**
     * May throw RemoteException when the receiving process is gone.
     */
    void onMessagesReceived(Message[] messages) throws RemoteException;

    void onError() throws RemoteException;
}
