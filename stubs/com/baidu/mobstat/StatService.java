// Stand-in for Baidu's analytics service: nothing is sent anywhere,
// each call and its values are written to android.util.Log under the tag "StatService".
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class StatService {
    public static void recordException(Context context, Throwable throwable) {
        Log.i("StatService", "recordException " + throwable.getMessage());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("StatService", "onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        Log.i("StatService", "onEvent " + eventId + " " + label + " " + acc + " " + new TreeMap<>(attributes));
    }
}
