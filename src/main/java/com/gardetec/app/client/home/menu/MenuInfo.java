/*
 * Plain holder pairing a menu entry's index with its display text.
 */
package com.gardetec.app.client.home.menu;

public class MenuInfo {
    public int position;

    public String text;
}
