/*
 * Resends messages kept in a named FailureStore preferences file. sendPending treats every key of
 * that file as a Base64 message and splits the keys into batches of AppConfig.batchSize. It passes
 * each batch to sendBatch, which decodes each message and posts it to AppConfig.getServerUrl().
 * When the response text contains "200", storeMessage passes the message back to
 * FailureStore.update and refreshes EventReporter. interrupt sets a flag that stops sendBatch
 * before its next message, and run only calls sendPending.
 */
package com.galvizo.square.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galvizo.square.utils.AppConfig;
import com.galvizo.square.utils.FailureStore;
import com.galvizo.square.utils.HttpClient2;
import com.galvizo.square.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Map;

public class MessageSender extends Thread {


    /**
     * Set only by interrupt and read by sendBatch before each message.
     */
    private boolean interrupted = false;
    private String prefsName;
    private static final String TAG = "SendMessageThread";
    private Context context;

    MessageSender(String prefsName, Context context) {
        this.prefsName = prefsName;
        this.context = context;
    }

    private void sendRequest(String message) {

        HttpClient2 client = HttpClient2.getInstance();
        // post may return null, and the null check below covers that case.
        String resultJson = client.post(AppConfig.getServerUrl(), message);
        LoggerFactory2.getLogger().logError("galvizo request json result:", resultJson);
        if (null != resultJson && resultJson.contains("200")) {
            storeMessage(prefsName, message);
        }
    }

    private void storeMessage(String prefsName, String message) {
        // Re-encodes with Base64.NO_WRAP, the same flag sendBatch decodes with. getBytes uses the
        // platform default charset.
        FailureStore.update(this.context, prefsName, Base64.encodeToString(message.getBytes(), Base64.NO_WRAP));
        EventReporter.refresh(context);
    }

    public synchronized void sendPending() {
        SharedPreferences sp = FailureStore.getPreferences(context, prefsName);
        Map<String, ?> sp_map = sp.getAll();
        // The keys are the Base64 messages themselves, and the stored values are not read.
        ArrayList<String> dataList = new ArrayList<String>(sp_map.keySet());
        ArrayList<String> dataListTmp = null;
        if (null != dataList && dataList.size() > 0) {

            // Number of request
            int count = (dataList.size() % AppConfig.batchSize == 0) ? (dataList.size() / AppConfig.batchSize) :
                    ((dataList.size() / AppConfig.batchSize) + 1);
            // count is the ceiling of size / batchSize. With batchSize 10 and 23 keys, count is 3
            // and sumLen is 30. AppConfig.batchSize must be positive, or the modulo above throws
            // ArithmeticException.
            int sumLen = AppConfig.batchSize * count;

            if (count > 0 && sumLen > 0) {
                for (int i = 0; i < count; i++) {
                    // With one batch, the whole list is sent in one piece, however short it is.
                    if (count <= 1) {
                        dataListTmp = new ArrayList<String>(dataList.subList(0, dataList.size()));
                    } else {
                        if (sumLen >= dataList.size()) {
                            // With 23 keys and batchSize 10, i = 0 and 1 take [0,10) and [10,20),
                            // and i = 2 takes the short tail [20,23).
                            if ((i + 1) * AppConfig.batchSize > dataList.size()) {
                                dataListTmp = new ArrayList<String>(dataList.subList(AppConfig.batchSize * i, dataList.size()));
                            } else {
                                dataListTmp = new ArrayList<String>(dataList.subList(AppConfig.batchSize * i, (i + 1) * AppConfig.batchSize));
                            }
                        }
                    }
                    try {
                        // Sleeps only before full batches. In the 23-key example it waits before
                        // the first two batches, and the tail of three is sent at once.
                        if (dataListTmp != null && dataListTmp.size() >= AppConfig.batchSize) {
                            Thread.sleep(AppConfig.batchDelay);
                        }
                        sendBatch(dataListTmp);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void sendBatch(ArrayList<String> sublist) {
        if (null != sublist && sublist.size() > 0) {
            for (String encodedMessage : sublist) {
                // An interrupt stops the rest of this batch, and the caller's loop still calls
                // sendBatch for later batches.
                if (interrupted == true) {
                    return;
                }
                // Without a network, the remaining messages of this batch are not sent.
                if (NetworkUtils.isNetworkAvailable(context) == false) {
                    return;
                }
                // A bad Base64 string or a failing post is only printed, and the loop moves on to
                // the next message.
                try {
                    byte[] b = Base64.decode(encodedMessage, Base64.NO_WRAP);
                    sendRequest(new String(b));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The flag stops the sendBatch loop, and super.interrupt wakes a Thread.sleep in progress on
     * this thread.
     */
    public void interrupt() {
        interrupted = true;
        super.interrupt();
    }


    @Override
    public void run() {
        sendPending();
    }
}
