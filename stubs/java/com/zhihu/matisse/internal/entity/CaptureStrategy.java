// Stand-in for Matisse (zhihu, not served by the registries): where a camera capture is written,
// through the FileProvider of the given authority.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
