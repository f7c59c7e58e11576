package com.selnolix.safe.kangjia.bean;

import java.util.List;

/**
 * An item of feedback/list: what the user wrote, when, and the urls of the attached pictures.
 */
public class FeedbackListBean {

    private String content;
    private String created_at;
    private List<String> pic;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public List<String> getPic() {
        return pic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }
}
