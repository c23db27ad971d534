// Stand-in for the Honor push SDK (not served). The token server can't be had: the token is made
// from the app id in the manifest's meta-data (com.hihonor.push.app_id) and the package, and comes
// through the callback; without an app id, or before init, the call fails; a blank app id gets a
// blank token.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class HonorPushClient {
    public static final int ERROR_NOT_INITIALIZED = 8001;
    public static final int ERROR_NO_APP_ID = 8002;
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(ERROR_NOT_INITIALIZED, "not initialized");
            return;
        }
        String appId = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get("com.hihonor.push.app_id") != null) {
                appId = String.valueOf(metaData.get("com.hihonor.push.app_id"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (appId == null) {
            callback.onFailure(ERROR_NO_APP_ID, "com.hihonor.push.app_id missing");
        } else if (appId.trim().isEmpty()) {
            callback.onSuccess("");
        } else {
            String seed = appId + "/" + context.getPackageName();
            callback.onSuccess("honor:" + UUID.nameUUIDFromBytes(seed.getBytes()));
        }
    }
}
