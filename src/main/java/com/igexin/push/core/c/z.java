/*
 * Task that passes the stored type string through h's converter and sends it under code 50 when
 * the flag is true, 49 when false.
 */
package com.igexin.push.core.c;

class z extends com.igexin.push.b.d {

    final h c;
    final boolean a;
    final String b;

    z(h pushTaskRunner, boolean enable, String type) {
        this.c = pushTaskRunner;
        this.a = enable;
        this.b = type;
    }

    @Override
    public void a() {
        h runner = h.a();
        h.access$4800(runner, this.d, this.a ? 50 : 49, h.access$4900(this.c, this.b));
    }
}
