/*
 * Holds bucket, token and domain strings exactly as they were received.
 */
package app.gardetec.com.manager.modle.index;

public class QiNiu {

    public String bucket;
    public String token;
    public String domain;
}
