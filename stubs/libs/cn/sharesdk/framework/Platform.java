/*
 * Stand-in for ShareSDK (cn.sharesdk): a third-party platform. Sign-in is not rebuilt: authorize()
 * always refuses through the listener's onError, so the platform never holds an account.
 */
package cn.sharesdk.framework;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;

    private String mName;
    private PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mSSODisabled;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disabled) {
        mSSODisabled = disabled;
    }

    public void removeAccount() {
        mDb = new PlatformDb();
    }

    public void removeAccount(boolean removeCookie) {
        removeAccount();
    }

    public void authorize() {
        if (mListener != null) {
            mListener.onError(this, ACTION_AUTHORIZING,
                    new UnsupportedOperationException(mName + " sign-in is not available"));
        }
    }
}
