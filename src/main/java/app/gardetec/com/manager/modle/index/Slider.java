/*
 * Slide entry with an embedded Post, title, thumb, label, link and ad id.
 */
package app.gardetec.com.manager.modle.index;

public class Slider {
    public Post post;
    public String title;
    public String thumb;
    public String label;
    public String link;
    public int ads_id;
}
