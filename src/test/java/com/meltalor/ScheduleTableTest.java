/*
 * Robolectric tests of the schedules table that ScheduleActivity writes when the page adds,
 * updates or deletes a schedule. Each test makes the calls by name, then reads meltalor.db
 * directly with SQLite and compares its rows with a compact string. Before each test, the static
 * instance field of DBUtil is set to null by reflection, so a value left there by an earlier test
 * in the same JVM is not reused.
 */
package com.meltalor;

import static com.meltalor.Launcher.js;
import static com.meltalor.Launcher.launch;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTableTest {
    private final ScheduleActivity activity = launch();

    @Before
    public void forgetOtherTestsDatabase() throws ReflectiveOperationException {
        Field instance = DBUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver argument is null. Renaming the field in DBUtil
        // makes this throw NoSuchFieldException and fails every test here.
        instance.set(null, null);
    }

    private String rows() {
        // Opens its own read-only connection and closes it in finally. Rows come out as
        // id|title|userId|remind; in id order, for example s2|Mum's swim|u1|5;.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("meltalor.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.rawQuery("select id, title, userId, remind from schedules order by id", null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getString(3)).append(';');
            }
        } finally {
            db.close();
        }
        return rows.toString();
    }

    @Test
    public void addsUpdatesAndDeletesByScheduleId() {
        // The apostrophes in the titles must be stored intact. The update keeps the row id s1, but
        // replaces its title and its remind value, which goes from 10 to 30.
        js(activity, "addSchedule", "u1", "{\"id\":\"s1\",\"title\":\"Run\",\"remind\":\"10\"}");
        js(activity, "addSchedule", "u1", "{\"id\":\"s2\",\"title\":\"Mum's swim\",\"remind\":\"5\"}");
        js(activity, "updateSchedule", "u1", "{\"id\":\"s1\",\"title\":\"Dad's walk\",\"remind\":\"30\"}");
        assertEquals("s1|Dad's walk|u1|30;s2|Mum's swim|u1|5;", rows());

        js(activity, "deleteSchedule", "s1");
        assertEquals("s2|Mum's swim|u1|5;", rows());
    }

    @Test
    public void scheduleThatIsNotJsonStoresNothing() {
        // Text that is not JSON, on add or on update, must store nothing and must not stop later
        // calls. Only the one valid add survives.
        js(activity, "addSchedule", "u1", "not json");
        js(activity, "addSchedule", "u1", "{\"id\":\"s1\",\"title\":\"Run\",\"remind\":\"10\"}");
        js(activity, "updateSchedule", "u1", "{oops");
        assertEquals("s1|Run|u1|10;", rows());
    }
}
