/*
 * Serializable set of binding fields; all five are Strings, including qq, wechat and sina, whose
 * sample values are 0.
 */
package app.gardetec.com.manager.modle.user;

import java.io.Serializable;

public class Binded implements Serializable {

    /**
     * email :
     * phone :
     * qq : 0
     * wechat : 0
     * sina : 0
     */
    public String email;
    public String phone;
    public String qq;
    public String wechat;
    public String sina;

}
