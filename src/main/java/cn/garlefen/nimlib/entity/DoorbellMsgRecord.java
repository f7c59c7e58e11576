package cn.garlefen.nimlib.entity;

/**
 * A message the doorbell left in the cloud (a ring, an alarm), with its snapshot. select is the
 * screen's choice mark and is not sent.
 */
public class DoorbellMsgRecord {
    private long id;
    private String date;
    private String time;
    private String title;
    private String content;
    private String imageUrl;
    private transient boolean select;

    public long getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
