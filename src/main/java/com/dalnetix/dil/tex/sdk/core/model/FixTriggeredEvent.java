/*
 * Persists an event raised during a trip as a row of the triggeredEvents table, holding the trip
 * it belongs to, the kind of event and when it was recorded; Jackson serialization leaves every
 * field out.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "triggeredEvents")
public class FixTriggeredEvent {

	@JsonIgnore
	@DatabaseField(generatedId = true)
	int id;

	@JsonIgnore
	@DatabaseField(canBeNull = false)
	String trip_id;
	
	@JsonIgnore
	@DatabaseField
	long timestamp;
	
	@JsonIgnore
	@DatabaseField
	Event event;
	
	public FixTriggeredEvent() {
		// all persisted classes must define a no-arg constructor with at least
		// package visibility
	}

	public FixTriggeredEvent(String tripId, Event event) {
		this.trip_id = tripId;
		// Creation time in milliseconds since the epoch, taken from the clock when the object is
		// built.
		this.timestamp = new Date().getTime();
		this.event = event;
	}
}
