/*
 * Serializable sender details; because of this, a Message holding a Sender can still be
 * serialized.
 */
package app.gardetec.com.manager.modle.message;

import java.io.Serializable;

public class Sender implements Serializable {
    public int id;
    public String login;
    public String display_name;
    public String email;
    public String avatar;
}
