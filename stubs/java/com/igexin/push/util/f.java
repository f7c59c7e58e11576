// Stand-in for the GeTui push SDK internals (not served by the registries): statistics helper.
package com.igexin.push.util;

import com.igexin.push.core.e_2;

public class f {
    /** Counts a login in today's "bi" row (nothing before the store is open). */
    public static void a() {
        e_2.Store store = e_2.a().k();
        if (store != null) store.count("login_count");
    }
}
