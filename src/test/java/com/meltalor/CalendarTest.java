/*
 * Tests how the schedule bridge mirrors app schedules into the calendar provider that
 * Launcher.calendar registers in-process. The helpers insert raw events and dump a query as
 * pipe-joined columns with semicolon-ended rows ordered by _id, so a whole table compares as one
 * string. Events the app owns carry a description of "Meltalor." plus the schedule id, and other
 * events are left alone.
 */
package com.meltalor;

import static com.meltalor.Launcher.calendar;
import static com.meltalor.Launcher.js;
import static com.meltalor.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Registers the provider first if needed; every inserted event gets the same 1000 to 2000
     * span.
     */
    private void event(String title, String description) {
        calendar();
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("description", description);
        v.put("dtstart", 1000L);
        v.put("dtend", 2000L);
        resolver.insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /**
     * Splits a "columns from table" string and queries the calendar Uri with the table name
     * appended: "_id,title from events" gives projection _id and title on the events path. Null
     * columns print as "null".
     */
    private String rows(String sql) {
        StringBuilder rows = new StringBuilder();
        String[] parts = sql.split(" from ");
        try (Cursor c = resolver.query(CalendarContract.CONTENT_URI.buildUpon().appendPath(parts[1]).build(), parts[0].split(","), null, null, "_id")) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    rows.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                rows.append(';');
            }
        }
        return rows.toString();
    }

    /**
     * A custom repeat every 2 weeks on Monday and Wednesday that ends after 5 times, with
     * reminders at 10 and 30 minutes; it should become
     * FREQ=WEEKLY;WKST=MO;INTERVAL=2;COUNT=5;BYDAY=MO,WE.
     */
    private static final String WEEKLY = "{\"id\":\"s1\",\"title\":\"Gym\",\"start\":1000,\"end\":2000,\"remindMinute\":[10,30],\"timeType\":0,"
            + "\"repeat\":\"customize\",\"frequency\":\"周\",\"periodNumber\":2,\"terminalType\":\"times\",\"terminalTimes\":\"5\",\"weekDayChoices\":[\"周一\",\"周三\"]}";

    @Test
    public void registersSchedulesAsEventsAndReplacesOnlyChangedOnes() {
        event("Old", "Meltalor.old");
        event("Dentist", null);
        ScheduleActivity activity = launch();
        String daily = "{\"id\":\"s2\",\"title\":\"Read\",\"start\":3000,\"end\":4000,\"remindMinute\":[5],\"timeType\":0,\"repeat\":\"day\"}";
        js(activity, "registerSchedules", "u1", "[" + WEEKLY + "," + daily + "]");
        // The app event Meltalor.old, not in the list, is deleted and the foreign Dentist event
        // stays. The two schedules become events 3 and 4 in the single calendar the app creates
        // with account type com.meltalor, and each reminder minute gets its own row with method 1.
        assertEquals("2|Dentist|null|null;3|Gym|Meltalor.s1|FREQ=WEEKLY;WKST=MO;INTERVAL=2;COUNT=5;BYDAY=MO,WE;4|Read|Meltalor.s2|FREQ=DAILY;INTERVAL=1;;",
                rows("_id,title,description,rrule from events"));
        assertEquals("1|com.meltalor;", rows("_id,account_type from calendars"));
        assertEquals("null|1000|2000;1|1000|2000;1|3000|4000;", rows("calendar_id,dtstart,dtend from events"));
        assertEquals("3|10|1;3|30|1;4|5|1;", rows("event_id,minutes,method from reminders"));

        // A second call with only s2's title changed replaces event 4 with a new event 5 and keeps
        // event 3; input that is not JSON changes nothing.
        js(activity, "registerSchedules", "u1", "[" + WEEKLY + "," + daily.replace("Read", "Write") + "]");
        js(activity, "registerSchedules", "u1", "not json");
        assertEquals("2|Dentist;3|Gym;5|Write;", rows("_id,title from events"));
    }

    @Test
    public void readsDeletesAndAddsEvents() {
        event("Dentist", "mine");
        event("日程吧提醒: Gym", "Meltalor.");
        event("Gym", "Meltalor.7");
        event("Swim", "Meltalor.17");
        ScheduleActivity activity = launch();
        // Event 2, with the reminder-title prefix and no id after "Meltalor.", is left out; every
        // value comes back as a string.
        assertEquals("[{\"id\":\"1\",\"title\":\"Dentist\",\"start\":\"1000\",\"end\":\"2000\",\"description\":\"mine\",\"allDay\":\"0\"},"
                        + "{\"id\":\"3\",\"title\":\"Gym\",\"start\":\"1000\",\"end\":\"2000\",\"description\":\"Meltalor.7\",\"allDay\":\"0\"},"
                        + "{\"id\":\"4\",\"title\":\"Swim\",\"start\":\"1000\",\"end\":\"2000\",\"description\":\"Meltalor.17\",\"allDay\":\"0\"}]",
                js(activity, "getSystemCalendarSchedules"));

        // Deleting schedule 7 removes Meltalor.7 but not Meltalor.17, so the whole id must match;
        // addToCalendar then adds event 5 with no repeat rule and a 15-minute reminder.
        js(activity, "deleteSystemCalendarSchedule", "7");
        js(activity, "addToCalendar", "Call mum", 5000L, 6000L, 15);
        assertEquals("Dentist|null;日程吧提醒: Gym|null;Swim|null;Call mum|null;", rows("title,rrule from events"));
        assertEquals("5|15;", rows("event_id,minutes from reminders"));
    }

    @Test
    public void startCollectsTheAppsEventsAlreadyInTheCalendar() throws ReflectiveOperationException {
        event("Gym", "Meltalor.42");
        launch();
        // existedSchedules is a private static set read by reflection; launching alone must fill
        // it with 42, the id after "Meltalor.".
        Field existed = ScheduleActivity.class.getDeclaredField("existedSchedules");
        existed.setAccessible(true);
        assertTrue(((Set<?>) existed.get(null)).contains("42"));
    }

    @Test
    public void opensTheCalendarAppAndKeepsTheSyncSetting() {
        ScheduleActivity activity = launch();
        // Two launcher apps are offered; the call returns 1 and starts the com.android.calendar
        // one.
        for (String pkg : new String[] {"com.android.calendar", "com.youloft.calendar"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        assertEquals(1, js(activity, "jumpToSystemCalendar"));
        assertEquals("com.android.calendar.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The sync setting reads "1" before anything is stored and then keeps the value written.
        assertEquals("1", js(activity, "getSyncSystemSchedule"));
        js(activity, "setSyncSystemSchedule", "0");
        assertEquals("0", js(activity, "getSyncSystemSchedule"));
    }
}
