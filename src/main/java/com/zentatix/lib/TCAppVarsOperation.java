package com.zentatix.lib;

/**
 * Queued execute call: runs the container logic on its appVars.
 */
public class TCAppVarsOperation extends TCQueueOperation {

    private final ZentaTix tc;
    public final TCAppVars appVars;

    public TCAppVarsOperation(ZentaTix tc, TCAppVars appVars) {
        super();
        this.tc = tc;
        this.appVars = appVars;
    }

    @Override
    public int treatOperation() {
        tc.processAppVars(appVars);
        // Always returns 0, because processing the container yields no status, unlike an HTTP
        // operation.
        return 0;
    }
}
