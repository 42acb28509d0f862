/*
 * Serializable holder for a product's title and link strings.
 */
package app.gardetec.com.manager.modle.index;

import java.io.Serializable;

public class Product implements Serializable {
    public String title;
    public String link;
}
