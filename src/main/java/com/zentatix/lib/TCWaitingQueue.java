package com.zentatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zentatix.lib.enums.ETCBatchingType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * FIFO queue of operations. An operation runs once it waits for no condition, unless the queue is
 * OFFLINE. Without batching, every add tries to run the queue; with batching, the queue runs every
 * period seconds. A queue that registers its receiver goes OFFLINE while the Internet is down.
 */
public class TCWaitingQueue<T extends TCQueueOperation> extends BroadcastReceiver implements ITCEventListener {

    private final List<T> operations = new ArrayList<T>();
    private ETCWaitingQueueState state = ETCWaitingQueueState.WAITING;
    private ETCBatchingType batching = ETCBatchingType.NO_BATCHING;
    private ScheduledExecutorService batchScheduler;
    private boolean executing = false;

    /**
     * Replacing the batching first shuts down any earlier scheduler, so at most one runs at a
     * time. With a batching type but a period of 0 or less, no scheduler runs, and the queue then
     * runs only on sendBatchData, removeDependencies or Internet Up.
     */
    public void setBatching(ETCBatchingType type, int periodInSeconds) {
        batching = type;
        if (batchScheduler != null) {
            batchScheduler.shutdown();
            batchScheduler = null;
        }
        if (type != ETCBatchingType.NO_BATCHING && periodInSeconds > 0) {
            batchScheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run comes one period after this call, then one every period; for 30
            // seconds that is at 30 s, 60 s, 90 s.
            batchScheduler.scheduleAtFixedRate(new TCPeriodicBatching(this), periodInSeconds, periodInSeconds, TimeUnit.SECONDS);
        }
    }

    public void add(T operation) {
        synchronized (operations) {
            operations.add(operation);
        }
        if (batching == ETCBatchingType.NO_BATCHING) {
            tryToExecuteQueue();
        }
    }

    public void addAll(List<T> newOperations) {
        synchronized (operations) {
            operations.addAll(newOperations);
        }
        if (batching == ETCBatchingType.NO_BATCHING) {
            tryToExecuteQueue();
        }
    }

    public int getQueueState() {
        return state.getValue();
    }

    public void setQueueState(ETCWaitingQueueState state) {
        this.state = state;
    }

    /** @return a copy of the queued operations, in order */
    public List<T> getOperations() {
        synchronized (operations) {
            return new ArrayList<T>(operations);
        }
    }

    public void clearAllOperationInQueue() {
        synchronized (operations) {
            operations.clear();
        }
    }

    /** The named variable is available: operations waiting for it stop waiting, then the queue runs. */
    public void removeDependencies(String conditionName) {
        // This walks a snapshot, so operations added while conditions are being treated are not
        // checked in this pass.
        for (T operation : getOperations()) {
            if (operation.isWaitingforCondition(conditionName)) {
                operation.treatWaitingCondition(conditionName);
            }
        }
        tryToExecuteQueue();
    }

    public void sendBatchData() {
        tryToExecuteQueue();
    }

    /**
     * Runs, in order, every operation that waits for nothing. A call made while the queue is
     * running (from an operation) returns at once; the running loop picks up new operations.
     */
    public synchronized void tryToExecuteQueue() {
        if (executing) {
            return;
        }
        executing = true;
        try {
            T ready = nextReadyOperation();
            while (ready != null) {
                // This runs outside the operations lock, so an operation may add to the queue or
                // call back in without blocking.
                ready.treatOperation();
                ready = nextReadyOperation();
            }
        } finally {
            // Clearing the flag in finally lets later calls run after an operation throws; the
            // operation that threw has already been removed.
            executing = false;
        }
    }

    /**
     * This returns the first operation, in FIFO order, that waits for no condition, and removes
     * it; it returns null when none is ready or the queue is OFFLINE. Returning right after remove
     * keeps the iterator from being used on a changed list.
     */
    private T nextReadyOperation() {
        synchronized (operations) {
            // State is checked for each operation, so going OFFLINE stops a running loop before
            // its next operation.
            if (state != ETCWaitingQueueState.OFFLINE) {
                for (T operation : operations) {
                    if (operation.getWaitingConditionSize() == 0) {
                        operations.remove(operation);
                        return operation;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Down always sets OFFLINE. Up acts only when OFFLINE, so any other state is kept and no
        // extra run starts.
        if ("TCNotification: Internet Down".equals(intent.getAction())) {
            setQueueState(ETCWaitingQueueState.OFFLINE);
        } else if ("TCNotification: Internet Up".equals(intent.getAction()) && state == ETCWaitingQueueState.OFFLINE) {
            setQueueState(ETCWaitingQueueState.WAITING);
            tryToExecuteQueue();
        }
    }

    @Override
    public void registerBroadcastReceiver(Context c) {
        // There is one registration per action; onReceive tells the two apart by action.
        LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: Internet Down"));
        LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: Internet Up"));
    }
}
