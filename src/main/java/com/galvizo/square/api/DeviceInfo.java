package com.galvizo.square.api;

/**
 * Device identifiers and facts sent in the deviceID part of a report.
 */
class DeviceInfo {
    /**
     * Plain fields, all null until filled. isRoot is held as text.
     */
    String mac, idfa, imei, imsi, androidId, admId, osVersion, brand, model, network, mcc, mnc, apMac, isRoot,
            deviceName;
}
