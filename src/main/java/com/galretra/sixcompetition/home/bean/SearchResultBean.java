package com.galretra.sixcompetition.home.bean;

/**
 * One post found by portal/search, shown like a home news row.
 */
public class SearchResultBean {
    private int id;
    private String post_title;
    private int post_hits;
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
