package app.gardetec.com.manager.modle.index;

/**
 * One drawer row and pager page. The blank item MainActivity inserts keeps the defaults: an empty
 * title and a colour that Color.parseColor accepts.
 */
public class Menu {
    private String title = "";
    private String color = "#333333";

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
