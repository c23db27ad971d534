package com.evbetec.finger.push

import android.content.Context
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * Receives Xiaomi MiPush lifecycle callbacks. We log register results and route
 * notification taps through the shared handler.
 */
class FingerMipushReceiver : PushMessageReceiver() {

    override fun onReceiveRegisterResult(
        context: Context?,
        message: MiPushCommandMessage?,
    ) {
        // Logged only; the register result code is never forwarded to JS.
        Log.i("FingerMipush", "register result: ${message?.resultCode}")
    }

    override fun onNotificationMessageClicked(
        context: Context?,
        message: MiPushMessage?,
    ) {
        // A tap missing context or message is dropped, neither cached nor emitted.
        if (context != null && message != null) {
            FingerPushModule.handleNotificationTap(context, message.content)
        }
    }
}
