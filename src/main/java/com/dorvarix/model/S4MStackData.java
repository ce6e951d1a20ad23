/*
 * Keeps a capped stack of pending S4MRequest objects that can be serialized as a whole. New
 * requests are dropped once the stack holds 50.
 */
package com.dorvarix.model;

import com.dorvarix.utils.Logr;

import java.io.Serializable;
import java.util.Stack;

public class S4MStackData implements Serializable {
	private static final int MAX_REQUESTS = 50;
	private static final long serialVersionUID = 1L;
	private Stack<S4MRequest> listOfRequest = new Stack<S4MRequest>();

	public Stack<S4MRequest> getListOfRequest() {
		return listOfRequest;
	}

	public void setListOfRequest(Stack<S4MRequest> listOfRequest) {
		this.listOfRequest = listOfRequest;
	}

	/**
	 * Returns true for any non-null request, including when 50 requests are already stacked and
	 * nothing is pushed.
	 */
	public boolean addRequest(S4MRequest request) {
		boolean retVal = false;

		if (request != null) {
			retVal = true;
			if ((listOfRequest != null) && (listOfRequest.size() < MAX_REQUESTS))
				listOfRequest.push(request);
		}
		return retVal;
	}

	/**
	 * Logs each stacked request through Logr.d in push order, then returns the default Object
	 * text.
	 */
	@Override
	public String toString() {
							
		if (listOfRequest != null) {
			for (int i = 0; i < listOfRequest.size(); i++) {

				Logr.d(listOfRequest.get(i).toString());
			}
		}
		return super.toString();
	}

}
