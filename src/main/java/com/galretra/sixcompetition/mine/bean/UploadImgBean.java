/*
 * Holds an uploaded image's url and filename; only url has a getter.
 */
package com.galretra.sixcompetition.mine.bean;

public class UploadImgBean {

    private String url;
    private String filename;


    public String getUrl() {
        return url;
    }


}
