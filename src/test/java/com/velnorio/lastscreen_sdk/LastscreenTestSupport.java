/*
 * Test helpers that send the SDK's plain HTTP through a local ad server via the JVM proxy
 * properties, pump Robolectric's main looper until results from background threads arrive, and
 * drive the ad WebView's client callbacks by hand. startAdServer has to run before the SDK makes
 * any request, because only connections opened after the properties are set go through the proxy.
 * finishPage and receiveError need the WebView from adWebView, which is null until an ad is ready,
 * so call them only after await has seen one.
 */
package com.velnorio.lastscreen_sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;

/** Starts the ad-server stand-in as the JVM's HTTP proxy and waits for the SDK's background work. */
public final class LastscreenTestSupport {

    public static AdServerStub startAdServer() throws Exception {
        // The path is relative to the working directory, so tests must run from the project root,
        // where stubs/adserver holds the ad lists.
        AdServerStub server = new AdServerStub(Paths.get("stubs", "adserver"));
        // Port 0 lets the OS pick a free port, and the real port comes back here.
        int port = server.start(0);
        // These are JVM-wide properties that stay set for later tests, and http.proxyHost covers
        // only http URLs, not https.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** Runs the main looper until done holds: HTTP results arrive from another thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 5 seconds of wall-clock time, so with the 10 ms sleep the loop polls at
        // most about 500 times.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Running the tasks posted to the main looper delivers the HTTP thread's results, so
            // without this step done would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(10);
        }
    }

    /** The WebView that the SDK built for the picked ad (null before an ad is ready). */
    public static WebView adWebView(LastscreenAD ad) {
        try {
            // This reads a private field by name, so renaming it in LastscreenAD makes this throw
            // an AssertionError at run time.
            Field field = LastscreenAD.class.getDeclaredField("popupWebView");
            field.setAccessible(true);
            return (WebView) field.get(ad);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the ad page's load as the platform would: Robolectric's WebView loads nothing. */
    public static void finishPage(LastscreenAD ad) {
        WebView webView = adWebView(ad);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // Idling here lets any work that onPageFinished posted run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports a failed request as the platform does: for the page itself or for a part of it. */
    public static void receiveError(WebView webView, String url, boolean mainFrame, int code, String description) {
        // The dynamic proxy answers getUrl with the parsed url and every other method with
        // mainFrame, which is what isForMainFrame reads.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        });
    }
}
