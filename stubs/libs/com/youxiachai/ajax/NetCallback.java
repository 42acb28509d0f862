/*
 * Stand-in for youxiachai's AQuery helper (com.youxiachai.ajax): an AQuery AjaxCallback for the
 * option's url and the requested type, which hands AQuery's answer to an ICallback. Parameters
 * (param) make it a form POST, expire lets AQuery serve a cached GET answer; both are AQuery's own.
 */
package com.youxiachai.ajax;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class NetCallback<T> extends AjaxCallback<T> {

    private ICallback<T> callback;

    public NetCallback(Class<T> clazz, NetOption option, ICallback<T> callback) {
        this.callback = callback;
        type(clazz);
        url(option.url);
    }

    @Override
    public void callback(String url, T object, AjaxStatus status) {
        // A positive code is an HTTP answer (200 or an error code); AQuery's own failures
        // (network, auth, transform) are negative.
        if (status.getCode() > 0) {
            callback.onSuccess(object, null, status);
        } else {
            callback.onError(status.getCode(), status.getMessage());
        }
    }
}
