/*
 * Serializable field holder for an ad's thumbnail, link and title strings.
 */
package app.gardetec.com.manager.modle.index;

import java.io.Serializable;

public class Ad implements Serializable {
    public String thumb;
    public String link;
    public String title;
}
