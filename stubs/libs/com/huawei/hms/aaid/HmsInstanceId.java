// Stand-in for Huawei Push Kit (not served). The token server can't be had: the token is made
// from the app id, the scope and the package; an app id that isn't a number is refused, as the
// server refuses an unknown app.
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws Exception {
        if (!appId.matches("\\d+")) throw new Exception("invalid app id: " + appId);
        String seed = appId + "/" + scope + "/" + context.getPackageName();
        return "hms:" + UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }
}
