package com.selnolix.safe.kangjia.device.cateye.bean;

/**
 * A snapshot or clip saved on the phone: its day folder (yyyy-MM-dd), its path and the choose mark.
 */
public class DoorbellImgRecord {
    private String date;
    private String filePath;
    private boolean select;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
