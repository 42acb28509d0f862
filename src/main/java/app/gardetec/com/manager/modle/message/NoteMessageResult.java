/*
 * Holds errcode, errmsg, a boolean hasmore flag and a list of NoteMessage.
 */
package app.gardetec.com.manager.modle.message;

import java.util.List;

public class NoteMessageResult {
    public int errcode;
    public String errmsg;
    public boolean hasmore;
    public List<NoteMessage> data;
}
