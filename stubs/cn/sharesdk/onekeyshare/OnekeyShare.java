// Stand-in for ShareSDK's one-key share screen: show() sends nothing anywhere,
// it writes what it was given to android.util.Log under the tag "ShareSDK".
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class OnekeyShare {
    private final Map<String, Object> values = new TreeMap<>();

    public void setPlatform(String platform) { values.put("platform", platform); }
    public void disableSSOWhenAuthorize() { values.put("sso", false); }
    public void setTitle(String title) { values.put("title", title); }
    public void setImageUrl(String url) { values.put("imageUrl", url); }
    public void setUrl(String url) { values.put("url", url); }

    public void show(Context context) {
        Log.i("ShareSDK", "OnekeyShare show " + values);
    }
}
