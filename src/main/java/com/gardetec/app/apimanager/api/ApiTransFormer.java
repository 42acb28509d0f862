package com.gardetec.app.apimanager.api;

import beauty.fenxingqiu.util.GsonUtil;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

/**
 * Parses the answer's JSON, decoded in the request's encoding, into the requested type with a
 * plain Gson. An answer that is not JSON of that shape gives null.
 */
public class ApiTransFormer implements Transformer {

    @Override
    public <T> T transform(String url, Class<T> type, String encoding,
            byte[] data, AjaxStatus status) {
        T result = null;
        try {
            result = GsonUtil.getGson().fromJson(new String(data, Charset.forName(encoding)), type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

}
