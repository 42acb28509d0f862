/*
 * Holds named groups of featured tags, each group holding its own list of Tag.
 */
package app.gardetec.com.manager.modle.index;

import java.util.List;

public class Discover {
    public List<FeaturedTag> featured_tags;

    public class FeaturedTag {
        public String name;
        public List<Tag> tags;
    }
}
