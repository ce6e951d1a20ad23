/*
 * Represents one hit built from a TCTag. It copies the tag's libID, takes its ID from the
 * TCDispatcher singleton and its timestamp from TCPredefinedVariables, and keeps its own key/value
 * store beside the tag's store. Every ITCDynamicStore call goes to the hit's store, never to the
 * tag's. Parcelling flattens the ID, timestamp, libID and both stores' key/value pairs, and the
 * private parcel constructor rebuilds them in the same order.
 */
package com.zentatix.lib;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TCHit implements Parcelable, Serializable, ITCDynamicStore {

    final public double ID;
    final public double timeStamp;
    final public String libID;
    final public TCTag tag;
    /**
     * Holds values set on this hit; the tag's values stay in tag.dynamicStore and are parcelled as
     * a separate group.
     */
    TCDynamicStore dynamicStore;
    private List<TCWaitingCondition> waitingConditions;



    /**
     * Creates a new instance of TCHit.
     * @param tag The tag associated to the hit.
     */
    public TCHit(TCTag tag) {
        this.tag = tag;
        libID = tag.libID;
        waitingConditions = new ArrayList<TCWaitingCondition>();
        this.dynamicStore = new TCDynamicStore();
        // The ID is whatever getNextID returns when the hit is created; a hit rebuilt from a
        // parcel keeps the ID it was written with.
        ID = TCDispatcher.getInstance().getNextID();
        timeStamp = TCPredefinedVariables.getInstance().getNow();
    }

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ PARCELABLE                                                                                               *
     * ----------------------------------------------------------------------------------------------------------- */
    public static final Parcelable.Creator<TCHit> CREATOR = new Parcelable.Creator<TCHit>(){

        public TCHit createFromParcel(Parcel source) {
            return new TCHit(source);
        }

        public TCHit[] newArray(int size) {
            return new TCHit[size];
        }
    };

    private TCHit(Parcel parcel) {
        // Reads the four numbers written by writeToParcel, in order: ID, timestamp, tag pair count
        // and hit pair count. The counts travel as doubles in this array and are compared directly
        // with the int loop counters.
        double [] integers = new double[4];
        parcel.readDoubleArray(integers);
        this.ID = integers[0];
        this.timeStamp = integers[1];
        double sizeTagStore = integers[2];
        double sizeHitStore = integers[3];

        // The list starts with libID, then the tag pairs, then the hit pairs, and each remove(0)
        // consumes the head, so reads must follow that order. Example: libID L, tag {a=1} and hit
        // {b=2} arrive as [L, a, 1, b, 2] with counts 1 and 1.
        List<String> strings = new ArrayList<String>();
        parcel.readStringList(strings);
        this.libID = strings.remove(0);
        // The rebuilt hit gets a fresh TCTag, and only its store is filled from the parcel.
        this.tag = new TCTag();
        this.dynamicStore = new TCDynamicStore();
        for (int i = 0; i < sizeTagStore; i++) {
            // Java evaluates arguments left to right, so the first remove(0) yields the key and
            // the second yields its value.
            this.tag.dynamicStore.put(strings.remove(0), strings.remove(0));
        }
        for (int i = 0; i < sizeHitStore; i++) {
            this.dynamicStore.put(strings.remove(0), strings.remove(0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader uses these counts to split the string list, so each count must equal the
        // number of pairs written for its store below.
        double [] integers = {
                this.ID,
                this.timeStamp,
                this.tag.dynamicStore.orderedKeys.size(),
                this.dynamicStore.dynamicStore.size()
        };

        List<String> strings = new ArrayList<String>();
        strings.add(this.libID);
        for (String key : this.tag.dynamicStore.orderedKeys) {
            strings.add(key);
            strings.add(this.tag.dynamicStore.get(key));
        }
        for (String key : this.dynamicStore.orderedKeys) {
            strings.add(key);
            strings.add(this.dynamicStore.get(key));
        }

        dest.writeDoubleArray(integers);
        dest.writeStringList(strings);
    }

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ OVERRIDDEN METHODS                                                                                       *
     * ----------------------------------------------------------------------------------------------------------- */

    @Override
    public String toString() {
        return "TCHit{" +
                "ID=" + ID +
                ", timeStamp=" + timeStamp +
                ", libID='" + libID + '\'' +
                ", tag=" + tag +
                ", waitingConditions=" + waitingConditions +
                '}';
    }

    /* ----------------------------------------------------------------------------------------------------------- *
     *  $ INTERFACE ITCDynamicStore IMPLEMENTATION                                                                 *
     * ----------------------------------------------------------------------------------------------------------- */

    @Override
    public void put(String key, TCShadowValue value) {
        // Delegates to the hit's own store, so values put on a hit do not appear in its tag's
        // store.
        this.dynamicStore.put(key, value);
    }

    @Override
    public void put(String key, String value) {
        this.dynamicStore.put(key, value);
    }

    @Override
    public TCShadowValue getShadowValue(String key) {
        return this.dynamicStore.getShadowValue(key);
    }

    @Override
    public String get(String key) {
        return this.dynamicStore.get(key);
    }

    @Override
    public TCShadowValue remove(String key) {
        return this.dynamicStore.remove(key);
    }

    @Override
    public void putMapList(String key, List<HashMap<String, String>> mapList) {
        this.dynamicStore.putMapList(key, mapList);
    }

    @Override
    public void removeMapList(String key) {
        this.dynamicStore.removeMapList(key);
    }

    /**
     * Add additional parameters to the hit.
     *
     * @param type The parameter type.
     * @param value The value to add.
     */
    @Override
    public void putAdditionalParameter(String type, String value) {
        this.dynamicStore.putAdditionalParameter(type, value);
    }
}
