/*
 * Runs the start-up path end to end. Consent is stored first, then PrivacyGateActivity is launched
 * with extras, and MainActivity is started from the intent the gate forwards. The test then checks
 * that the React context holds the app's native modules and points at MainActivity. Finally it
 * checks that MyIntentModule gives JS the same extras the gate received.
 */
package com.evbetec.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evbetec.finger.MyIntent.MyIntentModule;
import com.evbetec.finger.push.FingerPushModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationHostTest {

    @Test
    public void hostCreatesTheAppModulesAndHandsJsTheExtrasFromTheGate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // With consent already stored, the gate forwards at once during setup instead of showing
        // the consent dialog.
        PrivacyGateActivity.Companion.setAgreed(RuntimeEnvironment.getApplication());
        PrivacyGateActivity gate = Robolectric.buildActivity(PrivacyGateActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("orderId", "A17").putExtra("visits", 3)).setup().get();
        // The gate's forwarded intent is used to build MainActivity, so the extras must survive
        // that hand-off.
        Intent forwarded = shadowOf(gate).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        ReactApplicationContext context = main.getReactContext();
        assertNotNull(context.getNativeModule(FingerPushModule.class));
        assertEquals("FingerPushModule", context.getNativeModule(FingerPushModule.class).getName());
        MyIntentModule intentModule = context.getNativeModule(MyIntentModule.class);
        assertEquals(main, context.getCurrentActivity());

        JsEvents.RecordingPromise promise = new JsEvents.RecordingPromise();
        // The promise is read straight after the call, without await, so getIntentExtras is
        // expected to resolve before it returns.
        intentModule.getIntentExtras(promise);
        Map<?, ?> extras = (Map<?, ?>) promise.value;
        assertEquals("A17", extras.get("orderId"));
        // The int extra arrives as the Integer 3, not as a string or a double.
        assertEquals(3, extras.get("visits"));
    }
}
