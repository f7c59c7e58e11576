/*
 * Task whose a() calls static helpers of h with the inherited field d: code 2 with f.y, codes 1
 * and 20 with converted f.q_2 and f.r, then f() on the stored runner.
 */
package com.igexin.push.core.c;

class aa extends com.igexin.push.b.d {

    final h a;

    aa(h pushTaskRunner) {
        this.a = pushTaskRunner;
    }

    @Override
    public void a() {
        h runner = h.a();
        h.access$4700(runner, this.d, 2, com.igexin.push.core.f.y);
        h.access$4800(runner, this.d, 1, h.access$4900(this.a, String.valueOf(com.igexin.push.core.f.q_2)));
        h.access$4800(runner, this.d, 20, h.access$4900(this.a, com.igexin.push.core.f.r));
        this.a.f();
    }
}
