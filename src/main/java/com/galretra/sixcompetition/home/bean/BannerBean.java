/*
 * Gson model of a slide group: a list of ItemsBean, each a read-only record with an id, a title,
 * an image URL and a link.
 */
package com.galretra.sixcompetition.home.bean;

import java.util.ArrayList;

/**
 * One slide group of home/slides; HomeFragment shows the items of the first group.
 */
public class BannerBean {
    /**
     * Stays null when the reply has no items key, because Gson leaves absent fields unset.
     */
    private ArrayList<ItemsBean> items;

    public ArrayList<ItemsBean> getItems() {
        return items;
    }

    /**
     * One slide: image and title for the banner, id and link for the detail page.
     */
    public static class ItemsBean {
        private int id;
        private String title;
        private String image;
        private String link;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
