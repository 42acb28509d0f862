/*
 * Pairs an integer count with a list of index Comment entries.
 */
package app.gardetec.com.manager.modle.index;

import java.util.List;

public class PostComments {
    public int count;
    public List<Comment> comments;
}
