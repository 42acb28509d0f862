/*
 * Serializable holder for a current_vote string, integer counts for five vote kinds, and a total.
 */
package app.gardetec.com.manager.modle.index;

import java.io.Serializable;

public class Feel implements Serializable {
    public String current_vote;
    public int like;
    public int ha;
    public int bud;
    public int cao;
    public int buy;
    public int total;
}
