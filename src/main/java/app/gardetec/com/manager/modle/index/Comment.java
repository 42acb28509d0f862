/*
 * Post comment fields: ids, text, an int approval flag, a long date, a parent id and user details.
 */
package app.gardetec.com.manager.modle.index;

public class Comment {
    public int comment_id;
    public int post_id;
    public String content;
    public int approved;
    public long date;
    public CommentUser user;
    public int parent;

    /**
     * A non-static inner class, so building one directly needs an enclosing Comment.
     */
    public class CommentUser {
        public String id;
        public String login;
        public String email;
        public String display_name;
        public String avatar;
    }
}
