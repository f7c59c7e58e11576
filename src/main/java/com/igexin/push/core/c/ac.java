/*
 * Task whose a() sends code 1 with f.q_2's text bytes (platform default charset) passed through
 * EncryptUtils, code 20 with converted f.r, then calls com.igexin.push.util.f.a().
 */
package com.igexin.push.core.c;

import com.igexin.push.util.EncryptUtils;

class ac extends com.igexin.push.b.d {

    final h a;

    ac(h pushTaskRunner) {
        this.a = pushTaskRunner;
    }

    @Override
    public void a() {
        h runner = h.a();
        h.access$4800(runner, this.d, 1, EncryptUtils.getBytesEncrypted(String.valueOf(com.igexin.push.core.f.q_2).getBytes()));
        h.access$4800(runner, this.d, 20, h.access$4900(this.a, com.igexin.push.core.f.r));
        com.igexin.push.util.f.a();
    }
}
