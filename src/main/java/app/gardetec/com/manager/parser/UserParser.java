/*
 * Gson deserializer for User: it parses the element into a User, and when errcode is 0 it stores
 * the raw JSON through UserAuthController, so the next getUserInfo call parses it again.
 */
package app.gardetec.com.manager.parser;

import app.gardetec.com.manager.auth.UserAuthController;
import app.gardetec.com.manager.modle.user.User;

import beauty.fenxingqiu.util.GsonUtil;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UserParser implements JsonDeserializer<User> {
    @Override public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // GsonUtil returns a plain Gson without this adapter, so this call does not recurse back
        // into deserialize.
        User user = GsonUtil.getGson().fromJson(json, User.class);
        if (user.errcode == 0) {
            UserAuthController.newInstance().setUserInfo(json.toString());
        }
        return user;
    }
}
