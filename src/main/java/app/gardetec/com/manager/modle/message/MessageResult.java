/*
 * Serializable wrapper holding an int errcode, a total count and a list of Message.
 */
package app.gardetec.com.manager.modle.message;

import java.io.Serializable;
import java.util.List;

public class MessageResult implements Serializable {
    public int errcode;
    public int total;
    public List<Message> data;
}
