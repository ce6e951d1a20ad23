/*
 * Maps a processing_queue row that points to one captured sample and carries its trip and
 * timestamp. The trackers in this package fill exactly one of the five nullable references per row
 * and insert the sample before the row that refers to it.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "processing_queue")
public class ProcessingQueue {
	
	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField(canBeNull = false)
	public String trip_id;
	
	@DatabaseField(canBeNull = false)
	public long timestamp;
	
	/**
	 * With foreign auto-refresh, ORMLite loads the referenced row whenever a queue row is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
	public FixBattery battery;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
	public FixMotionComponent motion;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
	public FixLocation location;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
	public FixObd2 obd2;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true)
	public FixTriggeredEvent event;
	
	public ProcessingQueue() {
		// all persisted classes must define a no-arg constructor with at least
		// package visibility
	}

	/**
	 * Callers pass the sample's own timestamp, not the time of insertion.
	 */
	public ProcessingQueue(long timestamp, String tripId) {
		this.timestamp = timestamp;
		this.trip_id = tripId;
	}
}
