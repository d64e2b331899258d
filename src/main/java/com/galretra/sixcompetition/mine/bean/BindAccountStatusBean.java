/*
 * Nested read-only Gson model; wxstatus reads 0, meaning not bound, when its key is missing from
 * the reply.
 */
package com.galretra.sixcompetition.mine.bean;

/**
 * Account binding state (user/bingUserInfo); userInfo.wxstatus is 1 when WeChat is bound.
 */
public class BindAccountStatusBean {
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public static class UserInfoBean {
        private int wxstatus;

        public int getWxstatus() {
            return wxstatus;
        }
    }
}
