// Stand-in for ShareSDK's Platform: the sign-in and sharing service is not rebuilt here.
// showUser signs nobody in by itself: it reports the user only when a test's own call
// has put one into this platform's PlatformDb. share and removeAccount send nothing anywhere,
// they write what they were given to android.util.Log under the tag "ShareSDK".
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE_IMAGE = 2;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        if (db.getUserId() == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + ": nobody signed in"));
        } else {
            // Passes an empty map, whereas the real platform passes the fetched user's details;
            // callers must read the user from getDb() here.
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        }
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
        Log.i("ShareSDK", name + " removeAccount");
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " share " + params.values);
    }

    public static class ShareParams {
        final Map<String, Object> values = new TreeMap<>();

        public void setTitle(String title) { values.put("title", title); }
        public void setText(String text) { values.put("text", text); }
        public void setUrl(String url) { values.put("url", url); }
        public void setLcUrl(String url) { values.put("lcUrl", url); }
        public void setTitleUrl(String url) { values.put("titleUrl", url); }
        public void setImageUrl(String url) { values.put("imageUrl", url); }
        public void setImagePath(String path) { values.put("imagePath", path); }
        public void setShareType(int type) { values.put("shareType", type); }
        public void setWxUserName(String userName) { values.put("wxUserName", userName); }
        public void setWxPath(String path) { values.put("wxPath", path); }
    }
}
