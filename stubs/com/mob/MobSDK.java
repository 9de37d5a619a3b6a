// Stand-in for Mob's SDK entry point: takes the privacy-policy answer and reports it taken.
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        callback.onComplete(null);
    }
}
