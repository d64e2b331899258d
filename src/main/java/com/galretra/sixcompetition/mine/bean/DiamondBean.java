/*
 * The outer class holds no fields and acts as a namespace for JewelListBean, the read-only Gson
 * model of one history row.
 */
package com.galretra.sixcompetition.mine.bean;

/**
 * Diamond and prop history; the log endpoints return lists of JewelListBean.
 */
public class DiamondBean {

    /**
     * One history entry. create_time is in unix seconds; diamond or prop holds the signed amount
     * (the other one is null).
     */
    public static class JewelListBean {
        /**
         * Seconds as text, e.g. "60" must be parsed and multiplied by 1000 for milliseconds.
         */
        private String create_time;
        private String description;
        /**
         * Amounts keep their sign as text, e.g. "-10"; check which of diamond and prop is non-null
         * to know the kind of entry.
         */
        private String diamond;
        private String prop;

        public String getCreate_time() {
            return create_time;
        }

        public String getDescription() {
            return description;
        }

        public String getDiamond() {
            return diamond;
        }

        public String getProp() {
            return prop;
        }
    }
}
