package com.zentatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Dispatcher object manages the queue of hits waiting for their conditions before being executed.
 */
public class TCDispatcher extends BroadcastReceiver implements ITCEventListener {

    // MARK: - static let/var

    /**
     * The `Dispatcher` object is a singleton
     */
    private volatile static TCDispatcher INSTANCE = null;

    /**
     * Counter behind getNextID. It is incremented before being returned, so the first ID handed
     * out is 1.
     */
    private int ID = 0;
    /**
     * Incremented once per hit broadcast by processValidHit and never reset here.
     */
    private int totalHitSent = 0;

    public final TCWaitingQueue<TCDispatchOperation> queue;

    /**
     * Availability of each waitable variable, "YES" or "NO". Only the four keys seeded in the
     * constructor exist, so every TCWaitingCondition name must be one of them or the lookup in
     * checkConditionsAndAddDependenciesForHit returns null.
     */
    private final HashMap<String, String> conditionList;

    /**
     * Set once by the first registerBroadcastReceiver call. processValidHit needs it before any
     * hit can be broadcast.
     */
    private volatile Context appContext;

    // MARK: - static func

    /**
     * Returns the singleton if it exists, and if not creates a new one.
     * <p>This function is thread-safe as it is synchronised on the TCDispatcher class</p>
     * @return The singleton
     */
    public static TCDispatcher getInstance()
    {
        // Double-checked locking. The volatile INSTANCE lets the unsynchronized first check see a
        // fully built dispatcher, and the second check inside the lock stops two threads from each
        // creating one.
        if(INSTANCE == null)
        {
            synchronized (TCDispatcher.class)
            {
                if(INSTANCE == null)
                {
                    INSTANCE = new TCDispatcher();
                }
            }
        }
        return INSTANCE;
    }

    // MARK: - constructor

    /**
     * Constructor. Initiates all variables
     */
    private TCDispatcher()
    {
        this.queue = new TCWaitingQueue<>();

        // Every condition starts unavailable; only the notifications handled in onReceive change
        // them.
        conditionList = new HashMap<>();
        conditionList.put("#TC_LATITUDE#", "NO");
        conditionList.put("#TC_LONGITUDE#", "NO");
        conditionList.put("#IP#", "NO");
        conditionList.put("#TC_IDFA#", "NO");
    }

    // MARK: - Dispatch Operation Function

    /**
     * Create the TCDispatchOperation according to the hit
     * Compile all the Conditions thanks to the variables of the hit
     * and add the operation to the queue.
     * @param hit hit to send to the Dispatcher
     */
    public void dispatchHitToOperationQueue(TCHit hit)
    {
        TCDispatchOperation operation = new TCDispatchOperation(hit);
        // Conditions must be attached before they are checked, and both steps must finish before
        // the operation is queued, so the queue never holds an operation without its dependencies.
        compileRequiredConditions(operation);
        // Conditions that are already satisfied are treated now, because their "Available"
        // notification may have arrived before this hit and is not repeated.
        checkConditionsAndAddDependenciesForHit(operation);
        TCLogger.getInstance().logMessage("Adding hit: " + hit.ID + " to the queue", Log.DEBUG);
        queue.add(operation);
    }

    /**
     * Create WaitingCondition and add it in the WaitingCondition array of the Operation
     * @param operation TCDispatchOperation which will manage a hit
     */
    private void compileRequiredConditions(TCDispatchOperation operation)
    {
        TCTag tag = operation.hit.tag;
        for(Map.Entry<String, TCShadowValue> entry : tag.dynamicStore.dynamicStore.entrySet())
        {
            TCWaitingCondition condition = null;
            if(entry.getValue().variableValue.equals("#TC_LATITUDE#"))
            {
                condition = new TCWaitingCondition("#TC_LATITUDE#");
                TCState.getInstance().getLatitude(); // called only for its side effect
            }
            else if(entry.getValue().variableValue.equals("#TC_LONGITUDE#"))
            {
                condition = new TCWaitingCondition("#TC_LONGITUDE#");
                TCState.getInstance().getLatitude(); // called only for its side effect
            }
            else if(entry.getValue().variableValue.equals("#IP#"))
            {
                condition = new TCWaitingCondition("#IP#");
            }
            else if(entry.getValue().variableValue.equals("#TC_IDFA#"))
            {
                condition = new TCWaitingCondition("#TC_IDFA#");
            }

            if (condition != null) {
                operation.addWaitingCondition(condition);
            }
        }
        // A tag whose libID is "26" always waits on the IDFA, even when none of its parameters
        // refers to it.
        if(tag.libID.equals("26"))
        {
            TCWaitingCondition condition = new TCWaitingCondition("#TC_IDFA#");
            operation.addWaitingCondition(condition);
        }
    }

    /**
     * Treat the waiting conditions whose variable is already available
     * @param operation TCDispatchOperation which will manage a hit
     */
    private void checkConditionsAndAddDependenciesForHit(TCDispatchOperation operation)
    {
        for(TCWaitingCondition waitingCondition : new ArrayList<TCWaitingCondition>(operation.getWaitingConditions()))
        {
            // The comparison ignores case, so "yes" also counts as available.
            if(conditionList.get(waitingCondition.getConditionName()).equalsIgnoreCase("YES"))
            {
                operation.treatWaitingCondition(waitingCondition.getConditionName());
            }
        }
    }

    /**
     * Prepare the hit to be ready to be sent.
     * @param hit hit to send
     */
    public void processValidHit(TCHit hit)
    {
        // The hit travels as a Parcelable extra under "data", so the cast throws
        // ClassCastException if TCHit is not Parcelable.
        Intent notification = new Intent("TCNotification: Hit Execute");
        notification.putExtra("data", (Parcelable) hit);

        // Needs appContext to have been set by registerBroadcastReceiver first.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(notification);

        totalHitSent++;
        TCLogger.getInstance().logMessage("Processing valid hit ID : " + hit.ID, Log.DEBUG);
    }

    /**
     * Remove waiting parameters from dependency
     */
    void replaceWaitingParametersForDependency(String waitingName)
    {
        queue.removeDependencies(waitingName);
    }

    /**
     * Get the hit queue (execution queue)
     * @return hit queue
     */
    public List<TCDispatchOperation> getQueue()
    {
        return queue.getOperations();
    }

    /**
     * Clear all operation in queue
     */
    public void clearAllOperationInQueue()
    {
        queue.clearAllOperationInQueue();
    }

    /**
     * Get the next ID available
     * @return next ID
     */
    public int getNextID()
    {
        ID++;
        return ID;
    }

    /**
     * Getter on the variable totalHitSent to get the number of hits sent
     * @return the number of total hits sent
     */
    public int getTotalHitSent()
    {
        return totalHitSent;
    }

    /**
     * Prepare hit which have waiting dependency with the conditions when a notification appears
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action, or an action without a branch below, is ignored.
        String intentName = intent.getAction();
        if (intentName != null) {
            // Latitude and longitude share one notification, so both flags change together and
            // both dependencies are released.
            if (intentName.equals("TCNotification: LocationAvailable")) {
                conditionList.put("#TC_LATITUDE#", "YES");
                conditionList.put("#TC_LONGITUDE#", "YES");
                replaceWaitingParametersForDependency("#TC_LATITUDE#");
                replaceWaitingParametersForDependency("#TC_LONGITUDE#");
            } else if (intentName.equals("TCNotification: LocationUnavailable")) {
                // This only resets the flags. Operations already released stay released, and hits
                // dispatched later will wait again.
                conditionList.put("#TC_LATITUDE#", "NO");
                conditionList.put("#TC_LONGITUDE#", "NO");
            } else if (intentName.equals("TCNotification: IP Available")) {
                conditionList.put("#IP#", "YES");
                replaceWaitingParametersForDependency("#IP#");
            } else if (intentName.equals("TCNotification: IP Unavailable")) {
                conditionList.put("#IP#", "NO");
            } else if (intentName.equals("TCNotification: On Foreground")) {
                //restore the offline hits
                restoreOfflineHits();
            } else if (intentName.equals("TCNotification: On Background")) {
                //go offline
                if(queue.getQueueState() != ETCWaitingQueueState.OFFLINE.getValue())
                {
                    // Unless the queue is OFFLINE, pending operations are persisted through the
                    // logger and dropped from memory. restoreOfflineHits re-dispatches them on the
                    // next foreground.
                    TCLogger.getInstance().writeDispatcherOfflineData(queue.getOperations());
                    queue.clearAllOperationInQueue();
                }
            } else if (intentName.equals("TCNotification: IDFA Available")) {
                // No IDFA Unavailable action is handled, so once set to YES this flag stays YES
                // for the life of the singleton.
                conditionList.put("#TC_IDFA#", "YES");
                replaceWaitingParametersForDependency("#TC_IDFA#");
            }
        }
    }

    /**
     * Restored hits go through dispatchHitToOperationQueue again. Their conditions are therefore
     * recompiled against the current availability flags.
     */
    private void restoreOfflineHits()
    {
        List<TCHit> hits = TCLogger.getInstance().restoreDispatcherOfflineData();
        // A null or empty result queues nothing and logs nothing.
        if(hits != null && hits.size() > 0)
        {
            TCLogger.getInstance().logMessage("Restored " + hits.size() + " offline hits", Log.INFO);
            for(TCHit hit : hits)
            {
                dispatchHitToOperationQueue(hit);
            }
        }
    }

    @Override
    public void registerBroadcastReceiver(Context c)
    {
        // The appContext guard keeps repeated calls from registering twice. The first context
        // passed is kept for all later broadcasts.
        if(appContext == null)
        {
            appContext = c;
            queue.registerBroadcastReceiver(c);
            // One filter per action; an action has an effect only if onReceive has a matching
            // branch for it.
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: LocationAvailable"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: LocationUnavailable"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: On Background"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: On Foreground"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: IP Available"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: IP Unavailable"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("TCNotification: IDFA Available"));
        }
    }
}
