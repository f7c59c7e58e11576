// Stand-in for the GeTui push SDK internals (not served by the registries): the base of the SDK's
// store tasks (core.c.q, r, s, u, z, aa, ac). A task writes through core.c.h into the database d.
package com.igexin.push.b;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {
    /** The database the task writes to, set by whoever runs it. */
    public SQLiteDatabase d;

    /** Runs the task. */
    public abstract void a();
}
