/*
 * Serializable post summary with a long time; cats starts as an empty list, not null.
 */
package app.gardetec.com.manager.modle.index;

import java.io.Serializable;
import java.util.ArrayList;

public class RelatePost implements Serializable {
    public int id;
    public String title;
    public String excerpt;
    public String thumb;
    public long time;
    public ArrayList<Cat> cats = new ArrayList<Cat>();
}
