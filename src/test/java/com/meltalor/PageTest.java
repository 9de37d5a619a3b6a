/*
 * Robolectric tests of how ScheduleActivity serves and steers its WebView, and of the side effects
 * of its page calls. Each test gets the launched activity, its WebView and the WebViewClient
 * installed on it. It then drives that client or the activity directly and checks the outcome
 * through Robolectric shadows. Requests under /static/ are expected to come from the APK's www
 * assets. Links split between this WebView and BrowserActivity. A load error leads through a toast
 * and a StatService line to ErrorActivity, and a resume reloads the app page only once lastLoad is
 * old enough.
 */
package com.meltalor;

import static com.meltalor.Launcher.js;
import static com.meltalor.Launcher.launch;
import static com.meltalor.Launcher.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * JUnit 4 builds a new PageTest for each test method, so these initialisers run again and
     * every test has its own launched activity, WebView and client.
     */
    private final ScheduleActivity activity = launch();
    private final WebView webView = webView(activity);
    /**
     * The client is read back from the WebView's shadow, so the tests call the very WebViewClient
     * the activity installed. The same shadow records the last loaded URL that the assertions
     * check.
     */
    private final WebViewClient client = shadowOf(webView).getWebViewClient();

    /**
     * Builds a minimal GET request for url (not main frame, no redirect, no gesture, no headers)
     * and returns whatever shouldInterceptRequest gives. Null means the client serves nothing and
     * the WebView would fetch the URL itself.
     */
    private WebResourceResponse request(String url) {
        return client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void servesStaticFilesFromAssets() throws IOException {
        // The expected asset is the URL path below the app server's host with www/ in front. For
        // example, /static/images/person/miniprogram.jpg maps to
        // www/static/images/person/miniprogram.jpg in the APK assets.
        WebResourceResponse image = request("http://v3.app-server.example/static/images/person/miniprogram.jpg");
        assertEquals("image/jpeg", image.getMimeType());
        try (InputStream asset = activity.getAssets().open("www/static/images/person/miniprogram.jpg")) {
            // Compares the whole stream byte for byte, so a response served from another file, or
            // cut short, fails here.
            assertArrayEquals(asset.readAllBytes(), image.getData().readAllBytes());
        }
        // A static path with no matching asset must give null, not an empty or error response,
        // leaving the request to the network.
        assertNull(request("http://v3.app-server.example/static/js/missing.js"));
    }

    @Test
    public void linksToOtherSitesOpenOutsideTheBridgedView() {
        // shouldOverrideUrlLoading answers true for both links, so the WebView never loads either
        // by itself. A link on the app server's host is loaded into this same WebView, which the
        // last loaded URL shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://v3.app-server.example/app?type=2"));
        assertEquals("https://v3.app-server.example/app?type=2", shadowOf(webView).getLastLoadedUrl());
        // A link to another host leaves the last loaded URL unchanged, so it was not loaded here.
        // It must start BrowserActivity instead, carrying the link in the "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/a"));
        assertEquals("https://v3.app-server.example/app?type=2", shadowOf(webView).getLastLoadedUrl());
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), outside.getComponent().getClassName());
        assertEquals("https://news.example/a", outside.getStringExtra("url"));
    }

    @Test
    public void loadFailureOpensTheErrorScreenWhichStartsTheAppAgain() {
        // Uses the four-argument onReceivedError overload with ERROR_HOST_LOOKUP. Three effects
        // are expected: the load-failure toast, a StatService line joining code 5001 with the
        // error description, and a start of ErrorActivity.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://v3.app-server.example/login");
        assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // Only the first StatService line is checked, and only for the substring
        // 5001:net::ERR_NAME_NOT_RESOLVED, so other text around it is allowed.
        assertTrue(ShadowLog.getLogsForTag("StatService").get(0).msg.contains("5001:net::ERR_NAME_NOT_RESOLVED"));
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        // The flags are compared exactly. NEW_TASK with CLEAR_TASK replaces the whole task, so
        // back cannot return to the failed page, and any added flag would fail this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, error.getFlags());

        // Builds the error screen from the very intent the client sent and finds its button by its
        // visible label, so changing that label breaks the test.
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(buttons, "重新加载", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Clicking the button must start ScheduleActivity again and finish the error screen, so
        // the app comes back as a fresh start.
        assertEquals(ScheduleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reopensTheAppPageOnlyAfterHalfAnHour() {
        // Saved openid and loginType make the app page the target of a reload. lastLoad holds
        // milliseconds since the epoch, stored as a string.
        activity.save("openid", "o1");
        activity.save("loginType", "mobile");
        // Ten minutes ago is too recent: the resume leaves in place the login page that the launch
        // loaded, since no login was saved then.
        activity.save("lastLoad", String.valueOf(new Date().getTime() - 10 * 60 * 1000));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals("https://v3.app-server.example/login", shadowOf(webView).getLastLoadedUrl());

        // Thirty-one minutes ago is old enough, so the resume reloads the app URL built from the
        // saved values. That gives loginType=mobile, openid=o1, channel=official and type=1
        // because no startPage was saved. unionid, nickname and avatar stay empty because none
        // were saved.
        activity.save("lastLoad", String.valueOf(new Date().getTime() - 31 * 60 * 1000));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals("https://v3.app-server.example/app?loginType=mobile&openid=o1&channel=official&type=1&unionid=&nickname=&avatar=", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void savesTheQRCodeToTheGallery() {
        // The value returned for saveQRCode must be "1". Exactly one non-empty .jpg must then sit
        // directly under DCIM in external storage.
        assertEquals("1", js(activity, "saveQRCode"));
        // listFiles gives null when DCIM does not exist, so a save that wrote nothing fails on
        // saved.length with a NullPointerException rather than a count mismatch.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void downloadsTheUpdateAndOpensTheInstaller() {
        // startDownload must enqueue exactly this URL with DownloadManager. The id is read from
        // the first row of an unfiltered query, so this must be the only download in the test.
        js(activity, "startDownload", "http://v3.app-server.example/meltalor.apk");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            c.moveToFirst();
            id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(Uri.parse("http://v3.app-server.example/meltalor.apk"), shadowOf(request).getUri());
        // The file must land in the public Downloads folder under the name meltalor.apk.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "meltalor.apk")), shadowOf(request).getDestination());

        // Marks the recorded request successful and sends the completion broadcast with its id.
        // Idling the main looper lets the registered receiver run before the installer start is
        // checked.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://downloads/all_downloads/" + id, install.getDataString());
    }

    @Test
    public void playsSoundThatExistsAndNothingForMissingOne() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer's shadow as it is created. The info provider gives every data
        // source default media info, so any source can be prepared and played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // "ring" has no matching sound, so no player may be created at all. "ding" has one, and
        // its player must be playing straight away.
        js(activity, "startMusic", "ring");
        assertTrue(players.isEmpty());
        js(activity, "startMusic", "ding");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Two seconds of main-looper time lets playback of the default media info complete. END
        // means the player was released after completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
