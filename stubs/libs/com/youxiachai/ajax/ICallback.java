/*
 * Stand-in for youxiachai's AQuery helper (com.youxiachai.ajax): the caller's side of a request.
 * onSuccess gets every answered request, whatever its HTTP code; onError gets the requests that
 * brought no usable answer (network failure, or a body the transformer could not read).
 */
package com.youxiachai.ajax;

import com.androidquery.callback.AjaxStatus;

public interface ICallback<T> {

    /**
     * @param data   the answer as the requested type, or null when the server answered an error
     * @param type   not reported by this stand-in (always null)
     * @param status AQuery's status: HTTP code, cookies, error body
     */
    void onSuccess(T data, Enum<?> type, AjaxStatus status);

    void onError(int code, String message);
}
