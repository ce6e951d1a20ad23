/*
 * Collects app variables, matches them against a tag container, and turns each matching tag into a
 * hit that is either dispatched or sent as a local broadcast. The constructor builds the dynamic
 * store, the sampling, an unbatched waiting queue and a container factory, registers for local
 * notifications, installs the default container and queues again any appVars saved while offline.
 * execute wraps appVars in operations and adds them to the queue, and processAppVars finds the
 * matching tags for one appVars and builds their hits. onReceive reacts to configuration
 * responses, foreground and background changes, and connectivity. setContainer moves the queue
 * between OFFLINE and WAITING and broadcasts vendor-init tags.
 */
package com.zentatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zentatix.lib.enums.ETCBatchingType;
import com.zentatix.lib.enums.ETCLogOutput;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Public interface for the ZentaTix mobile SDK
 */
public class ZentaTix extends BroadcastReceiver implements ITCDynamicStore, ITCEventListener
{
    /**
     * Application context, used for local broadcasts, sampling, the container factory and receiver
     * registration.
     */
    private final Context appContext;
    /**
     * Kept only to initialise vendors in setContainer.
     */
    private final Context activityContext;
    private final int siteID;
    private final int containerID;

    final TCDynamicStore dynamicStore;

    /**
     * Variable names read from the current container's tags. It starts empty, is replaced on each
     * non-null setContainer, and is compared with incoming keys by suggestCloseKeys.
     */
    private List<String> tagDynamicVariables;

    /**
     * Null means no container is set. In that case setContainer puts the queue into OFFLINE, and
     * execute only logs and queues.
     */
    private TCContainer container;

    private final TCSampling sampling;

    /**
     * Pending TCAppVarsOperation objects. setContainer switches the queue state, and on background
     * the contents are written out and then cleared.
     */
    private final TCWaitingQueue<TCAppVarsOperation> queue;

    /**
     * Not final because forceReload recreates it when it is null.
     */
    private TCContainerFactory containerFactory;

    /**
     * Public Constructor.
     * Manages Operation Queue, Dynamic Built-in Variables, basic activities
     * @param siteID = siteID dynamically calculated or from strings resources
     * @param containerID = containerID dynamically calculated or from strings resources
     * @param activityContext = the context of the activity
     */
    public ZentaTix(int siteID, int containerID, Context activityContext) {
        this.appContext = activityContext.getApplicationContext();
        this.activityContext = activityContext;
        // Created only for what its constructor does with the application context; the instance is
        // not kept.
        new TCInitialisation(this.appContext);
        this.siteID = siteID;
        this.containerID = containerID;
        this.dynamicStore = new TCDynamicStore();
        this.tagDynamicVariables = new ArrayList<>();
        this.sampling = new TCSampling(appContext,siteID,containerID);
        registerBroadcastReceiver(appContext);      // register to all our interested notifications
		// Startup details are logged only when both IDs are non-zero.
		if(siteID != 0 && containerID != 0) {
		    TCLogger.getInstance().logMessage("ZentaTix init with siteID " + siteID + " and containerID " + containerID, Log.INFO);
		    TCLogger.getInstance().logMessage("ZentaTix version: 2.5.2015-05-26", Log.INFO);
		}
        queue = new TCWaitingQueue<TCAppVarsOperation>();
        // Batching is turned off, and 0 is passed as the second argument alongside NO_BATCHING.
        queue.setBatching(ETCBatchingType.NO_BATCHING,0);        // = NO batch

        containerFactory = new TCContainerFactory(siteID,containerID, appContext);
        // If defaultContainer gives null, setContainer puts the queue into OFFLINE, so appVars
        // passed to execute wait until a container arrives.
        setContainer(containerFactory.defaultContainer());
        // Saved appVars are restored after the container is set, so they join a queue whose state
        // has already been decided.
        restoreStockedHit();
    }

    /** Check Conditions for Hit ready, Add all additionalParameters, Send to Dispatcher */
    void processAppVars(TCAppVars appVars) {
        TCLogger.getInstance().logMessage("Tag Commander Executing with appVars: \n" + appVars.toString(), Log.INFO);

        // Only the tags whose conditions match these appVars in the current container are
        // returned, and each one produces exactly one hit.
        List<TCTag> tags = TCCheckCondition.findTagsInContainer(container, appVars, this);

        for (TCTag tag : tags) {
            // Each matched tag takes the additionalParameters of this appVars' store before its
            // hit is built.
            tag.dynamicStore.additionalParameters = appVars.getDynamicStore().additionalParameters;
            TCLogger.getInstance().logMessage("Conditions matched for "+tag.shortToString(),3);
            TCHit hit = new TCHit(tag);

            String vendorFunction = tag.get("vendorFunction");
            // A vendorConfiguration tag is not dispatched or sampled. Its hit goes out as a local
            // "Vendor Configuration" broadcast without the bracketed keys.
            if ((vendorFunction != null) && vendorFunction.equals("vendorConfiguration")) {
                Intent notification = new Intent("TCNotification: Vendor Configuration");
                notification.putExtra("data", (Parcelable) hit);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(notification);
            } else {
                // Only keys that contain '[' are copied onto the hit, in the store's order. For
                // example, "items[0]" is added but "page" is not.
                for (String key : appVars.getDynamicStore().orderedKeys) {
                    if (key.contains("[")) {
                        hit.put(key, appVars.getDynamicStore().get(key));
                    }
                }
                TCDispatcher.getInstance().dispatchHitToOperationQueue(hit);
                // Sampling runs once for each dispatched hit, after the dispatch.
                sampling.sample();
            }
        }
    }

    /** Executes the container logic on the dynamic variables. Starting a queued operation if possible.
     * @param appVars the App variables from the mobile application, must not be null
     */
    public void execute(TCAppVars appVars)
    {
        // With no container the appVars wait in the OFFLINE queue until setContainer runs the queue.
        if(container == null) {
            TCLogger.getInstance().logMessage("No valid container available, please check your siteID (" + siteID + ") and containerID (" + containerID + ")", Log.ERROR);
            queue.add(new TCAppVarsOperation(this, appVars));
        } else {
            // Each key is checked in order, and any close matches are only logged; the appVars
            // themselves are not changed.
            for (String key : appVars.getDynamicStore().orderedKeys) {
                suggestCloseKeys(key);
            }

            // With a container the operation is queued just as in the no-container branch; when it
            // runs is left to the queue's current state.
            TCAppVarsOperation operation = new TCAppVarsOperation(this, appVars);
            queue.add(operation);
        }
    }

    /** try to find some of the proposed "keys" that are close to the one given */
    private void suggestCloseKeys(final String key) {
        // Compares the key against the container's tag variables. An empty set produces no
        // message.
        final Set<String> closeKeys = TCLevenshteinDistance.getCloseKeys(tagDynamicVariables,key);
        if(closeKeys.size() > 0) {
            String possibleKeys = "The key you entered (" + key + ") is closer to the other one(s) : ";
            // i counts the names already written, so a separator goes only between names. For
            // example, {a, b, c} gives "a, b, c" with no trailing comma.
            int i=0;
            for(String closeKey:closeKeys) {
                possibleKeys += closeKey;
                if((i + 1 ) < closeKeys.size()) possibleKeys += ", ";
                i++;
            }
            TCLogger.getInstance().logMessage(possibleKeys,5);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // DynamicStore
    // ---------------------------------------------------------------------------------------------
    public void put(String key, TCShadowValue value) { dynamicStore.put(key, value); }
    /**
     * Each store accessor forwards its arguments unchanged to dynamicStore.
     */
    public void put(String key, String value)        { dynamicStore.put(key, value); }
    public TCShadowValue getShadowValue(String key) { return dynamicStore.getShadowValue(key); }
    public String get(String key)                    { return dynamicStore.get(key); }
    public TCShadowValue remove(String key)         { return dynamicStore.remove(key); }
    public void putMapList(String key, List<HashMap<String, String>> mapList)    { dynamicStore.putMapList(key, mapList); }
    public void removeMapList(String key)           { dynamicStore.removeMapList(key); }
    public void putAdditionalParameter(String type, String value) { dynamicStore.putAdditionalParameter(type,value);}

    // ---------------------------------------------------------------------------------------------
    // BroadcastReceiver
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the four actions registered in registerBroadcastReceiver are handled; a null or
        // unknown action is ignored.
        final String intentName = intent.getAction();
        if (intentName != null) {
            if (intentName.equals("TCNotification: Configuration Response")) {
                // The text from the HTTPURLResponse extra is handed to the factory together with
                // this instance.
                containerFactory.containerForConfigurationString(intent.getStringExtra("HTTPURLResponse"), this);
            } else if (intentName.equals("TCNotification: On Foreground")) {
                // Turns the appVars written out on background back into queued operations.
                restoreStockedHit();
            } else if (intentName.equals("TCNotification: On Background")) {
                // The queued operations are written for this site and container before the queue
                // is cleared; clearing first would lose them.
                TCLogger.getInstance().writeZentaTixOfflineData(queue.getOperations(), siteID, containerID);
                queue.clearAllOperationInQueue();
            } else if (intentName.equals("TCNotification: Internet Up")
                    && container == null
                    ) {
                // Runs only while no container is set. If the default container is still null,
                // nothing changes and the queue stays OFFLINE.
                TCContainer defaultContainer = containerFactory.defaultContainer();
                if (defaultContainer != null) {
                    setContainer(defaultContainer);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Internal
    // ---------------------------------------------------------------------------------------------

    private void restoreStockedHit() {
        // A null or empty result means there is nothing to restore, so the queue is left
        // untouched.
        List<TCAppVars> appvars = TCLogger.getInstance().restoreZentaTixOfflineData(siteID,containerID);
        if((appvars != null) && !appvars.isEmpty()) {
            TCLogger.getInstance().logMessage("Restored " + appvars.size() + " offline appVars", Log.INFO);
            final List<TCAppVarsOperation> operations = new ArrayList<>();
            for(TCAppVars appVar : appvars) {
                operations.add(new TCAppVarsOperation(this, appVar));
            }
            // The operations are built in the order they were saved and added in a single call.
            queue.addAll(operations);
        }
    }

    /** register expected notifications, updates when there is internet again & new container) */
    @Override
    public void registerBroadcastReceiver(Context c) {
        // Each action gets its own filter on the LocalBroadcastManager of the given context.
        LocalBroadcastManager.getInstance(c).registerReceiver(
                this, new IntentFilter("TCNotification: Configuration Response"));
        LocalBroadcastManager.getInstance(c).registerReceiver(
                this, new IntentFilter("TCNotification: On Background"));
        LocalBroadcastManager.getInstance(c).registerReceiver(
                this, new IntentFilter("TCNotification: On Foreground"));
        LocalBroadcastManager.getInstance(c).registerReceiver(
                this, new IntentFilter("TCNotification: Internet Up"));
    }

    /** @return the siteID number */
    public int getSiteID() { return siteID; }
    /** @return the containerID number */
    public int getContainerID() { return containerID; }


    /**
     * Sets the container, resuming the queue if it was offline, and sends initialization tags.
     * <p/>
     * Also sends a Vendor Init notification for all initialization tags.
     *
     * @param container the new TCContainer to set, if null will set state to OFFLINE
     */
    public void setContainer(final TCContainer container) {
        if (container != null) {
            this.container = container;
            // Vendors are initialised with the activity context each time a non-null container is
            // set.
            TCInitialisation.initVendors(container, activityContext);
            // The list of suggestions is refreshed from the new container's tags.
            tagDynamicVariables = container.getDynamicVariablesFromTags();
            sampling.setContainerVersion(container.sampleVersion);
            // Only a queue in OFFLINE is moved to WAITING and asked to run; a queue in any other
            // state is left alone. The state is compared as an int through getValue.
            if (queue.getQueueState() == ETCWaitingQueueState.OFFLINE.getValue())  {
                queue.setQueueState(ETCWaitingQueueState.WAITING);
                queue.tryToExecuteQueue();
            }
            // Init tags are broadcast after the queue has been resumed.
            sendInitTags();
        } else {
            // With no container, execute queues new appVars, and the queue stays OFFLINE until a
            // non-null container is set.
            this.container = null;
            // Clears the container and marks the queue OFFLINE, so execute only queues until a
            // non-null container is set.
            queue.setQueueState(ETCWaitingQueueState.OFFLINE);
        }
    }

    /**
     * Broadcasts a "Vendor Init" hit for each init tag. It reads container.tags, and its only call
     * here, in setContainer, comes after a non-null container is stored.
     */
    private void sendInitTags() {
        for(TCTag tag : container.tags) {
            if(isInitTag(tag)) {
                final Intent notification = new Intent("TCNotification: Vendor Init");
                notification.putExtra("data", (Parcelable) new TCHit(tag));
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(notification);
            }
        }
    }

    private boolean isInitTag(final TCTag tag) {
        final String vendorFunction = tag.get("vendorFunction");
        // A tag with no vendorFunction is not an init tag.
        return (vendorFunction != null) && vendorFunction.equals("vendorInit");
    }

    /** @return the current TCContainer, or null if none is set */
    public TCContainer getContainer() { return container; }
	
    /** @return TCDynamicStore which is told to contain dynamic built-ins variables */
    public TCDynamicStore getDynamicStore() { return dynamicStore; }


    // ---------------------------------------------------------------------------------------------
    // Deprecated methods
    // ---------------------------------------------------------------------------------------------

    @Deprecated
    public void init(int tcSite, int tcContainer, Context context) { }

    /**
     * Recreates the factory if it is null, then asks it to reload the container.
     */
    public void forceReload() {
        if(containerFactory == null) {
            containerFactory = new TCContainerFactory(siteID,containerID, appContext);
        }
        containerFactory.reloadContainer();
    }

    /**
     * Sets debug level 3 with output to the console.
     */
    @Deprecated
    public void debug() { TCDebug.setDebugLevelAndOutput(3, EnumSet.of(ETCLogOutput.CONSOLE)); }

    /**
     * Does nothing.
     */
    @Deprecated
    public void TCExecute() { }

    @Deprecated
    public void TCStop(Hashtable<String, String> tcParameters) {
        // Wraps the parameters in TCAppVars and hands them to execute, the same as the other
        // Hashtable overloads.
        execute(new TCAppVars(tcParameters));
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public void TCStop() { }

    /**
     * Does nothing.
     */
    @Deprecated
    public void TCStart() { }

    @Deprecated
    public void TCExecute(Hashtable<String, String> tcParameters) {
        // Same as TCStop(Hashtable): the parameters go through execute.
        execute(new TCAppVars(tcParameters));
    }

    @Deprecated
    public void TCStart(Hashtable<String, String> tcParameters) {
        // Same as TCStop(Hashtable): the parameters go through execute.
        execute(new TCAppVars(tcParameters));
    }

}
