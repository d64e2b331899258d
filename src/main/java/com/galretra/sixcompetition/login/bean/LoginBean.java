/*
 * Gson model of the login reply: token and the nested UserBean are read-only and filled by key
 * name.
 */
package com.galretra.sixcompetition.login.bean;

/**
 * Login reply: the XX-Token and the user. UserBean alone is also the reply of user/userInfo.
 */
public class LoginBean {
    /**
     * Null when the reply has no token key, since Gson leaves absent fields unset.
     */
    private String token;
    private UserBean user;

    public String getToken() {
        return token;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * The user's profile and balances. diamond and coupon are strings shown as they are; prop is
     * a count.
     */
    public static class UserBean {
        private String mobile;
        private String user_nickname;
        private String avatar;
        /**
         * Text amounts suit CountPriceUtils, which does exact BigDecimal arithmetic on strings.
         */
        private String diamond;
        private String coupon;
        /**
         * A primitive, so a missing prop key reads as 0.
         */
        private int prop;

        public String getMobile() {
            return mobile;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDiamond() {
            return diamond;
        }

        public String getCoupon() {
            return coupon;
        }

        public int getProp() {
            return prop;
        }
    }
}
