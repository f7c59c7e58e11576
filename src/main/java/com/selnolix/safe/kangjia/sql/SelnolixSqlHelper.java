package com.selnolix.safe.kangjia.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selnolix.safe.kangjia.bean.GatewayInfo;

import java.sql.SQLException;

/**
 * The app's SQLite database (ORMLite): the "gateway" table caches the gateway list.
 */
public class SelnolixSqlHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "selnolix.db";
    private static final int DB_VERSION = 1;
    private static SelnolixSqlHelper sHelper;
    private final Context mContext;

    private SelnolixSqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** One helper per application. */
    public static synchronized SelnolixSqlHelper getHelper(Context context) {
        Context app = context.getApplicationContext();
        if (sHelper == null || sHelper.mContext != app) {
            sHelper = new SelnolixSqlHelper(app);
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, GatewayInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, GatewayInfo.class, true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    /** Empties the table of the class. */
    public <T> void deleteTable(Class<T> clazz) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), clazz);
    }
}
