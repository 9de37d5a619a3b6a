/*
 * Keeps one process-wide helper for the local schedules table: getInstance builds it once, open
 * fetches the writable database into db, and executeSql runs statements on it, so open must be
 * called before executeSql.
 */
package com.meltalor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地日程表 schedules(id, title, userId, remind)
 */
public class DBUtil extends SQLiteOpenHelper {
    private static DBUtil instance;
    private SQLiteDatabase db;

    private DBUtil(Context context) {
        super(context, "meltalor.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; the application context
     * keeps the static field from holding an activity.
     */
    public static synchronized DBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists schedules(id text, title text, userId text, remind text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void executeSql(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }
}
