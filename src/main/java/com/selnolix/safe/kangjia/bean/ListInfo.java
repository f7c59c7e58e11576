/*
 * Page of results: element list plus size and offset integers.
 */
package com.selnolix.safe.kangjia.bean;

import java.util.List;

public class ListInfo<T> {

    public int size;
    public List<T> list;
    public int offset;
}
