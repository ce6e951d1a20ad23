/*
 * Holds one pending analytics request as a serializable value: the request kind, the event, a time
 * stamp and the header map. S4MStackData stacks these requests.
 */
package com.dorvarix.model;

import com.dorvarix.sevices.S4MAnalyticConstants;

import java.io.Serializable;
import java.util.HashMap;

public class S4MRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private S4MAnalyticConstants.RequestType requestType;
	private S4MAnalyticConstants.Events type;
	private long timeStamp;
	/**
	 * The constructor and the setter keep the caller's map itself, so changes the caller makes
	 * later show up here.
	 */
	private HashMap<String, String> headersParams;

	public S4MRequest(S4MAnalyticConstants.RequestType requestType, S4MAnalyticConstants.Events type, long timeStamp,
			HashMap<String, String> headersParams) {
		this.requestType = requestType;
		this.type = type;
		this.timeStamp = timeStamp;
		this.headersParams = headersParams;
	}

	public S4MAnalyticConstants.Events getType() {
		return type;
	}

	public void setType(S4MAnalyticConstants.Events type) {
		this.type = type;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public HashMap<String, String> getHeadersParams() {
		return headersParams;
	}

	public void setHeadersParams(HashMap<String, String> headersParams) {
		this.headersParams = headersParams;
	}

	@Override
	public String toString() {
		// requestType is left out of this text.
		return "Request [type=" + type + ", timeStamp=" + timeStamp
				+ ", headersParams=" + headersParams + "]";
	}

	public S4MAnalyticConstants.RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(S4MAnalyticConstants.RequestType requestType) {
		this.requestType = requestType;
	}

}
