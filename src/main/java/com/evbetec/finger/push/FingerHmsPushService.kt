package com.evbetec.finger.push

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

/**
 * Receives Huawei PushKit (HCM) lifecycle callbacks.
 *
 * onNewToken fires once the vendor issues a device token. Store it in
 * SharedPreferences so it can be handed to JS later via consumeStoredPushTokens.
 */
class FingerHmsPushService : HmsMessageService() {

    /**
     * Only non-blank tokens are cached, so a blank callback never overwrites a token still waiting
     * for JS to consume it.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        if (!token.isNullOrBlank()) {
            FingerPushModule.storePendingPushKitToken(applicationContext, token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
    }
}
