/*
 * Holds the app-defined push message permission name as a string constant.
 */
package com.gardetec.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.gardetec.app.permission.JPUSH_MESSAGE";
  }
}
