package com.igexin.push.core.c;

class r extends com.igexin.push.b.d {

    final h b;
    final String a;

    r(h pushTaskRunner, String value) {
        this.b = pushTaskRunner;
        this.a = value;
    }

    @Override
    public void a() {
        h runner = h.a();
        h.access$4800(runner, this.d, 30, h.access$4900(this.b, this.a));
    }
}
