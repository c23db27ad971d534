/*
 * Robolectric tests for FingerPushModule: each test builds MainActivity, takes its React context
 * and the registered module, and reads the events sent to JS through JsEvents by event name. Tests
 * steer vendor outcomes by editing the package's application metadata, the SharedPreferences file
 * "finger_push_vendor" and broadcasts, and they idle the main looper wherever queued work must run
 * before asserting.
 */
package com.evbetec.finger.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evbetec.finger.JsEvents;
import com.evbetec.finger.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.huawei.hms.aaid.HmsInstanceId;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FingerPushModuleTest {
    private ReactApplicationContext context;
    private FingerPushModule push;
    private JsEvents js;

    @Before
    public void startHost() {
        context = Robolectric.buildActivity(MainActivity.class).setup().get().getReactContext();
        push = context.getNativeModule(FingerPushModule.class);
        js = new JsEvents(context);
    }

    private Bundle metaData() {
        // Returns Robolectric's live metadata bundle for this package, so a put or remove here
        // changes what the module reads on its next fetch within the same test.
        return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData;
    }

    private List<String> mipushCommands() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PushMessageReceiver.ACTION_RECEIVE_MESSAGE.equals(i.getAction())) {
                // Each MiPush command broadcast becomes "command:argument", e.g.
                // "set-alias:patient-9".
                out.add(i.getStringExtra("command") + ":" + i.getStringExtra("argument"));
            }
        }
        return out;
    }

    @Test
    public void vendorTokensReachJs() throws Exception {
        push.reportPushToken("jpush", "t-1");
        // The JPush report is read at once with named, without waiting, so it must reach JsEvents
        // synchronously.
        assertEquals(Map.of("provider", "jpush", "token", "t-1"), js.named("FingerVendorPushToken").get(0));

        push.fetchPushKitToken();
        // The Push Kit token arrives later, so await waits for a second token event; index 0 is
        // still the jpush one.
        Map<String, Object> pushKit = js.await("FingerVendorPushToken", 2).get(1);
        assertEquals("pushKit", pushKit.get("provider"));
        assertEquals(HmsInstanceId.getInstance(context).getToken("100000001", "HCM"), pushKit.get("token"));

        // Changing the Huawei app id makes the next fetch fail, and the failure arrives as the
        // first FingerPushDebug event rather than as a token.
        metaData().putString("com.huawei.hms.client.appid", "appid=unknown");
        push.fetchPushKitToken();
        Map<String, Object> debug = js.await("FingerPushDebug", 1).get(0);
        assertEquals("getToken-exception", debug.get("stage"));
        assertEquals(-1, debug.get("code"));

        push.fetchHonorToken();
        Map<String, Object> honor = js.named("FingerVendorPushToken").get(2);
        assertEquals("honorPush", honor.get("provider"));
        assertTrue(((String) honor.get("token")).startsWith("honor:"));
        // A blank Honor app id, and then a missing one, each yield a debug stage and no token,
        // which the final count of three tokens confirms.
        metaData().putString("com.hihonor.push.app_id", " ");
        push.fetchHonorToken();
        assertEquals("getToken-empty", js.named("FingerPushDebug").get(1).get("stage"));
        metaData().remove("com.hihonor.push.app_id");
        push.fetchHonorToken();
        assertEquals("getToken-failed", js.named("FingerPushDebug").get(2).get("stage"));
        assertEquals(3, js.named("FingerVendorPushToken").size());
    }

    @Test
    public void mipushRegistersAndSetsNonBlankAliases() {
        push.mipushInit();
        push.setMipushAlias("patient-9");
        push.setMipushAlias("  ");
        push.unsetMipushAlias("patient-9");
        push.unsetMipushAlias("");
        // Idling the main looper runs any queued MiPush work before the broadcasts are read; the
        // two blank aliases must produce no command.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("register:YOUR_MIPUSH_APP_ID", "set-alias:patient-9", "unset-alias:patient-9"), mipushCommands());
        assertTrue(js.named("FingerPushDebug").isEmpty());
    }

    @Test
    public void storedTokensAreEmittedOnce() {
        // The vendor services store tokens from onNewToken and skip the blank Honor token; the
        // second consume emitting nothing shows that consuming removes what it sent.
        Robolectric.buildService(FingerHmsPushService.class).create().get().onNewToken("hms-token");
        FingerHonorPushService honor = Robolectric.buildService(FingerHonorPushService.class).create().get();
        honor.onNewToken("honor-token");
        honor.onNewToken(" ");
        push.consumeStoredPushTokens();
        push.consumeStoredPushTokens();
        List<Map<String, Object>> tokens = js.named("FingerVendorPushToken");
        assertEquals(2, tokens.size());
        assertEquals(Map.of("provider", "pushKit", "token", "hms-token"), tokens.get(0));
        assertEquals(Map.of("provider", "honorPush", "token", "honor-token"), tokens.get(1));
    }

    private void tap(String payload) {
        // The broadcast is limited to this package, and idling delivers it before the caller
        // asserts.
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("type", "notification_clicked").putExtra("content", payload));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationTapsAreCachedAndReplayedWithinTenMinutes() {
        tap("{\"page\":\"report\"}");
        assertEquals("{\"page\":\"report\"}", js.named("FingerNotificationTap").get(0).get("payload"));
        // A tap is emitted at once and also stored; the first consume replays it as the second
        // event and clears it, so the next consume adds none.
        push.consumeStoredNotificationTap();
        push.consumeStoredNotificationTap();
        assertEquals(2, js.named("FingerNotificationTap").size());

        tap("old");
        // Backdating the stored tap by 11 minutes puts it outside the ten-minute replay window, so
        // the following consume emits nothing.
        context.getSharedPreferences("finger_push_vendor", Context.MODE_PRIVATE).edit()
                .putLong("pending_notification_tap_at", System.currentTimeMillis() - 11 * 60 * 1000L).apply();
        push.consumeStoredNotificationTap();
        tap("cleared");
        // Clearing drops the stored "cleared" tap, so of four events the last is that tap's live
        // emission, not a replay.
        push.clearStoredNotificationTap();
        push.consumeStoredNotificationTap();
        List<Map<String, Object>> taps = js.named("FingerNotificationTap");
        assertEquals(4, taps.size());
        assertEquals("cleared", taps.get(3).get("payload"));
    }
}
