// Stand-in for Google Play services' GooglePlayServicesRepairableException (the library can't be
// had here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
