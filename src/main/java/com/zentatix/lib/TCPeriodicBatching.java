/*
 * Runnable whose every run asks the waiting queue it was built with to send its batched data.
 */
package com.zentatix.lib;

class TCPeriodicBatching implements Runnable {
    private final TCWaitingQueue queue;

    public TCPeriodicBatching(TCWaitingQueue waitingQueue) {
        this.queue = waitingQueue;
    }

    @Override
    public void run() {
        queue.sendBatchData();
    }
}
