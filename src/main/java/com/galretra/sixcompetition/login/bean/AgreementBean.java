/*
 * One HTML string filled by Gson; it stays null when the reply lacks post_content.
 */
package com.galretra.sixcompetition.login.bean;

/**
 * An HTML page from the server (registAgreement, help); post_content is loaded into a WebView.
 */
public class AgreementBean {
    private String post_content;

    public String getPost_content() {
        return post_content;
    }
}
