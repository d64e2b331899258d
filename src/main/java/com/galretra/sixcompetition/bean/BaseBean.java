/*
 * Gson fills the private fields by reflection, so only getters exist; CustomResponseConverter
 * removes data whenever code is not 1, so check code before data.
 */
package com.galretra.sixcompetition.bean;

/**
 * Envelope of every API response: code (1 = success), msg and the typed data.
 */
public class BaseBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
