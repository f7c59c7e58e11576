package com.selnolix.safe.kangjia.bean;

/**
 * An item of problem/list (FAQ): a question and its answer.
 */
public class ProblemListBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
