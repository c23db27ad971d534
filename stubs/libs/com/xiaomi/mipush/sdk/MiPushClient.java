// Stand-in for the Xiaomi MiPush SDK (not served). The push server can't be had: each command is
// answered at once by the broadcast that the system would deliver to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    public static void registerPush(Context context, String appId, String appKey) {
        // An app without credentials is refused (result code 70000001).
        long resultCode = appId.isEmpty() || appKey.isEmpty() ? 70000001L : 0L;
        sendCommandResult(context, COMMAND_REGISTER, appId, resultCode);
    }

    public static void setAlias(Context context, String alias, String category) {
        sendCommandResult(context, COMMAND_SET_ALIAS, alias, 0L);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sendCommandResult(context, COMMAND_UNSET_ALIAS, alias, 0L);
    }

    private static void sendCommandResult(Context context, String command, String argument, long resultCode) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command)
                .putExtra(PushMessageReceiver.EXTRA_ARGUMENT, argument)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, resultCode));
    }
}
