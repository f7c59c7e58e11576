// Stand-in for the GeTui push SDK internals (not served by the registries): the runner of the
// store tasks (q, r, s, u, z, aa, ac), which write values by tag into the "runtime" table of the
// database they are given. The SDK's compiled code reaches these helpers under the names
// access$4700/4800/4900, and the tasks call them so.
package com.igexin.push.core.c;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.util.EncryptUtils;

public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    /** Writes a number under tag. */
    public static void access$4700(h runner, SQLiteDatabase db, int tag, long value) {
        ContentValues cv = new ContentValues();
        cv.put("id", tag);
        cv.put("value", value);
        db.replace("runtime", null, cv);
    }

    /** Writes bytes under tag. */
    public static void access$4800(h runner, SQLiteDatabase db, int tag, byte[] value) {
        ContentValues cv = new ContentValues();
        cv.put("id", tag);
        cv.put("value", value);
        db.replace("runtime", null, cv);
    }

    /** The string encrypted for the store (null stays null). */
    public static byte[] access$4900(h runner, String value) {
        return value == null ? null : EncryptUtils.getBytesEncrypted(value.getBytes());
    }

    /** The session values were saved: counts a login for today. */
    public void f() {
        com.igexin.push.util.f.a();
    }
}
