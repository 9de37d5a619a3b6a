/*
 * Tests the bridge calls that reach device services, each made through Launcher.js on a freshly
 * launched ScheduleActivity and checked by its visible effect through Robolectric shadows. They
 * cover permission checks and requests, location, the notification tip and settings screens, the
 * clipboard, toasts, status bar colours, stored flags, the rating prompt, keys, the text-selection
 * menu and analytics logging. Calls that answer the page by running JavaScript are read back
 * through Launcher.lastJs, the last script the WebView evaluated.
 */
package com.meltalor;

import static com.meltalor.Launcher.js;
import static com.meltalor.Launcher.lastJs;
import static com.meltalor.Launcher.launch;
import static com.meltalor.Launcher.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final ScheduleActivity activity = launch();

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /**
     * Gives only the permissions of the most recent request, so each request call is checked right
     * after it is made.
     */
    private String[] requested() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void permissionsFollowWhatIsGrantedAndAreRequested() {
        // Calendar needs both read and write. Storage and location answer 0 or 1 rather than a
        // boolean, and storage stays 0 with read alone until write is granted as well.
        assertEquals(false, js(activity, "checkCalendarPermission"));
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        assertEquals(true, js(activity, "checkCalendarPermission"));
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(0, js(activity, "checkStoragePermission"));
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, js(activity, "checkStoragePermission"));
        assertEquals(0, js(activity, "checkLocationPermission"));
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1, js(activity, "checkLocationPermission"));

        js(activity, "enableCalendarRight");
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, requested());
        js(activity, "requestStoragePermission");
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requested());
        js(activity, "requestLocationPermission");
        // The location request lists fine before coarse; this last request uses request code 123.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requested());
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void requestsAllPermissionsOnlyOnce() {
        // The first call asks for 13 permissions at once; the second must not ask again, so the
        // same request object stays the last one.
        js(activity, "requestAllPermissions");
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(13, first.requestedPermissions.length);
        js(activity, "requestAllPermissions");
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void handsTheLastKnownLocationToThePage() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(31.5);
        gps.setLongitude(121.25);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // getLocation answers by running updateLocation with latitude then longitude from the
        // known GPS fix.
        js(activity, "getLocation");
        assertEquals("javascript:updateLocation(31.5,121.25)", lastJs(activity));

        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(39.75);
        network.setLongitude(116.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        // With a network fix set as well, getLocationForSearch returns it as a plain
        // "latitude,longitude" string, so the network fix is used when both are known.
        assertEquals("39.75,116.5", js(activity, "getLocationForSearch"));
    }

    @Test
    public void notificationTipOnlyWhenOffAndSettingsScreens() {
        // Notifications start out enabled, so no tip script runs; the tip appears only after they
        // are switched off.
        js(activity, "checkNotification");
        assertNull(lastJs(activity));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        js(activity, "checkNotification");
        assertEquals("javascript:showNotificationTip()", lastJs(activity));

        js(activity, "jumpToSetting");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings intent names this app's package through the APP_PACKAGE extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.meltalor", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        js(activity, "showWhiteList");
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void copiesAndReadsTheClipboard() {
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", js(activity, "getCopyText"));
        js(activity, "copyLink", "http://s.example/1");
        assertEquals("http://s.example/1", js(activity, "getCopyText"));
    }

    @Test
    public void showsTheToast() {
        js(activity, "showToast", "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colorsTheStatusBar() {
        // The six calls pair by index with the five colour resources; at i = 5,
        // resetstatusBarColorWhite has no entry and must leave the bar transparent.
        String[] calls = {"resetstatusBarColor", "resetstatusBarOpenColor", "resetstatusBarColorBlack", "resetstatusBarColorGray", "resetstatusBarColorShare", "resetstatusBarColorWhite"};
        int[] colors = {R.color.meltalor, R.color.richeng8open, R.color.richeng8black, R.color.richeng8gray, R.color.richeng8Share};
        for (int i = 0; i < calls.length; i++) {
            js(activity, calls[i]);
            int expected = i < colors.length ? ContextCompat.getColor(activity, colors[i]) : Color.TRANSPARENT;
            assertEquals(calls[i], expected, activity.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void keepsFlagsAndState() {
        js(activity, "writeFlag", "tip", "seen");
        // Flags are free key-value pairs; getLoaded reads the lauchedEver flag and is empty until
        // it is written.
        assertEquals("seen", js(activity, "loadFlag", "tip"));
        assertEquals("", js(activity, "getLoaded"));
        js(activity, "writeFlag", "lauchedEver", "yes");
        assertEquals("yes", js(activity, "getLoaded"));
        assertEquals("YOUR_SECRET", js(activity, "getSecret"));

        // The start page type survives into the next launch: after the login is saved, a new
        // launch loads a url containing type=5.
        js(activity, "setStartPage", "5");
        js(activity, "saveMobileLoginStatus", "m1");
        assertTrue(shadowOf(webView(launch())).getLastLoadedUrl().contains("&type=5&"));
    }

    @Test
    public void asksForRatingOnTheFifteenthStartOfAVersion() {
        // Calls 1 to 14 for version 4.0 run no script; the fifteenth runs showRatingDialog, and
        // the stored count for the version reads 15.
        for (int i = 1; i < 15; i++) {
            js(activity, "checkRating", "4.0");
        }
        assertNull(lastJs(activity));
        js(activity, "checkRating", "4.0");
        assertEquals("javascript:showRatingDialog()", lastJs(activity));
        assertEquals("15", js(activity, "getVersionTime"));
        assertEquals("4.0", js(activity, "getCurrentVersion"));
        // The version code comes back as an int, not a string.
        assertEquals(10, js(activity, "getCurrentVersionCode"));
    }

    @Test
    public void keysGoToThePage() {
        // A full back press, down then up, goes to the page as backButtonClick instead of
        // finishing the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:backButtonClick()", lastJs(activity));
        assertFalse(activity.isFinishing());
        // A long press on the WebView goes to the page as onLongClick; backToDesktop starts the
        // home screen rather than closing the app.
        shadowOf(webView(activity)).getOnLongClickListener().onLongClick(webView(activity));
        assertEquals("javascript:onLongClick()", lastJs(activity));
        js(activity, "backToDesktop");
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void textSelectionKeepsOnlyCopyAndPaste() {
        // Four items are built, two with the platform copy and paste ids; only those two stay
        // visible after onActionModeStarted, while select all and the Share item, whose id is 0,
        // are hidden.
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add(0, android.R.id.copy, 0, "Copy");
        menu.add(0, android.R.id.selectAll, 0, "Select all");
        menu.add(0, android.R.id.paste, 0, "Paste");
        menu.add("Share");
        // getMenu hands the built menu to the activity; the other ActionMode methods do nothing.
        activity.onActionModeStarted(new ActionMode() {
            public void setTitle(CharSequence title) { }
            public void setTitle(int resId) { }
            public void setSubtitle(CharSequence subtitle) { }
            public void setSubtitle(int resId) { }
            public void setCustomView(View view) { }
            public void invalidate() { }
            public void finish() { }
            public Menu getMenu() { return menu; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public View getCustomView() { return null; }
            public MenuInflater getMenuInflater() { return null; }
        });
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getTitle().toString());
            }
        }
        assertEquals(List.of("Copy", "Paste"), shown);
    }

    @Test
    public void analyticsAndAdsGetThePagesValues() {
        // The calls are seen through log lines under two tags. The exception call logs code and
        // message joined with a colon as ExceptionUtil does, the attribute JSON arrives as a map,
        // and an empty unique id is replaced by a fixed value.
        js(activity, "uploadBaiduException", 3001, "bad page");
        js(activity, "onBaiduAPPTrack", "open", "home");
        js(activity, "onBaiduAPPTrackWithAttribute", "share", "click", 2, "{\"to\":\"qq\",\"n\":1}");
        js(activity, "updateTencentAdAction", "PURCHASE", "{\"value\":6}");
        js(activity, "setTencentUserUniqueID", "o1");
        js(activity, "setTencentUserUniqueID", "");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("StatService") || item.tag.equals("GDTAction")) {
                logs.add(item.msg);
            }
        }
        assertEquals(List.of("recordException 3001:bad page", "onEvent open home", "onEvent share click 2 {n=1, to=qq}",
                "logAction PURCHASE {\"value\":6}", "setUserUniqueId o1", "setUserUniqueId 1109052002"), logs);
    }
}
