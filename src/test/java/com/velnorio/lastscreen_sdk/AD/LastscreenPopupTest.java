/*
 * Robolectric tests for LastscreenPopup, a dialog fragment holding an ad WebView and a close
 * button. The show helper attaches the popup to a real activity and checks that the WebView sits
 * in the dialog's window beside exactly one other view. The tests then press that button with and
 * without a finish callback, and recreate the activity to see what becomes of the popup.
 */
package com.velnorio.lastscreen_sdk.AD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LastscreenPopupTest {

    /** Shows the popup as an app does and returns its close button. */
    private ImageButton show(AppCompatActivity activity, LastscreenPopup popup, WebView webView) {
        popup.show(activity.getFragmentManager(), "popup");
        // DialogFragment.show only commits a transaction, so the looper is idled before the dialog
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.getDialog().isShowing());
        assertSame(popup.getDialog().getWindow().getDecorView(), webView.getRootView());
        ViewGroup adView = (ViewGroup) webView.getParent();
        // The test expects exactly two children beside the WebView's parent and takes the second
        // as the close button.
        assertEquals(2, adView.getChildCount());
        return (ImageButton) adView.getChildAt(1);
    }

    @Test
    public void closeButtonDismissesThenCallsFinishCallback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebView webView = new WebView(activity);
        final int[] finished = {0};
        // Width 300 and height 200, a finish callback and two flags. With a callback, closing runs
        // it once and leaves the activity open even with the first flag true.
        LastscreenPopup popup = new LastscreenPopup(activity, webView, 300, 200, () -> finished[0]++, true, false);

        show(activity, popup, webView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, finished[0]);
        assertFalse(popup.isAdded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutCallbackActivityCloseDecidesWhetherActivityFinishes() {
        for (boolean activityClose : new boolean[]{true, false}) {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            WebView webView = new WebView(activity);
            // With a null callback, the first flag alone decides whether pressing close also
            // finishes the activity.
            LastscreenPopup popup = new LastscreenPopup(activity, webView, 300, 200, null, activityClose);

            show(activity, popup, webView).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(popup.isAdded());
            assertEquals(activityClose, activity.isFinishing());
        }
    }

    @Test
    public void aRecreatedActivityDropsThePopupThatHasNoWebViewLeft() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        WebView webView = new WebView(controller.get());
        show(controller.get(), new LastscreenPopup(controller.get(), webView, 300, 200, null, false, false), webView);

        // After recreation the new fragment manager must hold no popup under the tag, because the
        // new instance has no WebView to show.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.get().getFragmentManager().findFragmentByTag("popup"));
    }
}
