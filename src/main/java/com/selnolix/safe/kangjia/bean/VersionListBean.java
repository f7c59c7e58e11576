/*
 * Holds one release's values as plain text with getters and setters; the field names, such as
 * created_at, match the JSON keys they are read from.
 */
package com.selnolix.safe.kangjia.bean;

/**
 * An item of version/list: one release with its number, notes and date.
 */
public class VersionListBean {

    /**
     * Kept as text and never parsed here, so a value like 1.2.3 fits as given.
     */
    private String number;
    private String content;
    private String created_at;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returned exactly as received; no date parsing happens here.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
