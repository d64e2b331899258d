/*
 * Immutable one-string value object with no logic; it only carries the value from poster to
 * subscriber.
 */
package com.galretra.sixcompetition.bean;

/**
 * EventBus event from WXEntryActivity to BindAccountActivity; msg is the WeChat auth code.
 */
public class BindAccountEvent {
    private String msg;

    public BindAccountEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
