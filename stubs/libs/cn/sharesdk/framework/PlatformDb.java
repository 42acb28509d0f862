/*
 * Stand-in for ShareSDK (cn.sharesdk): a platform's stored account. Since sign-in always refuses,
 * it stays empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String mUserId;
    private String mToken;

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }
}
