/*
 * Replaces every space in the given string with an underscore.
 */
package com.dalnetix.drivesmart.util;

public class UtilsZentaTix {

    public static String deleteAllSpaces(String name) {
        return name.replace(" ", "_");

    }
}
