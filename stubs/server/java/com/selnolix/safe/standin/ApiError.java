// Stand-in for the app's back-end server: an error reply. A handler throws it to answer
// {"code": code, "message": message, "data": null} (HTTP 200, as the real server does).
package com.selnolix.safe.standin;

public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The app's "login expired" answer (code -100), for a missing or unknown access token. */
    public static ApiError loginExpired() {
        return new ApiError(-100, "登录失效，请重新登录");
    }
}
