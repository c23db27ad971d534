/*
 * Connects three vendor push SDKs to React Native JS by turning token fetches, stored tokens and
 * notification taps into device events named FingerVendorPushToken, FingerNotificationTap and
 * FingerPushDebug. Tokens from the vendor service callbacks and the latest tap wait in one private
 * SharedPreferences file until JS calls a consume method, which reads the value, removes it and
 * then emits it. A volatile companion reference points at the live module: it is set on
 * construction and cleared on invalidate, so native code outside React can emit a tap at once
 * while a module exists. Token fetch and init failures become debug events; alias failures are
 * silently swallowed.
 */
package com.evbetec.finger.push

import android.content.Context
import android.content.pm.PackageManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.huawei.hms.aaid.HmsInstanceId
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * The companion writers and the consume methods must use this same file name, or neither side
 * would see the other's values.
 */
private const val PREFS = "finger_push_vendor"
private const val KEY_PUSHKIT = "pending_pushkit"
private const val KEY_HONOR = "pending_honor"
/**
 * The tap payload and its timestamp are always written together and removed together; the
 * timestamp decides whether a cached payload is still emitted.
 */
private const val KEY_TAP = "pending_notification_tap"
private const val KEY_TAP_AT = "pending_notification_tap_at"

// How long a cached notification tap stays valid before it is dropped.
private const val TAP_CACHE_TTL_MS = 10 * 60 * 1000L

// Xiaomi (MiPush) credentials used by MiPushClient.registerPush().
private const val MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID"
private const val MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY"

class FingerPushModule(private val reactCtx: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactCtx) {

    override fun getName(): String = "FingerPushModule"

    /**
     * Each new instance replaces the static reference, so after a React reload the newest module
     * receives live taps.
     */
    init {
        moduleInstance = this
    }

    override fun invalidate() {
        // The identity check stops an older instance, invalidated after a newer one was built,
        // from clearing the newer reference.
        if (moduleInstance === this) moduleInstance = null
        super.invalidate()
    }

    @ReactMethod
    fun reportPushToken(provider: String, token: String) {
        emit(provider, token)
    }

    @ReactMethod
    fun fetchPushKitToken() {
        // HMS getToken() blocks — run off the main thread.
        Thread {
            // The whole body is wrapped because an uncaught exception on a plain Thread would
            // terminate the process instead of reaching JS.
            try {
                val ctx = reactCtx.applicationContext
                val appInfo = ctx.packageManager.getApplicationInfo(
                    ctx.packageName,
                    PackageManager.GET_META_DATA,
                )
                // The meta-data value may carry an "appid=" prefix; keep only what follows it.
                val appId =
                    appInfo.metaData
                        ?.getString("com.huawei.hms.client.appid")
                        ?.substringAfter("appid=")
                        ?.trim()
                // Without an app id the thread ends quietly, emitting neither a token nor a debug
                // event.
                if (appId.isNullOrBlank()) return@Thread
                val token = HmsInstanceId.getInstance(ctx).getToken(appId, "HCM")
                // The token event is emitted from this worker thread; a blank token produces no
                // event.
                if (!token.isNullOrBlank()) emit("pushKit", token)
            } catch (e: Exception) {
                emitPushDebug("pushKit", "getToken-exception", -1, e.message)
            }
        }.start()
    }

    @ReactMethod
    fun fetchHonorToken() {
        try {
            val client = HonorPushClient.getInstance()
            // The client is initialised on every fetch; the token or error arrives later only
            // through the callback events.
            client.init(reactCtx.applicationContext, true)
            client.getPushToken(object : HonorPushCallback<String?> {
                override fun onSuccess(token: String?) {
                    if (!token.isNullOrBlank()) emit("honorPush", token)
                    else emitPushDebug("honorPush", "getToken-empty", 0, "onSuccess but token blank")
                }
                override fun onFailure(errorCode: Int, errorString: String?) {
                    emitPushDebug("honorPush", "getToken-failed", errorCode, errorString)
                }
            })
        } catch (e: Exception) {
            emitPushDebug("honorPush", "init-exception", -1, e.message)
        }
    }

    /**
     * Initialise Xiaomi MiPush registration, reporting a debug event if the
     * credentials are missing or registration throws.
     */
    @ReactMethod
    fun mipushInit() {
        try {
            // Both constants must be non-blank; otherwise registration is skipped and a debug
            // event with code 0 is sent.
            if (MIPUSH_APP_ID.isNotBlank() && MIPUSH_APP_KEY.isNotBlank()) {
                MiPushClient.registerPush(
                    reactCtx.applicationContext,
                    MIPUSH_APP_ID,
                    MIPUSH_APP_KEY,
                )
            } else {
                emitPushDebug("mipush", "init-missing-config", 0, "MIPUSH_APP_ID/APP_KEY not set")
            }
        } catch (e: Exception) {
            emitPushDebug("mipush", "init-exception", 0, e.message)
        }
    }

    /** Bind this device's MiPush identity to an alias. */
    @ReactMethod
    fun setMipushAlias(alias: String) {
        try {
            // A blank alias is ignored and any exception is dropped, so JS gets no result either
            // way.
            if (alias.isNotBlank()) MiPushClient.setAlias(reactCtx.applicationContext, alias, null)
        } catch (_: Exception) {
        }
    }

    @ReactMethod
    fun unsetMipushAlias(alias: String) {
        try {
            if (alias.isNotBlank()) MiPushClient.unsetAlias(reactCtx.applicationContext, alias, null)
        } catch (_: Exception) {
        }
    }

    /**
     * Read-and-clear any vendor push tokens that arrived via HmsMessageService.onNewToken
     * or HonorMessageService.onNewToken.
     */
    @ReactMethod
    fun consumeStoredPushTokens() {
        val prefs = reactCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val pushKit = prefs.getString(KEY_PUSHKIT, null)
        // Each provider is checked on its own, and the value is removed before emitting, so a
        // stored token is delivered at most once.
        if (!pushKit.isNullOrBlank()) {
            prefs.edit().remove(KEY_PUSHKIT).apply()
            emit("pushKit", pushKit)
        }
        val honor = prefs.getString(KEY_HONOR, null)
        if (!honor.isNullOrBlank()) {
            prefs.edit().remove(KEY_HONOR).apply()
            emit("honorPush", honor)
        }
    }

    /**
     * Read-and-clear the cached notification tap, emitting it only if it is
     * still within the TTL.
     */
    @ReactMethod
    fun consumeStoredNotificationTap() {
        val prefs = reactCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val payload = prefs.getString(KEY_TAP, null)
        val cachedAt = prefs.getLong(KEY_TAP_AT, 0L)
        // With no payload the timestamp is left as it is.
        if (payload.isNullOrBlank()) return
        // The tap is cleared even when stale, so an expired tap is not retried. With the TTL of
        // 600000 ms, a tap consumed 9 minutes later (540000 ms) is emitted, one consumed after 11
        // minutes (660000 ms) is dropped, and a missing timestamp (0) is never emitted.
        prefs.edit().remove(KEY_TAP).remove(KEY_TAP_AT).apply()
        if (cachedAt > 0L && System.currentTimeMillis() - cachedAt <= TAP_CACHE_TTL_MS) {
            emitNotificationTap(payload)
        }
    }

    /**
     * Clear the cached tap.
     */
    @ReactMethod
    fun clearStoredNotificationTap() {
        reactCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove(KEY_TAP)
            .remove(KEY_TAP_AT)
            .apply()
    }

    private fun emitNotificationTap(payload: String) {
        val params = Arguments.createMap().apply { putString("payload", payload) }
        reactCtx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("FingerNotificationTap", params)
    }

    /**
     * Shared by reportPushToken, both fetch methods and consumeStoredPushTokens, so JS gets every
     * token on one event with a provider label.
     */
    private fun emit(provider: String, token: String) {
        val params = Arguments.createMap().apply {
            putString("provider", provider)
            putString("token", token)
        }
        reactCtx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("FingerVendorPushToken", params)
    }

    /**
     * Exceptions are swallowed so reporting from inside error handlers cannot throw again; a null
     * message is sent as an empty string.
     */
    private fun emitPushDebug(provider: String, stage: String, code: Int, message: String?) {
        try {
            val params = Arguments.createMap().apply {
                putString("provider", provider)
                putString("stage", stage)
                putInt("code", code)
                putString("message", message ?: "")
                putString("brand", android.os.Build.BRAND)
                putString("model", android.os.Build.MODEL)
            }
            reactCtx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("FingerPushDebug", params)
        } catch (_: Exception) {
        }
    }

    companion object {
        /**
         * Volatile because the reference is written on the React side and read from push receiver
         * threads.
         */
        @Volatile
        private var moduleInstance: FingerPushModule? = null

        /**
         * A newer token overwrites an unread older one, so only the latest per provider is kept.
         */
        fun storePendingPushKitToken(context: Context, token: String) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PUSHKIT, token).apply()
        }

        fun storePendingHonorToken(context: Context, token: String) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_HONOR, token).apply()
        }

        /**
         * Cache a tap payload from anywhere on the native side and emit if the
         * FingerPushModule instance is alive.
         */
        fun handleNotificationTap(context: Context, payload: String?) {
            // Null or blank payloads are neither cached nor emitted.
            if (payload.isNullOrBlank()) return
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_TAP, payload)
                .putLong(KEY_TAP_AT, System.currentTimeMillis())
                .apply()
            // The tap stays cached even after a live emit, so a consumeStoredNotificationTap call
            // within the TTL emits it again unless clearStoredNotificationTap runs first.
            moduleInstance?.let { instance ->
                try { instance.emitNotificationTap(payload) } catch (_: Exception) {}
            }
        }
    }
}
