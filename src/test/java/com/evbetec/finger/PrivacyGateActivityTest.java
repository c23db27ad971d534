/*
 * Drives PrivacyGateActivity's consent dialog through its buttons and links. Agreeing stores
 * consent, forwards the launch extras to MainActivity and finishes the gate; a later launch then
 * skips the dialog. Refusing shows a reminder that either returns to the consent dialog or, on a
 * second refusal, finishes without storing consent or starting anything. The two links in the
 * consent text open PolicyWebViewActivity with a url and a title. Dialogs appear only after the
 * main looper runs, so each step idles before reading ShadowDialog.getLatestDialog.
 */
package com.evbetec.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGateActivityTest {

    private static ActivityController<PrivacyGateActivity> launch() {
        // Every launch carries orderId "A17", so the forwarded intent can be checked for it.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("orderId", "A17");
        return Robolectric.buildActivity(PrivacyGateActivity.class, intent).setup();
    }

    private static AlertDialog shownDialog() {
        // The dialog is shown from posted work, so the looper must be idled before the latest
        // dialog is taken.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static TextView consentText(AlertDialog dialog) {
        // Walks from the title view to the window root and finds the custom panel. It takes that
        // panel's first touchable view and uses the parent of that view as the ScrollView. This
        // relies on that first touchable sitting directly inside the ScrollView, whose first child
        // is the consent text.
        ScrollView scroll = (ScrollView) ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle))
                .getRootView().findViewById(androidx.appcompat.R.id.custom).getTouchables().get(0).getParent();
        return (TextView) scroll.getChildAt(0);
    }

    @Test
    public void agreeingStoresConsentAndForwardsExtrasToMain() {
        PrivacyGateActivity gate = launch().get();
        AlertDialog dialog = shownDialog();
        assertEquals("欢迎使用照护同道", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(consentText(dialog).getText().toString().startsWith("本个人信息保护指引将通过《用户协议》和《隐私政策》"));
        assertEquals("同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Nothing is started while the dialog waits for an answer.
        assertNull(shadowOf(gate).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run before consent and the started intent are
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(PrivacyGateActivity.Companion.isAgreed(gate));
        Intent main = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("A17", main.getStringExtra("orderId"));
        // The gate finishes itself after forwarding, so it does not stay under MainActivity.
        assertTrue(gate.isFinishing());

        // A later launch skips the dialog.
        PrivacyGateActivity again = launch().get();
        // The second launch forwards during setup with the same extras and no dialog, because
        // consent is now stored.
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals("A17", direct.getStringExtra("orderId"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusingShowsReminderThatLoopsBackOrExits() {
        PrivacyGateActivity gate = launch().get();
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog reminder = shownDialog();
        assertEquals("温馨提示", ((TextView) reminder.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The reminder's positive button brings back the consent dialog, and the gate stays open.
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog consent = shownDialog();
        assertEquals("欢迎使用照护同道", ((TextView) consent.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(gate.isFinishing());

        // Refusing again shows the reminder once more; its negative button then exits.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The exit finishes the gate without storing consent and without starting MainActivity.
        assertTrue(gate.isFinishing());
        assertFalse(PrivacyGateActivity.Companion.isAgreed(gate));
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void policyLinksOpenTheWebPage() {
        PrivacyGateActivity gate = launch().get();
        TextView consent = consentText(shownDialog());
        Spanned text = (Spanned) consent.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans are expected. The loop expects the user agreement link
        // before the privacy link.
        assertEquals(2, links.length);
        String[][] expected = {
                {"《用户协议》", "https://docs.example/user-agreement.html", "用户协议"},
                {"《隐私政策》", "https://docs.example/privacy", "隐私政策"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            // Calling onClick directly acts like a tap on the span. getNextStartedActivity
            // consumes the intent, so each pass of the loop sees only the page its own link
            // started.
            links[i].onClick(consent);
            Intent page = shadowOf(gate).getNextStartedActivity();
            assertEquals(PolicyWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(expected[i][1], page.getStringExtra("url"));
            assertEquals(expected[i][2], page.getStringExtra("title"));
        }
    }
}
