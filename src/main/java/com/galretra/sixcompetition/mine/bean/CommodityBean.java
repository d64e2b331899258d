/*
 * Gson model of a prop for sale with public fields; SerializedName pins each JSON key, so the Java
 * names can change freely. price is text suited to CountPriceUtils, while diamond is an int that
 * reads 0 when missing.
 */
package com.galretra.sixcompetition.mine.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one prop on sale (prop/list): its price and the diamonds it gives.
 */
public class CommodityBean {
    @SerializedName("id")
    public int id;
    /**
     * 道具名
     */
    @SerializedName("name")
    public String name;
    /**
     * 图片路径
     */
    @SerializedName("image")
    public String image;
    /**
     * 赠送钻石数
     */
    @SerializedName("diamond")
    public int diamond;
    /**
     * 价格
     */
    @SerializedName("price")
    public String price;
}
