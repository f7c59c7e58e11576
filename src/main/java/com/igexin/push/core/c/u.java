/*
 * Task that, when a() runs, hands the stored string, converted by h's helper, to h under code 22.
 */
package com.igexin.push.core.c;

class u extends com.igexin.push.b.d {

    final h b;
    final String a;

    u(h pushTaskRunner, String value) {
        this.b = pushTaskRunner;
        this.a = value;
    }

    @Override
    public void a() {
        h runner = h.a();
        h.access$4800(runner, this.d, 22, h.access$4900(this.b, this.a));
    }
}
