// Stand-in for the Xiaomi MiPush SDK (not served): turns the broadcast that the system delivers
// into the receiver's callbacks (a register result, a tapped notification).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_ARGUMENT = "argument";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_CONTENT = "content";
    public static final String TYPE_COMMAND = "command";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only register results and notification clicks are dispatched; alias command results and
        // pass-through messages are dropped, while the MiPush SDK also reports them, for example
        // through onCommandResult.
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        } else if (TYPE_COMMAND.equals(type)
                && MiPushClient.COMMAND_REGISTER.equals(intent.getStringExtra(EXTRA_COMMAND))) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER,
                    intent.getLongExtra(EXTRA_RESULT_CODE, -1L)));
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
