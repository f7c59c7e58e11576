package cn.garlefen.nimlib.entity;

import java.util.List;

/**
 * One page of a doorbell's cloud messages, grouped by date, and the number of pages.
 */
public class DoorbellRecords {
    private int totalPage;
    private List<List<DoorbellMsgRecord>> records;

    public int getTotalPage() {
        return totalPage;
    }

    public List<List<DoorbellMsgRecord>> getRecords() {
        return records;
    }
}
