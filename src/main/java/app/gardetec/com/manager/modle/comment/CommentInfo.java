/*
 * Field holder for a shop assessment, an integer score, a creation Date and an attached User.
 */
package app.gardetec.com.manager.modle.comment;

import app.gardetec.com.manager.modle.user.User;

import java.util.Date;

public class CommentInfo {

    public String shop_assess;
    public int shop_score;
    public Date created_at;
    public User user;
}
