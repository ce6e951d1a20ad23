/*
 * Holds three permission names as string constants in a nested permission class.
 */
package com.dalnetix.drivesmart.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String A4S_SEND="com.dalnetix.drivesmart.lib.permission.A4S_SEND";
    public static final String C2D_MESSAGE="com.dalnetix.drivesmart.lib.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.dalnetix.drivesmart.permission.MAPS_RECEIVE";
  }
}
