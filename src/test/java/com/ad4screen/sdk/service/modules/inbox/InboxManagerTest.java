/*
 * Drives InboxManager directly through controller(), whose post and submit run their work at once,
 * so each callback is filled in by the time its call returns. Three messages are put on the server
 * first. A fetch made before any session must end in onError. After the session opens, a filtered
 * fetch, a status update and a fresh fetch are checked in turn.
 */
package com.ad4screen.sdk.service.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import com.ad4screen.sdk.A4STestSupport;
import com.ad4screen.sdk.IInboxCallback;
import com.ad4screen.sdk.inbox.Message;

import org.junit.Test;

public class InboxManagerTest extends A4STestSupport {

    /** The inbox client's callback: keeps what it gets. */
    static class Received implements IInboxCallback {
        /**
         * Stays null until onMessagesReceived runs, so a null means nothing was delivered.
         */
        Message[] messages;
        boolean error;

        @Override
        public void onMessagesReceived(Message[] messages) {
            this.messages = messages;
        }

        @Override
        public void onError() {
            error = true;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    @Test
    public void messagesOfTheSendersAreFetchedAndTheirStatusSent() throws Exception {
        put("/inbox", "[{\"id\":\"m1\",\"sender\":\"news\",\"category\":\"tips\",\"title\":\"Brake gently\",\"read\":false},"
                + "{\"id\":\"m2\",\"sender\":\"promo\",\"category\":\"tips\",\"title\":\"Offer\",\"read\":false},"
                + "{\"id\":\"m3\",\"sender\":\"news\",\"category\":\"badges\",\"title\":\"New badge\",\"read\":false}]");
        InboxManager inbox = new InboxManager(controller());
        Received before = new Received();
        inbox.fetchMessages(new String[] {"news"}, before);
        assertTrue(before.error);

        openSession();
        Received fetched = new Received();
        // The sender "news" and the category "tips" leave only m1 of the three stored messages.
        inbox.fetchFilteredMessages(new String[] {"news"}, new String[] {"tips"}, fetched);
        assertEquals(1, fetched.messages.length);
        assertEquals("Brake gently", fetched.messages[0].title);
        assertFalse(fetched.messages[0].read);

        fetched.messages[0].read = true;
        Received updated = new Received();
        // The read flag set above is sent back; the callback receives the one processed message.
        inbox.processMessages(fetched.messages, updated);
        assertEquals(1, updated.messages.length);

        Received again = new Received();
        inbox.fetchMessages(new String[] {"news"}, again);
        // A sender-only fetch returns m1 and m3, and m1 now comes back as read, so the update was
        // kept by the server.
        assertEquals(2, again.messages.length);
        assertTrue(again.messages[0].read);
    }
}
