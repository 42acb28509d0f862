package com.gardetec.app.apimanager.api;

import android.annotation.TargetApi;
import android.os.Build;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Menu;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a bare top-level JSON array into an Index.MenuList. It ignores the requested type and
 * returns a MenuList (null for an answer that is no JSON array), so it only suits MenuList
 * requests such as getMenu.
 */
public class ApiTransJsonArrayFormer implements Transformer {

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public <T> T transform(String url, Class<T> type, String encoding,
            byte[] data, AjaxStatus status) {
        Index.MenuList result = new Index.MenuList();
        List<Menu> menuList = new ArrayList<Menu>();
        Menu menu;
        JSONArray array;
        JSONObject jsonObject;
        Gson gson;
        try {
            array = new JSONArray(new String(data));
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                gson = new Gson();
                menu = gson.fromJson(jsonObject.toString(), Menu.class);
                menuList.add(menu);
            }
            // data is set only when parsing succeeds. On a JSONException null is returned, which
            // AQuery reports as a transform error.
            result.data = menuList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }


        return (T) result;
    }

}
