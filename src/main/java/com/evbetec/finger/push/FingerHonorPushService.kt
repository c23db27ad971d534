package com.evbetec.finger.push

import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg

/**
 * Receives Honor Push lifecycle callbacks. New tokens are stored in
 * SharedPreferences until JS picks them up via consumeStoredPushTokens.
 */
class FingerHonorPushService : HonorMessageService() {

    override fun onNewToken(token: String?) {
        // Only non-blank tokens are stored; each new one overwrites any token JS has not yet
        // consumed.
        if (!token.isNullOrBlank()) {
            FingerPushModule.storePendingHonorToken(applicationContext, token)
        }
    }

    override fun onMessageReceived(msg: HonorPushDataMsg?) {
    }
}
