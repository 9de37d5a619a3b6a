// Stand-in for the phone's calendar app, which is not rebuilt here: a small ContentProvider
// for the authority com.android.calendar over an in-memory SQLite database, serving
// events, events/<id>, reminders and calendars with the columns the app writes and reads.
// Tests and the README's start register it with Robolectric for that authority.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table events(_id integer primary key autoincrement, calendar_id integer,"
                        + " title text, description text, dtstart integer, dtend integer, eventTimezone text,"
                        + " eventLocation text, rrule text, rdate text, allDay integer default 0, duration text,"
                        + " lastDate integer, original_id integer, maxReminders integer default 5,"
                        + " allowedReminders text default '0,1')");
                db.execSQL("create table reminders(_id integer primary key autoincrement, event_id integer,"
                        + " minutes integer, method integer)");
                db.execSQL("create table calendars(_id integer primary key autoincrement, name text,"
                        + " account_name text, account_type text, calendar_displayName text, visible integer,"
                        + " calendar_color integer, calendar_access_level integer, sync_events integer,"
                        + " calendar_timezone text, ownerAccount text, canOrganizerRespond integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** events/<id> narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String row = "_id=" + ContentUris.parseId(uri);
        return selection == null ? row : row + " and (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts whatever columns it gets. The platform calendar provider rejects an event
        // lacking dtstart, eventTimezone or calendar_id, but this stub never checks for them.
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(new Uri.Builder().scheme("content").authority(uri.getAuthority()).appendPath(table(uri)).build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the platform calendar provider answers with an event or reminder
        // MIME type.
        return null;
    }
}
