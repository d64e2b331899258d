/*
 * One Gson model serves two WeChat replies, so the fields a given reply does not contain stay
 * null. The token reply fills only access_token and openid, and the profile reply fills the rest.
 * It passes between activities by Java serialization.
 */
package com.galretra.sixcompetition.login.bean;

import java.io.Serializable;

/**
 * WeChat OAuth replies: sns/oauth2/access_token fills access_token and openid, sns/userinfo the
 * profile. Serializable because BindPhoneActivity receives it in an Intent.
 */
public class WeiXinBean implements Serializable {
    private String access_token;
    private String openid;
    private String unionid;
    private String nickname;
    private String sex;
    private String headimgurl;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
