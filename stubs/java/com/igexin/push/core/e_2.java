// Stand-in for the GeTui push SDK internals (not served by the registries): the SDK core, holding
// its SQLite store. The store has the "bi" table (one row of counters per day: type 2 for today,
// type 1 once the day is over) that core.b.e reports from, and the "runtime" table (values by tag)
// that the core.c tasks write through core.c.h. PushManager.initialize opens it and counts a start.
package com.igexin.push.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();
    private Store mStore;

    public static e_2 a() {
        return INSTANCE;
    }

    /** Opens the store of this application (again after a new Application) and counts a service start. */
    public synchronized void a(Context context, String clientId) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mStore == null || mStore.app != app) {
            if (mStore != null) mStore.close();
            mStore = new Store(app);
        }
        f.B = clientId;
        f.y = System.currentTimeMillis();
        mStore.count("start_service_count");
    }

    /** The store, or null before initialize. */
    public synchronized Store k() {
        return mStore;
    }

    public static class Store extends SQLiteOpenHelper {
        final Context app;

        Store(Context app) {
            super(app, "igexin_push.db", null, 1);
            this.app = app;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE bi (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, create_time TEXT,"
                    + " start_service_count INTEGER DEFAULT 0, login_count INTEGER DEFAULT 0,"
                    + " loginerror_nonetwork_count INTEGER DEFAULT 0, loginerror_connecterror_count INTEGER DEFAULT 0,"
                    + " online_time INTEGER DEFAULT 0, network_time INTEGER DEFAULT 0, running_time INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE runtime (id INTEGER PRIMARY KEY, value BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Rows of table whose columns each hold one of the values (as parameters); columns null = all. */
        public Cursor a(String table, String[] whereColumns, String[] whereValues, String[] columns, String orderBy) {
            StringBuilder where = new StringBuilder();
            String[] args = new String[whereColumns.length * whereValues.length];
            for (int i = 0; i < whereColumns.length; i++) {
                if (i > 0) where.append(" AND ");
                where.append(whereColumns[i]).append(" IN (");
                for (int j = 0; j < whereValues.length; j++) {
                    where.append(j > 0 ? ",?" : "?");
                    args[i * whereValues.length + j] = whereValues[j];
                }
                where.append(")");
            }
            return getReadableDatabase().query(table, columns, where.toString(), args, null, null, orderBy);
        }

        /** Adds one to a counter of today's "bi" row; rows of earlier days become type 1. */
        public synchronized void count(String column) {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            SQLiteDatabase db = getWritableDatabase();
            ContentValues done = new ContentValues();
            done.put("type", 1);
            db.update("bi", done, "type = 2 AND create_time <> ?", new String[]{today});
            Cursor c = db.rawQuery("SELECT id FROM bi WHERE type = 2 AND create_time = ?", new String[]{today});
            boolean exists = c.moveToFirst();
            c.close();
            if (!exists) {
                ContentValues row = new ContentValues();
                row.put("type", 2);
                row.put("create_time", today);
                db.insert("bi", null, row);
            }
            db.execSQL("UPDATE bi SET " + column + " = " + column + " + 1 WHERE type = 2 AND create_time = ?", new Object[]{today});
        }
    }
}
