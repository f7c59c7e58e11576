package com.selnolix.safe.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A local SQLite database of its own (SelnolixSqlHelper keeps selnolix.db); its table
 * search_history keeps the users picked in a share search (DBManager).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "search_history.db";
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists search_history (_id integer primary key autoincrement,"
                + " user_id text, name text, pic_url text, mobile text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
