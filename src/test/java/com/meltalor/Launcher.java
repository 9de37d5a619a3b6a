/*
 * Starts ScheduleActivity the way the home launcher would and gives the other tests their shared
 * entry points. launch resolves the package's launch intent and builds the activity through its
 * full start-up, and calendar registers the calendar provider when it is missing. webView, js and
 * lastJs reach the page's WebView, the bridge object it exposes as "js", and the last script the
 * WebView evaluated.
 */
package com.meltalor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.android.providers.calendar.CalendarProvider;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The app's start under Robolectric, as Android's launcher does it; the tests start it the same way. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // Prints the first page url so that a run shows where the app starts.
        String page = shadowOf(webView(launch())).getLastLoadedUrl();
        assertNotNull(page);
        System.out.println("page: " + page);
    }

    /** The phone's calendar app: its stand-in, once a test. */
    static void calendar() {
        // The check lets launch and the event helper both call this within one test without
        // registering the provider twice.
        if (ShadowContentResolver.getProvider(CalendarContract.CONTENT_URI) == null) {
            Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        }
    }

    static ScheduleActivity launch() {
        calendar();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // The class comes from the manifest's launcher entry, so the cast to ScheduleActivity
            // fails if that entry names another activity; setup takes the activity through create,
            // start, resume and visible with the launch intent.
            Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (ScheduleActivity) Robolectric.buildActivity(main, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** Calls the js bridge as the page does: by name, with the page's arguments. */
    static Object js(Activity activity, String name, Object... args) {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("js");
        // Matches on name and argument count only, so among overloads with equal counts the first
        // one found wins; boxed arguments such as 5000L or 15 must fit the parameter types.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge call " + name);
    }

    static String lastJs(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }
}
