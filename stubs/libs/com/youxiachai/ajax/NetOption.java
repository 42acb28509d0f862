/*
 * Stand-in for youxiachai's AQuery helper (com.youxiachai.ajax): what a request is sent to.
 */
package com.youxiachai.ajax;

public class NetOption {

    public String url;

    public NetOption(String url) {
        this.url = url;
    }
}
