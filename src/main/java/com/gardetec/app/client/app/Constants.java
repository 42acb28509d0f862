package com.gardetec.app.client.app;

/**
 * App-wide string values, read through static fields by name.
 */
public class Constants {
    public static String PERFORMANCE = "performance";
}
