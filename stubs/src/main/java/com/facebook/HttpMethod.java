// Stand-in for the Facebook SDK 3.x HttpMethod (the sign-in service can't be had here).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
