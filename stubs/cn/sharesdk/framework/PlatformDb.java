// Stand-in for ShareSDK's PlatformDb: what a platform knows of its signed-in user.
// Only a test's own put() fills it; the keys read are userId, userName, userIcon and unionid.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userId");
    }

    public String getUserName() {
        return values.get("userName");
    }

    public String getUserIcon() {
        return values.get("userIcon");
    }

    void clear() {
        values.clear();
    }
}
