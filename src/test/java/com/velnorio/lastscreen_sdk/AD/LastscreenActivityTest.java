/*
 * Robolectric tests for LastscreenActivity. Each test gets a fresh ad server and launches the
 * activity with an sdk_key and counting URL extra, seeding the settings preferences with ad HTML
 * and its URL when asked. The tests then drive the WebView through its shadow: the client's URL
 * override, its error callbacks and the "Android" JavaScript interface. They check the loaded
 * data, back navigation and links to other schemes handed to LastscreenAvoidPatternActivity, and
 * every way the activity closes itself.
 */
package com.velnorio.lastscreen_sdk.AD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorio.lastscreen_sdk.Const.LastscreenConst;
import com.velnorio.lastscreen_sdk.LastscreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class LastscreenActivityTest {

    /**
     * Holds the link to NEXT_URL and includes quotes, '#' and '%', which the first test expects
     * back intact after the base64 decode.
     */
    private static final String HTML = "<html><body style=\"color:#333;width:100%\"><a href=\"http://adserver.example/lastscreen/ad/next.html\">next</a></body></html>";
    private static final String HTML_URL = "http://adserver.example/lastscreen/ad/first.html";
    private static final String NEXT_URL = "http://adserver.example/lastscreen/ad/next.html";
    private static final String COUNTING_URL = "http://adserver.example/lastscreen/count?ad=full";

    private AdServerStub server;

    @Before
    public void setUp() throws Exception {
        server = LastscreenTestSupport.startAdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Started as an app starts it, with the ad HTML stored in the settings preferences or none. */
    private LastscreenActivity start(boolean withHtml) {
        Context app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the values are written before the activity reads them during
        // setup.
        if (withHtml)
            app.getSharedPreferences(new LastscreenConst().getKEY_LASTSCREEN_SETTING(), Context.MODE_PRIVATE).edit()
                    .putString("html_str", HTML).putString("html_url", HTML_URL).commit();
        Intent intent = new Intent(app, LastscreenActivity.class).putExtra("sdk_key", "demo_key").putExtra("ls_counting_url", COUNTING_URL);
        // setup runs create through resume and visible, so whatever onCreate starts has begun when
        // this returns.
        return Robolectric.buildActivity(LastscreenActivity.class, intent).setup().get();
    }

    private static <T> T view(Activity activity, String name) {
        // The cast is unchecked: a wrong T fails at the caller's assignment, not here.
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward, running every task posted or delayed up to that
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the next link as the WebView would, then waits until the activity has recorded it. */
    private static WebView tapNext(LastscreenActivity activity) {
        WebView webView = view(activity, "lastscreen_webView");
        // Robolectric's WebView never navigates, so the client is called directly. true means the
        // activity handled the URL, and the next assert shows it loads it in the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, NEXT_URL));
        assertEquals(NEXT_URL, shadowOf(webView).getLastLoadedUrl());
        // Gives the activity's delayed main-thread work after the tap 600 ms to run before the
        // caller presses back.
        idleFor(600);
        return webView;
    }

    @Test
    public void showsTheStoredHtmlPingsTheCountingUrlAndCloses() throws Exception {
        LastscreenActivity activity = start(true);

        WebView webView = view(activity, "lastscreen_webView");
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        // The activity loads the stored HTML as base64 data, so decoding it must give back the
        // exact string that was saved.
        assertEquals(HTML, new String(Base64.decode(loaded.data, Base64.DEFAULT), "UTF-8"));
        // The ping is asynchronous, so the test waits until the server has seen COUNTING_URL.
        LastscreenTestSupport.await(() -> server.requests().contains(COUNTING_URL));
        ((View) view(activity, "lastscreen_close_btn")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToThePageBeforeThenCloses() {
        LastscreenActivity activity = start(true);
        WebView webView = tapNext(activity);

        // The first back press returns to HTML_URL, the page before NEXT_URL, and leaves the
        // activity open; only the second one closes it.
        activity.onBackPressed();
        assertEquals(HTML_URL, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageScriptGoesBackThenCloses() {
        LastscreenActivity activity = start(true);
        WebView webView = tapNext(activity);
        LastscreenActivity.WebAppInterface android = (LastscreenActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");

        // idleFor(0) drains the main-thread work this call posted before the loaded URL is
        // checked.
        android.backFromWeb();
        idleFor(0);
        assertEquals(HTML_URL, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        android.CloseActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherSchemesOpenTheirAppOrStorePageThroughAvoidPatternActivity() {
        LastscreenActivity activity = start(true);
        WebView webView = view(activity, "lastscreen_webView");
        ComponentName installed = new ComponentName("com.example.installed", "com.example.installed.Main");
        // A MAIN/LAUNCHER filter gives this package a launch intent, which sends it down the
        // installed branch of the trampoline.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installed, launcher);

        // Each row is a link and the data URI the trampoline should start. The installed package
        // opens its own scheme, the missing one opens its market page, and tel: passes through
        // unchanged.
        String[][] opened = {
                {"intent://open#Intent;scheme=exampleapp;package=com.example.installed;end", "exampleapp://open"},
                {"intent://open#Intent;scheme=exampleapp;package=com.example.notinstalled;end", "market://details?id=com.example.notinstalled"},
                {"tel:0101234567", "tel:0101234567"},
        };
        for (String[] link : opened) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link[0]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // launch.
            Intent avoid = shadowOf(activity).getNextStartedActivity();
            assertEquals(LastscreenAvoidPatternActivity.class.getName(), avoid.getComponent().getClassName());
            assertEquals(link[0], avoid.getStringExtra("url"));

            LastscreenAvoidPatternActivity trampoline = Robolectric.buildActivity(LastscreenAvoidPatternActivity.class, avoid).setup().get();
            assertEquals(link[1], shadowOf(trampoline).getNextStartedActivity().getDataString());
            assertTrue(trampoline.isFinishing());
        }
    }

    @Test
    public void closesWithoutHtmlAfterTheLoadLimitAndOnPageErrorsOtherThanHostLookup() {
        // With no stored HTML, the activity is already finishing once setup returns.
        assertTrue(start(false).isFinishing());

        LastscreenActivity slow = start(true);
        // 9000 ms and then 1000 more bracket a 10-second load limit: the activity is still open
        // just before it and finishing just after.
        idleFor(9000);
        assertFalse(slow.isFinishing());
        idleFor(1000);
        assertTrue(slow.isFinishing());

        LastscreenActivity failing = start(true);
        WebView webView = view(failing, "lastscreen_webView");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error for the image URL, sent with the false flag, leaves the activity open.
        LastscreenTestSupport.receiveError(webView, "http://adserver.example/lastscreen/ad/image.png", false, -6, "net::ERR_CONNECTION_REFUSED");
        assertFalse(failing.isFinishing());
        // A host-lookup error for the page neither closes the activity nor lets the load limit
        // close it, since it is still open after 10000 ms.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", HTML_URL);
        idleFor(10000);
        assertFalse(failing.isFinishing());
        // Any other error for the page URL closes the activity at once.
        client.onReceivedError(webView, -6, "net::ERR_CONNECTION_REFUSED", HTML_URL);
        assertTrue(failing.isFinishing());
    }
}
