/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package com.selnolix.safe.kangjia.http.exception;

public class ApiException extends Exception{
    public ApiException(String msg) {
        super(msg);
    }
}
