/*
 * Checks what a launch loads. With nothing saved, it loads the login page and registers a
 * JavaScript interface named "js". After values are saved on the first activity, a second launch
 * builds the app URL from them. startPage 3 becomes type=3, and the avatar is form-encoded, so its
 * space becomes +.
 */
package com.meltalor;

import static com.meltalor.Launcher.launch;
import static com.meltalor.Launcher.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensLoginPageThenSavedLoginsAppPage() {
        ScheduleActivity first = launch();
        assertEquals("https://v3.app-server.example/login", shadowOf(webView(first)).getLastLoadedUrl());
        assertNotNull(shadowOf(webView(first)).getJavascriptInterface("js"));

        first.save("openid", "o1");
        first.save("loginType", "qq");
        first.save("userName", "Ann");
        first.save("userIcon", "http://img.example/a b.png");
        first.save("startPage", "3");
        assertEquals("https://v3.app-server.example/app?loginType=qq&openid=o1&channel=official&type=3&unionid=&nickname=Ann&avatar=http%3A%2F%2Fimg.example%2Fa+b.png",
                shadowOf(webView(launch())).getLastLoadedUrl());
    }
}
