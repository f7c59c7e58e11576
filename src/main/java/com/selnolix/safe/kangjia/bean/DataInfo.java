/*
 * Generic response wrapper holding a numeric code, a payload of type T and a message.
 */
package com.selnolix.safe.kangjia.bean;

public class DataInfo<T> {

    int code;
    T data;
    String message;

    /**
     * Only code 0 counts as success; any other value is failure.
     */
    public boolean success() {
        return code == 0;
    }

    public String msg() {
        return message;
    }

    public int code() {
        return this.code;
    }

    public T data() {
        return this.data;
    }
}
