/*
 * Builds the same launcher intent Android would send, runs PrivacyGateActivity through setup, and
 * prints three things: the activity's name, the visible text of a dialog if one is showing, and
 * the class of any activity the gate started. print walks the view tree depth first, in child
 * order.
 */
package com.evbetec.finger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn -q test -Dtest=StartApp): launches the app's launcher activity as Android
 * does, here under Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setClass fixes the component as PrivacyGateActivity, so the launch does not depend on
        // resolving the manifest's launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), PrivacyGateActivity.class);
        PrivacyGateActivity gate = Robolectric.buildActivity(PrivacyGateActivity.class, launch).setup().get();
        System.out.println("== " + gate.getClass().getSimpleName());
        // There may be no dialog, or one that is already dismissed, for example when consent is
        // already stored. Only a dialog that is showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
        Intent next = shadowOf(gate).getNextStartedActivity();
        // This is null while the gate is still waiting on its dialog. When the gate has forwarded,
        // the target's class name is printed.
        if (next != null) System.out.println("-> " + next.getComponent().getClassName());
    }

    static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped. A Button, being a TextView, is printed in brackets, so a button
        // reading OK prints as [OK].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
