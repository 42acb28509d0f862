/*
 * Serializable holder for a tag's thumbnail, integer id and name.
 */
package app.gardetec.com.manager.modle.index;

import java.io.Serializable;

public class Tag implements Serializable {
    public String thumb;
    public int id;
    public String name;
}
