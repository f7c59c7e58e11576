// Stand-in for NetEase NIM (not served in the form used): a transfer that can be stopped.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    boolean abort();
}
