/*
 * Holds the server addresses of the three about-page documents, each picked by its type query
 * value.
 */
package com.selnolix.safe.kangjia.user.util;

/**
 * Description: type(user_protocol 用户协议；app_info 软件说明；address 中心地址)
 */
public class AboutInfoType {

    /**
     * These fields are static but not final, so any code can reassign an address at runtime.
     */
    public  static String TYPE_PROTROCOL = "http://api.app-service.example/about/info?type=user_protocol";
    public  static String TYPE_APPINFO = "http://api.app-service.example/about/info?type=app_info";
    public  static String TYPE_ADDRESS = "http://api.app-service.example/about/info?type=address";
}
