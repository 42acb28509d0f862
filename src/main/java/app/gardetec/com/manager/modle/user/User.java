/*
 * Response wrapper: an errcode and errmsg plus a nested Info with account fields and Binded data.
 * UserAuthController stores it as JSON, and UserParser stores its raw JSON when errcode is 0.
 */
package app.gardetec.com.manager.modle.user;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * errcode : 0
     * data : {"id":"","login":"","email":"","display_name":"","avatar":"","binded":{...}}
     */
    public int errcode;
    public String errmsg;
    public Info data;

    /**
     * Info is a non-static inner class, so building one directly needs an enclosing User.
     */
    public class Info {
        /**
         * id, login, email, display_name, avatar, binded
         */
        public String id;
        public String login;
        public String email;
        public String display_name;
        public String avatar;
        public Binded binded;
    }
}
