package com.selnolix.safe.kangjia.bean;

import java.util.List;

/**
 * A page that device/history answers, holding the items of type T. Unlike ListInfo the caller asks
 * for it by offset alone and reads only the list.
 */
public class DataOffset<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
