/*
 * Adapts an Apache HttpClient cookie to the cz.msebera Cookie interface. Every method forwards to
 * the wrapped cookie with no copying or caching, so the adapter always reflects the wrapped
 * cookie's current values.
 */
package com.gardetec.app.apimanager.api;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.Date;

/**
 * Presents one cookie of AjaxStatus.getCookies() (Apache's) as the Cookie that UserAuthHandle
 * stores.
 */
public class MyCookie implements Cookie {

    /**
     * The wrapped cookie, taken as given by the constructor. Every getter dereferences it, so a
     * null here fails on first use rather than at construction.
     */
    private org.apache.http.cookie.Cookie cookie;

    public MyCookie(org.apache.http.cookie.Cookie cookie) {
        this.cookie = cookie;
    }

    @Override
    public String getName() {
        return cookie.getName();
    }

    @Override
    public String getValue() {
        return cookie.getValue();
    }

    @Override
    public String getComment() {
        return cookie.getComment();
    }

    @Override
    public String getCommentURL() {
        return cookie.getCommentURL();
    }

    @Override
    public Date getExpiryDate() {
        return cookie.getExpiryDate();
    }

    @Override
    public boolean isPersistent() {
        return cookie.isPersistent();
    }

    @Override
    public String getDomain() {
        return cookie.getDomain();
    }

    @Override
    public String getPath() {
        return cookie.getPath();
    }

    @Override
    public int[] getPorts() {
        return cookie.getPorts();
    }

    @Override
    public boolean isSecure() {
        return cookie.isSecure();
    }

    @Override
    public int getVersion() {
        return cookie.getVersion();
    }

    @Override
    public boolean isExpired(Date date) {
        // Expiry is decided by the wrapped cookie against the given date.
        return cookie.isExpired(date);
    }
}
