package com.selnolix.safe.kangjia.bean;

/**
 * Whole reply of device/share_list (not wrapped in DataInfo). Nothing in the app reads it yet, so
 * it has no fields; add them (named as the JSON keys) when a caller needs them.
 */
public class ShareMachineListBean {
}
