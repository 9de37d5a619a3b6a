/*
 * Tests the bridge calls that open links and apps, on a fresh ScheduleActivity per test. A target
 * app counts as installed once install gives its package a launcher activity, and opened reports
 * the url of the started view intent, with its package in front when one is set, or null when
 * nothing started. Links to known sites become the matching app's own scheme only while that app
 * is installed; otherwise the plain link opens.
 */
package com.meltalor;

import static com.meltalor.Launcher.js;
import static com.meltalor.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private final ScheduleActivity activity = launch();

    /**
     * Registers a Main activity with a MAIN and LAUNCHER filter, which is enough for isInstalled
     * and openApp to find the package, as the tests below show.
     */
    private void install(String pkg) throws PackageManager.NameNotFoundException {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** What the bridge call opened: the url viewed, in the app it was handed to, if any. */
    private String opened(String call, Object... args) {
        js(activity, call, args);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getPackage() == null ? intent.getDataString() : intent.getPackage() + " " + intent.getDataString();
    }

    @Test
    public void openUrlUsesTheInstalledAppElseThePlainLink() throws Exception {
        // Before any app is installed, the link opens unchanged.
        assertEquals("https://www.moretickets.com/content/42", opened("openUrl", "https://www.moretickets.com/content/42"));
        install("com.juqitech.niumowang");
        install("com.tencent.edu");
        install("com.netease.edu.study");
        install("cn.damai");
        // With the apps present, each known site's link is rewritten to that app's scheme,
        // carrying an id taken from the link's path or query; an unknown host stays a plain link.
        assertEquals("moretickets://moretickets.com/show_detail?showId=42", opened("openUrl", "https://www.moretickets.com/content/42"));
        assertEquals("tencentedu://openpage/coursedetail?courseid=7", opened("openUrl", "https://ke.qq.com/course/7"));
        assertEquals("yktaphone://open.url?url=aHR0cHM6Ly9zdHVkeS4xNjMuY29tL2NvdXJzZS8x", opened("openUrl", "https://study.163.com/course/1"));
        assertEquals("damai://V1/ProjectPage?id=9", opened("openUrl", "https://detail.damai.cn/item.htm?id=9"));
        assertEquals("http://s.example/x", opened("openUrl", "http://s.example/x"));
    }

    @Test
    public void openUrlWithInfoUsesEachChannelsApp() throws Exception {
        // Without its app, one channel opens nothing at all while another falls back to its web
        // link, so the fallback differs per channel.
        assertNull(opened("openUrlWithInfo", "Moreticket", "https://www.moretickets.com/content/42"));
        assertEquals("https://www.douban.com/event/5/", opened("openUrlWithInfo", "Douban", "https://www.douban.com/event/5/"));
        for (String pkg : new String[] {"com.juqitech.niumowang", "com.sankuai.movie", "com.douban.frodo", "cn.damai", "com.netease.edu.study"}) {
            install(pkg);
        }
        assertEquals("moretickets://moretickets.com/show_detail?showId=42", opened("openUrlWithInfo", "Moreticket", "https://www.moretickets.com/content/42"));
        // The channel value, not the url's host, picks the rewrite: here the id 77 is placed into
        // a different site's page, which is passed url-encoded to the app.
        assertEquals("meituanmovie://www.meituan.com/web?url=https%3A%2F%2Fh5.dianping.com%2Fapp%2Fmyshow%2F%23%2Fdetail%2F77%3Futm_source%3Dmsite",
                opened("openUrlWithInfo", "Gewara", "http://www.gewara.com/detail/77"));
        assertEquals("douban://douban.com/movie/123/", opened("openUrlWithInfo", "DoubanApp", "https://movie.douban.com/subject/123/"));
        assertEquals("douban://douban.com/event/5/", opened("openUrlWithInfo", "Douban", "https://www.douban.com/event/5/"));
        assertEquals("damai://V1/ProjectPage?id=9", opened("openUrlWithInfo", "Damai", "https://detail.damai.cn/item.htm?id=9"));
        assertEquals("yktaphone://open.url?url=aHR0cHM6Ly9zdHVkeS4xNjMuY29tL2NvdXJzZS8x", opened("openUrlWithInfo", "Netease", "https://study.163.com/course/1"));
        assertEquals("http://s.example/x", opened("openUrlWithInfo", "Other", "http://s.example/x"));
    }

    @Test
    public void openAppStartsTheLiveVideoAppOrSaysWhy() throws Exception {
        // Without the app, a known platform name gets a not-installed toast and an unknown name a
        // different toast; once the app is installed, openApp starts its package.
        js(activity, "openApp", "youku");
        assertEquals("打开直播平台失败,可能还未安装优酷视频", ShadowToast.getTextOfLatestToast());
        js(activity, "openApp", "nosuch");
        assertEquals("未知的平台", ShadowToast.getTextOfLatestToast());
        install("com.qiyi.video");
        js(activity, "openApp", "aiqiyi");
        assertEquals("com.qiyi.video", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void appStoresAndInstalledApps() throws Exception {
        // With no channel in the metadata, the store link is a plain web page; a channel value
        // picks that store's package with a market url.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.meltalor", opened("jumpToAppStore"));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.meltalor").applicationInfo.metaData.putString("Richeng8Channel", "huawei");
        assertEquals("com.huawei.appmarket market://details?id=com.meltalor", opened("jumpToAppStore"));
        assertEquals("com.oppo.market market://details?id=com.meltalor", opened("jumpToSpecifiedAppStore", "com.oppo.market"));

        // Once started activities must resolve, a store package that is not installed makes the
        // call start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(opened("jumpToSpecifiedAppStore", "com.xiaomi.market"));

        // isInstalled answers with a boolean that follows install.
        assertEquals(false, js(activity, "isInstalled", "cn.damai"));
        install("cn.damai");
        assertEquals(true, js(activity, "isInstalled", "cn.damai"));
    }
}
