/*
 * Drives ExampleActivity end to end under Robolectric. It starts the ad server, builds the
 * activity and waits for the ad's WebView. It ends that page load by hand and presses back, then
 * waits for the popup dialog and for a request whose URI contains /count, printing both. The
 * server is stopped in finally, so a failed or timed-out wait never leaves it running.
 */
package com.velnorio.lastscreen_sdk.example;

import static com.velnorio.lastscreen_sdk.LastscreenTestSupport.adWebView;
import static com.velnorio.lastscreen_sdk.LastscreenTestSupport.await;
import static com.velnorio.lastscreen_sdk.LastscreenTestSupport.finishPage;

import com.velnorio.lastscreen_sdk.LastscreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServerStub;

/**
 * Runs ExampleActivity under Robolectric against the ad-server stand-in and prints what the SDK
 * reported: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStub server = LastscreenTestSupport.startAdServer();
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            await(() -> adWebView(activity.ad) != null);
            // showAD brings up no popup while the page is still loading, so the load must end
            // before back is pressed.
            finishPage(activity.ad); // Robolectric's WebView loads nothing: the page load ends here
            activity.onBackPressed();
            await(() -> ShadowDialog.getLatestDialog() != null);
            System.out.println("popup shown: " + ShadowDialog.getLatestDialog().isShowing());
            await(() -> server.requests().stream().anyMatch(uri -> uri.contains("/count")));
            server.requests().stream().filter(uri -> uri.contains("/count"))
                    .forEach(uri -> System.out.println("counting ping received: " + uri));
        } finally {
            server.stop();
        }
    }
}
