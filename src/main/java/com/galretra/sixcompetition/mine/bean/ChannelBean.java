/*
 * Gson model for one payment channel. Each field is filled from the JSON key in its
 * SerializedName, so "name" goes into channelName.
 */
package com.galretra.sixcompetition.mine.bean;

import com.google.gson.annotations.SerializedName;

public class ChannelBean {
    @SerializedName("id")
    public int id;
    /**
     * 渠道名
     */
    @SerializedName("name")
    public String channelName;
    /**
     * 类型
     */
    @SerializedName("type")
    public int type;
    /**
     * 图片路径
     */
    @SerializedName("image")
    public String image;
    /**
     * 支付渠道描述
     */
    @SerializedName("descript")
    public String descript;
}
