package app.gardetec.com.manager.modle.index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post, as get_posts.json lists it and get_post.json returns it. Passed to the detail screen
 * as a Serializable extra and stored as JSON by FollowHelp, so every field must be serializable.
 */
public class Post implements Serializable {
    public int id;
    public String title;
    /**
     * The body as HTML, shown through assets/index.html.
     */
    public String content;
    /**
     * Unix time in seconds.
     */
    public long time;
    public String author;
    public String avatar;
    public String thumb;
    /**
     * A String, so it can go straight into a TextView. Gson also accepts a JSON number for it.
     */
    public String views;
    /**
     * Starts empty when cats is absent.
     */
    public ArrayList<Cat> cats = new ArrayList<Cat>();
    public Feel feel;
    public int comment_count;
    /**
     * 1 when the current user follows the post.
     */
    public int is_fav;

    public String getAvatar() {
        return avatar;
    }

    public String getViews() {
        return views;
    }

    public List<Cat> getCats() {
        return cats;
    }
}
