/*
 * Robolectric tests of sign-in, account binding, sign-out and sharing through the ShareSDK
 * classes. ShareSDK.getPlatform keeps one Platform per name in a static map, so a PlatformDb
 * outlives a test; @Before therefore removes both accounts and clears captured logs. A test signs
 * a user in by writing userId, userName and userIcon into that PlatformDb, which is what showUser
 * checks. Results are read from the WebView's last loaded URL, the activity's saved values,
 * lastJs(activity), and the StatService and ShareSDK log lines.
 */
package com.meltalor;

import static com.meltalor.Launcher.js;
import static com.meltalor.Launcher.lastJs;
import static com.meltalor.Launcher.launch;
import static com.meltalor.Launcher.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {
    private final ScheduleActivity activity = launch();

    @Before
    public void nobodySignedIn() {
        // removeAccount empties each platform's PlatformDb, so no userId survives from an earlier
        // test. Clearing ShadowLog afterwards also drops the removeAccount lines, so logs() sees
        // only this test's output.
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
        ShadowLog.clear();
    }

    private static PlatformDb user(String platform, String id, String name) {
        PlatformDb db = ShareSDK.getPlatform(platform).getDb();
        db.put("userId", id);
        db.put("userName", name);
        db.put("userIcon", "http://img.example/" + id + ".png");
        return db;
    }

    private static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    private String page() {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void signsInWithWechatOrQQ() {
        // With startPage 2, the app URL begins with type=2. unionid comes from the db's unionid
        // key, and the avatar appears percent-encoded, as in http%3A%2F%2Fimg.example%2Fw1.png.
        user(Wechat.NAME, "w1", "Wei").put("unionid", "un1");
        js(activity, "setStartPage", "2");
        js(activity, "wechatLogin");
        assertEquals("https://v3.app-server.example/app?type=2&loginType=wechat&openid=w1&unionid=un1&channel=official&nickname=Wei&avatar=http%3A%2F%2Fimg.example%2Fw1.png", page());
        // Sign-in must also save loginType, openid, userName, userIcon and wechatUnionId on the
        // activity.
        assertEquals("wechat|w1|Wei|http://img.example/w1.png|un1", activity.load("loginType") + "|" + activity.load("openid") + "|"
                + activity.load("userName") + "|" + activity.load("userIcon") + "|" + activity.load("wechatUnionId"));

        // The Wechat user is still in its db, yet the QQ URL carries an empty unionid, so QQ
        // sign-in must not pick up Wechat's union id.
        user(QQ.NAME, "q1", "Qi");
        js(activity, "qqLogin");
        assertEquals("https://v3.app-server.example/app?type=2&loginType=qq&openid=q1&unionid=&channel=official&nickname=Qi&avatar=http%3A%2F%2Fimg.example%2Fq1.png", page());
        assertEquals("qq|q1|Qi", activity.load("loginType") + "|" + activity.load("openid") + "|" + activity.load("userName"));
    }

    @Test
    public void failedSignInRecordsItAndSavesNothing() {
        // With no userId in either db, showUser reports onError. Each failure must then give
        // exactly one StatService line with code 1002 naming the platform, save nothing, and leave
        // the login URL loaded at launch.
        js(activity, "wechatLogin");
        js(activity, "qqLogin");
        assertEquals(List.of("recordException 1002:Wechat授权失败", "recordException 1002:QQ授权失败"), logs("StatService"));
        // load gives an empty string for a key never saved; were it null, this would read
        // "nullnull".
        assertEquals("", activity.load("openid") + activity.load("loginType"));
        assertEquals("https://v3.app-server.example/login", page());
    }

    @Test
    public void bindsAccountsWithoutSigningIn() {
        // Binding passes the platform's userId and userName to the page in the expected call text,
        // and must not save a login: openid stays empty.
        user(Wechat.NAME, "w1", "Wei");
        js(activity, "bindWechat");
        assertEquals("javascript:bindWechatIdToUser(\"w1\",\"Wei\")", lastJs(activity));
        user(QQ.NAME, "q1", "Qi");
        js(activity, "bindQQ");
        assertEquals("javascript:bindQQIdToUser(\"q1\",\"Qi\")", lastJs(activity));
        assertEquals("", activity.load("openid"));
    }

    @Test
    public void quitSignsOutOfBothAccounts() {
        user(Wechat.NAME, "w1", "Wei");
        user(QQ.NAME, "q1", "Qi");
        // After sign-in, quit must clear the four saved login values and both platforms' accounts.
        // A fresh launch afterwards opens the login page again.
        js(activity, "wechatLogin");
        js(activity, "quit");
        assertEquals("", activity.load("openid") + activity.load("userIcon") + activity.load("userName") + activity.load("loginType"));
        assertNull(ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
        assertNull(ShareSDK.getPlatform(QQ.NAME).getDb().getUserId());
        assertEquals("https://v3.app-server.example/login", shadowOf(webView(launch())).getLastLoadedUrl());

        user(Wechat.NAME, "w1", "Wei");
        user(QQ.NAME, "q1", "Qi");
        // Each removal call must leave no userId in its own platform's db.
        js(activity, "removeWechatAccount");
        assertNull(ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId());
        js(activity, "removeQQAccount");
        assertNull(ShareSDK.getPlatform(QQ.NAME).getDb().getUserId());
    }

    @Test
    public void handsTheSavedLoginToThePage() {
        // The saved value m"1 contains a double quote, and the expected text shows it escaped as
        // \" inside a quoted argument. The argument therefore stays one string literal.
        js(activity, "saveMobileLoginStatus", "m\"1");
        js(activity, "getMobileUserInfo");
        assertEquals("javascript:loginMobileUser(\"m\\\"1\")", lastJs(activity));
        // The Wechat call passes openid, userName, userIcon and wechatUnionId in that order. The
        // QQ call passes the same values without the union id.
        activity.save("userName", "Wei");
        activity.save("userIcon", "i.png");
        activity.save("wechatUnionId", "un1");
        js(activity, "getWechatUserInfo");
        assertEquals("javascript:loginWechatUser(\"m\\\"1\",\"Wei\",\"i.png\",\"un1\")", lastJs(activity));
        js(activity, "getQQUserInfo");
        assertEquals("javascript:loginQQUser(\"m\\\"1\",\"Wei\",\"i.png\")", lastJs(activity));
    }

    @Test
    public void sharesToEachPlatform() {
        // Each share must produce exactly one ShareSDK log line. Parameters are kept in TreeMaps,
        // so keys print sorted, which fixes the expected text. shareToWechat goes through
        // OnekeyShare to WechatMoments with SSO off. QQ and Weibo get the title as both title and
        // text. The mini-program share uses shareType 11. Poster 9 shares the file
        // meltalor/share/9.jpg under external storage with shareType 2.
        js(activity, "shareToWechat", "http://s.example/1", "Gym", "http://s.example/1.png");
        js(activity, "shareToQQ", "http://s.example/2", "Run", "http://s.example/2.png");
        js(activity, "shareToWeibo", "http://s.example/3", "Swim", "http://s.example/3.png");
        js(activity, "shareToWechatFriend", "http://s.example/4", "Walk", "http://s.example/4.png", "pages/a?id=4");
        js(activity, "shareHaibaoToWechat", 9L);
        assertEquals(List.of(
                "OnekeyShare show {imageUrl=http://s.example/1.png, platform=WechatMoments, sso=false, title=Gym, url=http://s.example/1}",
                "QQ share {imageUrl=http://s.example/2.png, lcUrl=http://s.example/2, text=Run, title=Run, titleUrl=http://s.example/2, url=http://s.example/2}",
                "SinaWeibo share {imageUrl=http://s.example/3.png, lcUrl=http://s.example/3, text=Swim, title=Swim, titleUrl=http://s.example/3, url=http://s.example/3}",
                "Wechat share {imageUrl=http://s.example/4.png, shareType=11, text=Walk, title=Walk, url=http://s.example/4, wxPath=pages/a?id=4, wxUserName=YOUR_MINI_PROGRAM_ID}",
                "WechatMoments share {imagePath=" + Environment.getExternalStorageDirectory().getPath() + "/meltalor/share/9.jpg, shareType=2, text=meltalor}"),
                logs("ShareSDK"));
    }
}
