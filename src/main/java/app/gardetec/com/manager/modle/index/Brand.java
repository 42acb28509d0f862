/*
 * Serializable holder for a brand's name and integer id, with count kept as a String.
 */
package app.gardetec.com.manager.modle.index;

import java.io.Serializable;

public class Brand implements Serializable {
    public String name;
    public int id;
    public String count;
}
