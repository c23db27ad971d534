/*
 * Checks the layout PolicyWebViewActivity builds: a root LinearLayout with a bar (back button,
 * centred title) above a WebView. It also checks that the activity loads its url and title extras,
 * and that back presses step through the WebView's history before finishing. A second case covers
 * the defaults used when no extras are given.
 */
package com.evbetec.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyWebViewActivityTest {

    private static LinearLayout root(PolicyWebViewActivity activity) {
        // The first child of the content frame is the activity's root layout. Both tests reach
        // views by child index, so reordering the views in the activity breaks them.
        return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsTitledBarOverPageAndStepsBackThroughHistory() {
        Intent intent = new Intent().putExtra("url", "https://docs.example/user-agreement.html").putExtra("title", "用户协议");
        PolicyWebViewActivity activity = Robolectric.buildActivity(PolicyWebViewActivity.class, intent).setup().get();
        LinearLayout bar = (LinearLayout) root(activity).getChildAt(0);
        ImageButton back = (ImageButton) bar.getChildAt(0);
        TextView title = (TextView) bar.getChildAt(1);
        WebView web = (WebView) root(activity).getChildAt(1);
        assertEquals(R.drawable.ic_arrow_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals("用户协议", title.getText().toString());
        assertEquals(Gravity.CENTER, title.getGravity());
        assertEquals("https://docs.example/user-agreement.html", shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView shadow keeps no real history, so setCanGoBack tells the activity
        // there is a page to return to.
        shadowOf(web).setCanGoBack(true);
        // The bar's button and the system back dispatcher both step back through history. The
        // goBack count goes to 1 and then 2, and the activity stays open.
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(false);
        // With no history left, back finishes the activity instead, and the goBack count stays at
        // 2.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExtrasLoadsPrivacyPageWithEmptyTitleAndBackButtonCloses() {
        PolicyWebViewActivity activity = Robolectric.buildActivity(PolicyWebViewActivity.class).setup().get();
        LinearLayout bar = (LinearLayout) root(activity).getChildAt(0);
        // A missing title extra gives an empty title, and a missing url falls back to the privacy
        // page.
        assertEquals("", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("https://docs.example/privacy", shadowOf((WebView) root(activity).getChildAt(1)).getLastLoadedUrl());
        // With no history, the bar's back button closes the activity.
        bar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
