/*
 * Groups static nested holders for list-style responses: paged post feeds with slider entries,
 * follow results, ad and menu lists, a view count and paged search results.
 */
package app.gardetec.com.manager.modle.index;

import java.util.ArrayList;
import java.util.List;

public class Index {


    /**
     * has_more is an int rather than a boolean; first_time and last_time are longs.
     */
    public static class Result {
        public int has_more;
        public long last_time;
        public long first_time;
        public ArrayList<Slider> slider;
        public ArrayList<Post> posts;
    }

    public static class FeelSortResult {
        public int has_more;
        public int max_num_pages;
        public ArrayList<Slider> slider;
        public ArrayList<Post> posts;
    }

    public static class FollowList {
        public int total;
        public int max_pages;
        public int has_more;
        public ArrayList<Post> posts;
    }

    public static class FollowInfo {
        /**
         * Starts at -1, so it stays -1 when a parsed response carries no action value.
         */
        public int action = -1;
        public int errcode;
        public String errmsg;
    }

    public static class AdList {
        public ArrayList<Ad> data;
    }

    public static class MenuList {
        /**
         * Starts as an empty list instead of null.
         */
        public List<Menu> data = new ArrayList<>();
    }

    public static class Views {
        public int views;
    }

    public static class SearchList {
        public int current_page;
        public int has_more;
        public int max_num_pages;
        public int total_pages;
        public ArrayList<Post> posts;
    }
}
