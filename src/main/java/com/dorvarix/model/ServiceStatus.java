/*
 * Holds the outcome of a status check: two flags, ids, a code with its label and the date of the
 * next check. Only the flags and that date have getters; the other fields are written by their
 * setters and read back only through toString.
 */
package com.dorvarix.model;

/**
 * Result of the analytics/status request, as read by ServiceStatusParser.
 */
public class ServiceStatus {
	private boolean success;
	private boolean alive;
	private String id;
	private String statId;
	/**
	 * Kept as text; Utils.stringToDate reads it in the form yyyy-MM-dd HH:mm:ss, and text it
	 * cannot parse becomes the epoch, so the next check falls due at once.
	 */
	private String nextStausCheckingDate;
	private String code;
	private String label;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStatId(String statId) {
		this.statId = statId;
	}

	public String getNextStausCheckingDate() {
		return nextStausCheckingDate;
	}

	public void setNextStausCheckingDate(String nextStausCheckingDate) {
		this.nextStausCheckingDate = nextStausCheckingDate;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Lists every field, including those without getters, so a log line shows the whole
		// status.
		return "ServiceStatus [success=" + success + ", alive=" + alive + ", id=" + id + ", statId=" + statId
				+ ", nextStausCheckingDate=" + nextStausCheckingDate + ", code=" + code + ", label=" + label + "]";
	}
}
