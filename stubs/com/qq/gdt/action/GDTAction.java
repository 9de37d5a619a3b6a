// Stand-in for Tencent's ad-tracking service: nothing is sent anywhere,
// each call and its values are written to android.util.Log under the tag "GDTAction".
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    public static void logAction(String action, JSONObject params) {
        Log.i("GDTAction", "logAction " + action + " " + params);
    }

    public static void setUserUniqueId(String id) {
        Log.i("GDTAction", "setUserUniqueId " + id);
    }
}
