/*
 * Page of results, like ListInfo but with an extra is_push integer.
 */
package com.selnolix.safe.kangjia.bean;

import java.util.List;

public class ShareListInfo<T> {
    public int size;
    public List<T> list;
    public int offset;
    public int is_push;

}
