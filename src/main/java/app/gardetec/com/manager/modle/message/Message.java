/*
 * Serializable message with id, subject, content, a long date, reply text and Sender details.
 */
package app.gardetec.com.manager.modle.message;

import java.io.Serializable;

public class Message implements Serializable {
    public int id;
    public String subject;
    public String content;
    public long date;
    public String reply_content;
    public Sender sender;
}
