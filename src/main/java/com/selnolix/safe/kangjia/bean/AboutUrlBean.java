/*
 * Holds the about/urls data as plain fields set and read through getters and setters, with one
 * nested object per page. Four of the pages share UrlBean, which has only a url, while share_url
 * uses ShareUrlBean for its card text and picture.
 */
package com.selnolix.safe.kangjia.bean;

/**
 * data of about/urls: the web pages the app shows (share, app info, address, privacy, user
 * protocol). Each entry is an object holding at least a url.
 */
public class AboutUrlBean {

    /**
     * Typed apart from the other four entries; reading it as a UrlBean would lose title, content
     * and pic.
     */
    private ShareUrlBean share_url;
    private UrlBean app_info;
    private UrlBean address;
    private UrlBean app_privacy;
    private UrlBean user_protocol;

    /**
     * No entry is given a default here, so an entry that is never set stays null and callers must
     * check it before calling getUrl().
     */
    public ShareUrlBean getShare_url() {
        return share_url;
    }

    public void setShare_url(ShareUrlBean share_url) {
        this.share_url = share_url;
    }

    public UrlBean getApp_info() {
        return app_info;
    }

    public void setApp_info(UrlBean app_info) {
        this.app_info = app_info;
    }

    public UrlBean getAddress() {
        return address;
    }

    public void setAddress(UrlBean address) {
        this.address = address;
    }

    public UrlBean getApp_privacy() {
        return app_privacy;
    }

    public void setApp_privacy(UrlBean app_privacy) {
        this.app_privacy = app_privacy;
    }

    public UrlBean getUser_protocol() {
        return user_protocol;
    }

    public void setUser_protocol(UrlBean user_protocol) {
        this.user_protocol = user_protocol;
    }

    /**
     * One class serves app_info, address, app_privacy and user_protocol, so a change to it changes
     * all four.
     */
    public static class UrlBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The share entry carries the text and picture of the share card besides the url.
     */
    public static class ShareUrlBean {
        private String url;
        private String title;
        private String content;
        private String pic;

        /**
         * Has the same url field as UrlBean, but the two classes are unrelated types.
         */
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
