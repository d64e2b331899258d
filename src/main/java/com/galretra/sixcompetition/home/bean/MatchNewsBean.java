/*
 * Gson model of one news page: list holds ListBean posts, each with a nested MoreBean.
 * SearchResultBean extends ListBean, so any change to ListBean's fields also changes how search
 * results parse and display.
 */
package com.galretra.sixcompetition.home.bean;

import java.util.ArrayList;

/**
 * One page of news posts of a category (portal/lists/getCategoryPostLists).
 */
public class MatchNewsBean {
    /**
     * Null when the reply has no list key; Gson leaves it unset rather than creating an empty
     * list.
     */
    private ArrayList<ListBean> list;

    public ArrayList<ListBean> getList() {
        return list;
    }

    /**
     * One news post. create_time is in unix seconds; post_hits is bumped locally after a read.
     */
    public static class ListBean {
        private int id;
        private String post_title;
        private int post_hits;
        /**
         * Seconds, not milliseconds, so multiply by 1000 before building a java Date from it.
         */
        private long create_time;
        private String url;
        private MoreBean more;

        public int getId() {
            return id;
        }

        public String getPost_title() {
            return post_title;
        }

        public int getPost_hits() {
            return post_hits;
        }

        /**
         * The only setter; SearchActivity uses it to add one hit after a detail page returns,
         * without refetching.
         */
        public void setPost_hits(int post_hits) {
            this.post_hits = post_hits;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getUrl() {
            return url;
        }

        public MoreBean getMore() {
            return more;
        }
    }

    /**
     * Extra post data; thumbnail may be null.
     */
    public static class MoreBean {
        private String thumbnail;

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
