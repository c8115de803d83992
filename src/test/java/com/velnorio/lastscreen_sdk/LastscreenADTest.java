/*
 * Robolectric tests for LastscreenAD as a host app uses it. Each test starts the ad server and a
 * plain activity, and init builds an ad whose callback records every report as "status code" in
 * reported. The tests cover the list request and its one-hour cache, and how cached ads rotate.
 * They also cover when showAD opens the popup, how it is sized and animated, and the single
 * counting ping. The rest covers closing, link handling, the error dialog and the codes reported
 * for failed inits and page errors.
 */
package com.velnorio.lastscreen_sdk;

import static com.velnorio.lastscreen_sdk.LastscreenTestSupport.adWebView;
import static com.velnorio.lastscreen_sdk.LastscreenTestSupport.await;
import static com.velnorio.lastscreen_sdk.LastscreenTestSupport.finishPage;
import static com.velnorio.lastscreen_sdk.LastscreenTestSupport.receiveError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class LastscreenADTest {

    private static final String AD = "http://adserver.example/lastscreen/ad/";

    private AdServerStub server;
    private AppCompatActivity activity;
    /**
     * Reports in arrival order; tests compare it with exact lists, so an extra or duplicate report
     * fails them.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LastscreenTestSupport.startAdServer();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As an app does: a new LastscreenAD on the activity, init with the key; waits for the ad or a report. */
    private LastscreenAD init(String key) throws Exception {
        LastscreenAD ad = new LastscreenAD(activity);
        ad.setInitCallBack((status, code) -> reported.add(status + " " + code));
        ad.init(key);
        // A failed init never creates a WebView, so waiting only for one would time out.
        await(() -> adWebView(ad) != null || !reported.isEmpty());
        return ad;
    }

    /** Ends the page load, shows the ad and returns the popup's dialog if it shows. */
    private static Dialog show(LastscreenAD ad) {
        finishPage(ad);
        ad.showAD();
        idle();
        // Returns null when the popup did not show, so callers can assert that showAD was refused.
        return shownDialog();
    }

    private List<String> requests(String part) {
        return server.requests().stream().filter(uri -> uri.contains(part)).collect(Collectors.toList());
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it is dismissed, so isShowing decides.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstInitFetchesAndCachesTheListAndReportsSuccessWhenThePageFinishes() throws Exception {
        LastscreenAD ad = init("demo_key");

        List<String> lists = requests("/lastscreen/ls_ad.php");
        assertEquals(1, lists.size());
        // The list request carries the key and the SDK version, and the test pins the exact query.
        assertTrue(lists.get(0), lists.get(0).endsWith("?type=list&sdk_key=demo_key&sdk_version=1.8"));
        SharedPreferences cache = activity.getSharedPreferences("KEY_LASTSCREEN_AD_LIST", Context.MODE_PRIVATE);
        // ad_size stores the number of ads in the cached list, two for the list this server
        // returns.
        assertEquals(2, cache.getInt("ad_size", 0));
        // Ten digits, the yyMMddHHmm form that cacheOlderThanAnHourIsFetchedAgain builds by hand.
        assertTrue(cache.getString("ad_cache_time", "").matches("\\d{10}"));
        assertEquals(AD + "first.html", shadowOf(adWebView(ad)).getLastLoadedUrl());
        // Nothing is reported until the page finishes loading; success is reported only then.
        assertTrue(reported.isEmpty());

        finishPage(ad);
        assertEquals(Arrays.asList("true success"), reported);
    }

    @Test
    public void cachedListRotatesByFrequencyWithoutARequest() throws Exception {
        // Four inits in a row load first, first, second, first, rotating by the cached ads'
        // frequency. Only the first init sends a list request.
        for (String page : new String[]{"first", "first", "second", "first"})
            assertEquals(AD + page + ".html", shadowOf(adWebView(init("demo_key"))).getLastLoadedUrl());
        assertEquals(1, requests("ls_ad.php").size());
    }

    @Test
    public void cacheOlderThanAnHourIsFetchedAgain() throws Exception {
        init("demo_key");
        // 61 minutes back in the minute-precision yyMMddHHmm format puts the cache past the hour,
        // even after truncation, so the next init requests the list again.
        String old = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 61 * 60 * 1000L));
        activity.getSharedPreferences("KEY_LASTSCREEN_AD_LIST", Context.MODE_PRIVATE).edit().putString("ad_cache_time", old).commit();

        init("demo_key");
        assertEquals(2, requests("ls_ad.php").size());
    }

    @Test
    public void showSizesThePopupByThePercentagesAndPingsTheCountingUrlOnce() throws Exception {
        LastscreenAD ad = init("demo_key");
        Dialog dialog = show(ad);
        // A second showAD on the same ad must add no second counting ping.
        ad.showAD();
        idle();

        assertNotNull(dialog);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Integer percentages of the screen: 80% of the width and 50% of the height. A
        // 320-pixel-wide screen, for example, gives 320 * 80 / 100 = 256.
        assertEquals(screen.widthPixels * 80 / 100, dialog.getWindow().getAttributes().width);
        assertEquals(screen.heightPixels * 50 / 100, dialog.getWindow().getAttributes().height);
        await(() -> !requests("/lastscreen/count?ad=first").isEmpty());
        // Gives a duplicate ping time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, requests("/count").size());
    }

    @Test
    public void showWaitsForThePageAndForTheNetwork() throws Exception {
        LastscreenAD early = init("demo_key");
        // Called before the page finishes: nothing shows, yet the popup appears once finishPage
        // runs, with no second showAD.
        early.showAD();
        idle();
        assertNull(shownDialog());
        finishPage(early);
        assertNotNull(shownDialog());

        LastscreenAD offline = init("demo_key");
        // With no active network showAD shows nothing. The only shown dialog is still the one from
        // early.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        show(offline);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void showAnimationSlidesThePopupInFromTheRight() throws Exception {
        LastscreenAD ad = init("demo_key");
        ad.setShowAnimation(true);
        ShadowChoreographer.setPaused(true); // frames only as the test moves the clock
        View window = show(ad).getWindow().getDecorView();
        // Before any frame the window is shifted right by the activity's full decor width, which
        // puts it off screen.
        assertEquals(activity.getWindow().getDecorView().getWidth(), window.getTranslationX(), 0f);
        ShadowChoreographer.setPaused(false);
        // One second of clock is enough for the slide to end at offset 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, window.getTranslationX(), 0f);
    }

    @Test
    public void closeADDismissesThenRunsTheFinishCallback() throws Exception {
        int[] finished = {0};
        LastscreenAD ad = init("demo_key");
        ad.setInitFinishCallBack(() -> finished[0]++);
        Dialog dialog = show(ad);

        // Dismisses the popup and runs the finish callback once, leaving the activity open.
        ad.closeAD();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, finished[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeButtonFinishesTheActivityOnlyWithActivityClose() throws Exception {
        for (boolean activityClose : new boolean[]{true, false}) {
            // A fresh activity for each case, since the true case finishes it.
            activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            LastscreenAD ad = init("demo_key");
            ad.setActivityClose(activityClose);
            Dialog dialog = show(ad);

            ((ViewGroup) adWebView(ad).getParent()).getChildAt(1).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(activityClose, activity.isFinishing());
        }
    }

    @Test
    public void tappedLinksOpenOnlyWhileThePopupShows() throws Exception {
        LastscreenAD ad = init("demo_key");
        finishPage(ad);
        WebView webView = adWebView(ad);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Before showAD a link is claimed, returning true, but nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://shop.example/item"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ad.showAD();
        idle();
        // While the popup shows, web, market and intent links all start ACTION_VIEW, and an intent
        // link for a missing package becomes its market page.
        String[][] opened = {
                {"http://shop.example/item", "http://shop.example/item"},
                {"market://details?id=com.example.game", "market://details?id=com.example.game"},
                {"intent://open#Intent;scheme=exampleapp;package=com.example.notinstalled;end", "market://details?id=com.example.notinstalled"},
        };
        for (String[] link : opened) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[1], started.getDataString());
        }
    }

    @Test
    public void errorDialogShowsOverThePopupAndRefreshesOrExits() throws Exception {
        LastscreenAD ad = init("demo_key");
        // Before the popup shows, ErrorDialog puts up nothing.
        ad.ErrorDialog(AD + "first.html", "timeout");
        assertNull(shownDialog());

        show(ad);
        ad.ErrorDialog(AD + "first.html", "timeout");
        AlertDialog error = (AlertDialog) shownDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().contains("timeout"));
        WebView webView = adWebView(ad);
        // Loads another URL first, so the later check proves that the positive button reloaded the
        // URL given to ErrorDialog.
        webView.loadUrl("about:blank");
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AD + "first.html", shadowOf(webView).getLastLoadedUrl());

        int[] finished = {0};
        ad.setInitFinishCallBack(() -> finished[0]++);
        // With a finish callback set, the negative button runs it and the activity stays open.
        ad.ErrorDialog(AD + "first.html", "timeout");
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, finished[0]);
        assertFalse(activity.isFinishing());

        // Without a callback, the negative button finishes the activity instead.
        ad.setInitFinishCallBack(null);
        ad.ErrorDialog(AD + "first.html", "timeout");
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initFailuresReportTheirCode() throws Exception {
        init("unknown_key");
        // An unknown key reports the code load_fail, and an empty key reports no_sdk_key first.
        assertEquals(Arrays.asList("false load_fail"), reported);

        reported.clear();
        init("");
        assertEquals("false no_sdk_key", reported.get(0));
    }

    @Test
    public void hostLookupErrorReportsItsDescriptionAndTheAdIsNotShown() throws Exception {
        LastscreenAD ad = init("demo_key");
        WebView webView = adWebView(ad);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Its description becomes the reported code, and
        // the ad stays unshown even after the page finishes.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", AD + "first.html");
        client.onPageFinished(webView, AD + "first.html");
        ad.showAD();
        idle();

        assertEquals(Arrays.asList("false net::ERR_NAME_NOT_RESOLVED"), reported);
        assertNull(shownDialog());
    }

    @Test
    public void aFailedImageDoesNotFailTheAdAndAReloadAfterAnErrorCanSucceed() throws Exception {
        LastscreenAD ad = init("demo_key");
        // A failed image alone does not fail the ad: the popup shows and success is reported.
        receiveError(adWebView(ad), AD + "image.png", false, -6, "net::ERR_CONNECTION_REFUSED");
        assertNotNull(show(ad));
        assertEquals(Arrays.asList("true success"), reported);

        reported.clear();
        LastscreenAD reloaded = init("demo_key");
        WebView webView = adWebView(reloaded);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        // An error for the page itself is reported when the page finishes. A new onPageStarted for
        // the same URL clears it, so the finished reload then reports success.
        client.onReceivedError(webView, -6, "net::ERR_CONNECTION_REFUSED", url);
        client.onPageFinished(webView, url);
        client.onPageStarted(webView, url, null);
        assertNotNull(show(reloaded));
        assertEquals(Arrays.asList("false net::ERR_CONNECTION_REFUSED", "true success"), reported);
    }
}
