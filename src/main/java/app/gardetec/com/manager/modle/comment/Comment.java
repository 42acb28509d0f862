/*
 * Public field holder pairing an order code with a shop assessment text and an integer score.
 */
package app.gardetec.com.manager.modle.comment;

public class Comment {

    public String order_code;
    public String shop_assess;
    public int shop_score;
}
