package com.galretra.sixcompetition;

/**
 * Server addresses, each overridable with a system property.
 */
public final class BuildConfig {
    /** The app's API server (ApiService) */
    public static final String API_URL = System.getProperty("sixcompetition.api.url", "http://api.example/api/");
    /** The version service (CommonServiceApi) */
    public static final String SERVICE_URL = System.getProperty("sixcompetition.service.url", "https://service.example/");
    /** WeChat's OAuth API */
    public static final String WX_API_URL = System.getProperty("sixcompetition.wx.url", "https://api.weixin.qq.com/");
}
