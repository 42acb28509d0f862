/*
 * Holds errcode and errmsg, both as strings, unlike the int errcode results.
 */
package app.gardetec.com.manager.modle.index;

public class Verify {
    public String errcode;
    public String errmsg;
}
