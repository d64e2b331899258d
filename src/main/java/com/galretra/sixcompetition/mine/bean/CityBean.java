/*
 * Two-string Gson model; area_id is text, so compare it with an int id only after converting one
 * of them.
 */
package com.galretra.sixcompetition.mine.bean;

/**
 * One province, city or county of the address pickers (user/address/province|city|county).
 */
public class CityBean {
    private String area_id;
    private String area_name;

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }
}
