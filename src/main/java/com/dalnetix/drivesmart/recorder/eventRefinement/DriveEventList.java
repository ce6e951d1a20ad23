/*
 * A list of DriveEvent in insertion order that can report how long after the last stored event a
 * new event finished.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import java.util.ArrayList;

public class DriveEventList extends ArrayList<DriveEvent> {

    /**
     * Returns e's finish time minus the last stored event's finish time, in ms. It returns 0 when
     * the list is empty or when the subtraction throws, for example on a null finish time.
     * Example: stored 10000 and e 13500 give 3500.
     */
    public long getEventTimeDifference(DriveEvent e) {
        long result = 0;
        DriveEvent lastStoredDriveEvent = getLastDriveEvent();
        if (lastStoredDriveEvent != null) {
            try {
                result = e.getFinishTime() - lastStoredDriveEvent.getFinishTime();
            } catch (Exception i) {

            }
        }
        return result;
    }

    private DriveEvent getLastDriveEvent() {
        DriveEvent result = null;
        int idx = size();
        if (idx>0) result = this.get(idx - 1);
        return result;
    }
}
