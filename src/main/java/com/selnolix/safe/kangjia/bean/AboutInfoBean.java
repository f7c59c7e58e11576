/*
 * Class with no fields or methods, so instances carry no data.
 */
package com.selnolix.safe.kangjia.bean;

public class AboutInfoBean {

}
