package com.ad4screen.sdk.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lead (e.g. a registration), sent to the service with its label and value.
 */
public class Lead implements Parcelable {

    /** Event type under which a lead is sent to the event web service. */
    public static final long EVENT_TYPE = 10L;

    private final String label;
    private final String value;

    public Lead(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written as label then value. createFromParcel must read in the same order.
        out.writeString(label);
        out.writeString(value);
    }

    public static final Creator<Lead> CREATOR = new Creator<Lead>() {
        @Override
        public Lead createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the label.
            return new Lead(in.readString(), in.readString());
        }

        @Override
        public Lead[] newArray(int size) {
            return new Lead[size];
        }
    };
}
