/*
 * Serializable pair of an integer id and a name; RelatePost keeps a list of these.
 */
package app.gardetec.com.manager.modle.index;

import java.io.Serializable;

public class Cat implements Serializable {
    public int id;
    public String name;
}
