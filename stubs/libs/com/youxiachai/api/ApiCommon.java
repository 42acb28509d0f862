/*
 * Stand-in for youxiachai's AQuery helper (com.youxiachai.api): URL building.
 */
package com.youxiachai.api;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiCommon {

    /**
     * The bundle's string values as a query string with its leading "?", each key and value
     * URL-encoded: {s=chair, paged=2} gives "?s=chair&paged=2". An empty bundle gives "".
     */
    public static String encodeUrl(Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : parameters.keySet()) {
                sb.append(sb.length() == 0 ? "?" : "&");
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
