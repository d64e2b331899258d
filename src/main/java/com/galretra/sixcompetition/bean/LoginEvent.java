/*
 * One-string value object; the constructor is the only way to set msg, so an event never changes
 * after posting.
 */
package com.galretra.sixcompetition.bean;

/**
 * EventBus event from WXEntryActivity to LoginActivity; msg is the WeChat auth code.
 */
public class LoginEvent {
    private String msg;

    public LoginEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
