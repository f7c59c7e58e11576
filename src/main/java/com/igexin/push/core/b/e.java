/*
 * Reads rows of a table named "bi" through a database helper reached from the e_2 singleton, and
 * flattens each row's seven counters into pipe-separated text lines. Each line holds the row's
 * create_time plus " 00:00:00", then f.B, then a label, then the number, and lines are joined with
 * newlines. The query values depend on the boolean argument. The text is rebuilt row by row, and
 * the cursor is closed before returning whether or not reading failed.
 */
package com.igexin.push.core.b;

import android.database.Cursor;

import com.igexin.push.core.e_2;
import com.igexin.push.core.f;

public class e implements b {
    public e() {
    }

    @Override
    public String a(boolean includeTypeOne, String extra) {
        String result = null;
        Cursor cursor = null;
        try {
            // True passes the values "1" and "2" for the "type" column to the query helper, and
            // false passes only "2".
            if (includeTypeOne) {
                cursor = e_2.a().k().a("bi", new String[]{"type"}, new String[]{"1", "2"}, null, null);
            } else {
                cursor = e_2.a().k().a("bi", new String[]{"type"}, new String[]{"2"}, null, null);
            }
            // The helper may return null; the loop is then skipped and the method returns null.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StringBuilder stringBuilder;
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // absent, which ends reading through the catch below.
                    int startServiceCount = cursor.getInt(cursor.getColumnIndexOrThrow("start_service_count"));
                    int loginCount = cursor.getInt(cursor.getColumnIndexOrThrow("login_count"));
                    int noNetworkCount = cursor.getInt(cursor.getColumnIndexOrThrow("loginerror_nonetwork_count"));
                    int connectErrorCount = cursor.getInt(cursor.getColumnIndexOrThrow("loginerror_connecterror_count"));
                    int onlineTime = cursor.getInt(cursor.getColumnIndexOrThrow("online_time"));
                    int networkTime = cursor.getInt(cursor.getColumnIndexOrThrow("network_time"));
                    int runningTime = cursor.getInt(cursor.getColumnIndexOrThrow("running_time"));
                    // Appends a fixed midnight time to the stored create_time text.
                    String createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time")) + " 00:00:00";
                    // The first row starts the text directly. Later rows take the else branch,
                    // which puts the previous text and a newline in front. Example: a row with
                    // create_time D and start_service_count 3 first yields "D 00:00:00|" + f.B +
                    // "|startservice|3", then six more lines from login through running.
                    if (result == null) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("startservice");
                        stringBuilder.append("|");
                        stringBuilder.append(startServiceCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("login");
                        stringBuilder.append("|");
                        stringBuilder.append(loginCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("loginerror-nonetwork");
                        stringBuilder.append("|");
                        stringBuilder.append(noNetworkCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("loginerror-connecterror");
                        stringBuilder.append("|");
                        stringBuilder.append(connectErrorCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("online");
                        stringBuilder.append("|");
                        stringBuilder.append(onlineTime);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("network");
                        stringBuilder.append("|");
                        stringBuilder.append(networkTime);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("running");
                        stringBuilder.append("|");
                        // No newline after the running line; the next row's branch adds the
                        // separator, so the result never ends with one.
                        stringBuilder.append(runningTime);
                    } else {
                        // Copies the whole earlier text into a fresh builder, then appends the
                        // same seven lines as the first-row branch; both branches must stay in
                        // step so every row has the same layout.
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(result);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("startservice");
                        stringBuilder.append("|");
                        stringBuilder.append(startServiceCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("login");
                        stringBuilder.append("|");
                        stringBuilder.append(loginCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("loginerror-nonetwork");
                        stringBuilder.append("|");
                        stringBuilder.append(noNetworkCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("loginerror-connecterror");
                        stringBuilder.append("|");
                        stringBuilder.append(connectErrorCount);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("online");
                        stringBuilder.append("|");
                        stringBuilder.append(onlineTime);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("network");
                        stringBuilder.append("|");
                        stringBuilder.append(networkTime);
                        stringBuilder.append("\n");
                        stringBuilder.append(createTime);
                        stringBuilder.append("|");
                        stringBuilder.append(f.B);
                        stringBuilder.append("|");
                        stringBuilder.append("running");
                        stringBuilder.append("|");
                        stringBuilder.append(runningTime);
                    }
                    // result changes only once a row is fully built, so an exception partway
                    // through a row leaves that row out entirely.
                    result = stringBuilder.toString();
                }
            }
        } catch (Throwable th) {
            // whatever was collected before the error is returned
        }
        // Closing sits after the catch, so the cursor is released both on normal completion and
        // after a caught error.
        if (cursor != null) {
            cursor.close();
        }
        // Null here means nothing was read: no cursor, no rows, or a failure on the first row.
        return result;
    }
}
