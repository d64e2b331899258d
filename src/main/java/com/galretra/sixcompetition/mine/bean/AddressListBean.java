/*
 * Read-only Gson model; fields map by JSON key name and the int fields stay 0 when their key is
 * missing.
 */
package com.galretra.sixcompetition.mine.bean;

import java.io.Serializable;

/**
 * One delivery address (user/address). province, city and county are area ids with their names
 * beside them; is_default is 1 for the default address. Serializable because AddAddressActivity
 * receives it in an Intent.
 */
public class AddressListBean implements Serializable {
    /**
     * 0 when the key is absent, as Gson leaves int fields at their default.
     */
    private int id;
    private String user_name;
    private String user_phone;
    private String user_qq;
    /**
     * These ints hold area ids while CityBean.area_id is a String, so matching one against the
     * other needs a conversion, e.g. 42 and "42".
     */
    private int province;
    private int city;
    private int county;
    private String province_name;
    private String city_name;
    private String county_name;
    private String address;
    /**
     * Only 1 marks the default address; a missing key gives 0, the non-default case.
     */
    private int is_default;

    public int getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_qq() {
        return user_qq;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }

    public int getCounty() {
        return county;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCounty_name() {
        return county_name;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_default() {
        return is_default;
    }
}
