/*
 * Serializable note with a string id, content, an int is_read flag and a long time.
 */
package app.gardetec.com.manager.modle.message;

import java.io.Serializable;

public class NoteMessage implements Serializable {
    public String id;
    public String content;
    public int is_read;
    public long time;
}
