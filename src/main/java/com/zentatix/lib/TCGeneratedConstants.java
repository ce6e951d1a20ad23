package com.zentatix.lib;

/**
 * This file contains the value of your actual container
 */
public final class TCGeneratedConstants {

    //should not be instantiable
    private TCGeneratedConstants() {
    }

    //YOUR CONTAINER VERSION
    public static final String kTCZentaTixVersion = "2.5.2015-05-26";
}
