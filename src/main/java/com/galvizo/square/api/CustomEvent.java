package com.galvizo.square.api;

/**
 * Events the SDK reports; EventHelper gives each its wire name (adactive ... adcustom5).
 */
public enum CustomEvent {
    /**
     * A new constant needs a wire name in EventHelper as well.
     */
    ADACTIVE, ADSTART, ADREG, ADLOGIN, ADORDER, ADPURCHASE, ADCUSTOM1, ADCUSTOM2, ADCUSTOM3, ADCUSTOM4, ADCUSTOM5
}
