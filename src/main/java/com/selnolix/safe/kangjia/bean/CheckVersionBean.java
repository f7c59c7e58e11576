package com.selnolix.safe.kangjia.bean;

/**
 * data of version/check: the newest version and how to get it. upgrade_type 2 means the update
 * is forced.
 */
public class CheckVersionBean {

    private String version_num;
    private String content;
    private String url;
    private int upgrade_type;

    public String getVersion_num() {
        return version_num;
    }

    public void setVersion_num(String version_num) {
        this.version_num = version_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUpgrade_type() {
        return upgrade_type;
    }

    public void setUpgrade_type(int upgrade_type) {
        this.upgrade_type = upgrade_type;
    }
}
