/*
 * Gson model of a recharge order. Each field takes the JSON key in its SerializedName: the item,
 * the amount, the channel's id, type and name, and the payment link.
 */
package com.galretra.sixcompetition.mine.bean;

import com.google.gson.annotations.SerializedName;

public class RechargeBean {
    /**
     * 商品名称
     */
    @SerializedName("sku")
    public String sku;
    /**
     * 价格
     */
    @SerializedName("money")
    public String money;
    /*支付渠道id*/
    @SerializedName("recharge_channel_id")
    public int rechargeChannelId;
    /*支付渠道类型*/
    @SerializedName("recharge_channel_type")
    public int rechargeChannelType;
    /*支付渠道名字*/
    @SerializedName("recharge_channel_name")
    public String rechargeChannelName;
    /*支付链接*/
    @SerializedName("target_url")
    public String targetUrl;

}
