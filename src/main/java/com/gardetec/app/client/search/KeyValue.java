/*
 * Pairs a shown title (key) with its request value, plus an isChose flag.
 */
package com.gardetec.app.client.search;

public class KeyValue {
    public String key;
    public String value;
    public boolean isChose;
}
