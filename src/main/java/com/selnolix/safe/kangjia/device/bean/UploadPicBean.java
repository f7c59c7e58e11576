package com.selnolix.safe.kangjia.device.bean;

/**
 * data of index.php/index/upload: the url of the stored picture.
 */
public class UploadPicBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
