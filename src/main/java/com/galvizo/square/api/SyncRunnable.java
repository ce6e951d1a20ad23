/*
 * Calls SquareSdk.flushPending when run, so report methods can resend stored failures on a new
 * thread.
 */
package com.galvizo.square.api;

class SyncRunnable implements Runnable {

	final SquareSdk host;

	SyncRunnable(SquareSdk self) {
		super();
		host = self;
	}

	public void run() {
		host.flushPending();
	}
}
