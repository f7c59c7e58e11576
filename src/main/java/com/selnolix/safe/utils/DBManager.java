/*
 * Stores and reads recent search entries in the search_history table, where each row holds a user
 * id, name, picture URL and mobile number. The constructor opens one writable SQLite handle
 * through DBHelper, and every later insert, delete, update and query reuses it, so construction
 * must finish before any call. Callers pass plain strings, and the two query methods turn each row
 * into a UserSearchBean, one by id and one for the whole table.
 */
package com.selnolix.safe.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnolix.safe.kangjia.bean.UserSearchBean;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    DBHelper dbHelper;
    Context mContext;
    private SQLiteDatabase mDatabase;

    public DBManager(Context context) {
        mContext = context;
        dbHelper = new DBHelper(context);
        // The handle is opened once here and shared by every method below, so no method opens or
        // closes its own connection.
        mDatabase = dbHelper.getWritableDatabase();
    }


    //插入数据
    public void insertSearchHistoryData(String id, String name, String pic_url, String mobile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", id);
        contentValues.put("name", name);
        contentValues.put("pic_url", pic_url);
        contentValues.put("mobile", mobile);
        // Inserts without checking for an existing row, so calling twice with the same id can
        // leave two rows for that user.
        mDatabase.insert("search_history", null, contentValues);
    }

    //删除数据
    public void deleteSearchHistoryData(String id) {
        mDatabase.delete("search_history", "user_id = ?", new String[]{id});
    }


    //修改数据
    public void updateSearchHistoryData(String id, String name, String pic_url) {
        // mobile is not put into the values, so an update leaves the stored mobile unchanged;
        // user_id is rewritten with the same id, so the row still matches afterwards.
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", id);
        contentValues.put("name", name);
        contentValues.put("pic_url", pic_url);
        // Changes every row whose user_id equals id; when no row matches, nothing changes and
        // nothing is inserted.
        mDatabase.update("search_history", contentValues, "user_id = ?", new String[]{id});
    }

    //查询数据
    public UserSearchBean querySearchHistoryData(String id) {
        UserSearchBean userSearchBean = null;
        // The id is bound as a ? argument instead of being concatenated into the SQL text.
        Cursor cursor = mDatabase.rawQuery("select * from search_history where user_id= ?", new String[]{id});
        int idIndex = cursor.getColumnIndex("user_id");
        int nameIndex = cursor.getColumnIndex("name");
        int picurlIndex = cursor.getColumnIndex("pic_url");
        int mobileIndex = cursor.getColumnIndex("mobile");
        // If several rows share the id, each pass replaces the bean, so the last row read wins;
        // with no match the method returns null.
        while (cursor.moveToNext()) {
            String type = cursor.getString(idIndex);
            String key = cursor.getString(nameIndex);
            String value = cursor.getString(picurlIndex);
            String mobile = cursor.getString(mobileIndex);
            // The argument order is id, picture URL, name, mobile, so the value read from pic_url
            // goes second and the name third.
            userSearchBean = new UserSearchBean(type, value, key, mobile);
        }
        cursor.close();
        return userSearchBean;
    }

    //查询所有数据
    public List<UserSearchBean> queryAlllSearchHistoryData() {
        List<UserSearchBean> list_type = new ArrayList<>();
        // Returns an empty list, never null, when the table has no rows; with no ORDER BY, rows
        // come in whatever order SQLite returns them.
        Cursor cursor = mDatabase.rawQuery("select * from search_history", null);
        while (cursor.moveToNext()) {
            UserSearchBean userSearchBean;
            int idIndex = cursor.getColumnIndex("user_id");
            int nameIndex = cursor.getColumnIndex("name");
            int picurlIndex = cursor.getColumnIndex("pic_url");
            int mobileIndex = cursor.getColumnIndex("mobile");
            String id = cursor.getString(idIndex);
            String key = cursor.getString(nameIndex);
            String value = cursor.getString(picurlIndex);
            String mobile = cursor.getString(mobileIndex);
            userSearchBean = new UserSearchBean(id, value, key, mobile);
            list_type.add(userSearchBean);
        }
        cursor.close();
        return list_type;
    }
}
