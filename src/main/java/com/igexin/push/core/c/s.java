/*
 * Task that, when a() runs, hands the stored string, converted by h's helper, to h under code 23.
 */
package com.igexin.push.core.c;

class s extends com.igexin.push.b.d {

    final h b;
    final String a;

    s(h pushTaskRunner, String value) {
        this.b = pushTaskRunner;
        this.a = value;
    }

    @Override
    public void a() {
        h runner = h.a();
        h.access$4800(runner, this.d, 23, h.access$4900(this.b, this.a));
    }
}
