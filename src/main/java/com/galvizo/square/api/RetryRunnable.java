/*
 * Calls SquareSdk.onActiveRetry on whatever thread runs it.
 */
package com.galvizo.square.api;

class RetryRunnable implements Runnable {

	final SquareSdk host;

	RetryRunnable(SquareSdk self) {
		super();
		host = self;
	}

	public void run() {
		host.onActiveRetry();
	}
}
