package com.ad4screen.sdk.common.webview;

/**
 * A unit of work the service runs; run() executes it.
 */
public abstract class AbstractTask implements Runnable {

    public abstract void execute();

    /**
     * Delegating lets a task be handed to any executor or thread that takes a Runnable.
     */
    @Override
    public void run() {
        execute();
    }
}
