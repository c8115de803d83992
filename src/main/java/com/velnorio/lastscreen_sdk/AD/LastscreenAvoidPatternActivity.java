/*
 * Acts as a trampoline that starts one outside activity for a link and then closes. For intent:
 * URLs it parses the URI and checks for a launch intent for the named package. If one exists it
 * starts the parsed intent itself, and if not it opens the market details page for that package.
 * Any other URL is opened as ACTION_VIEW.
 */
package com.velnorio.lastscreen_sdk.AD;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velnorio.lastscreen_sdk.CustomFunction.LSLog;

/**
 * Opens a non-http URL from LastscreenActivity (extra "url") with the app that handles it, then
 * closes. An intent: URL whose package is not installed opens its store page instead.
 */
public class LastscreenAvoidPatternActivity extends Activity {

    private String TAG = "LastscreenAvoidPatternActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LSLog.d(TAG, "url 호출: " + url);

        try {
            if (url.startsWith("intent:")) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The launch intent is only an installed check; it is the parsed intent, not this
                // one, that gets started.
                if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
                }
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            LSLog.d(TAG, "처리할 앱 없음 : " + e);
        }
        // Reached after success and failure alike, so this activity never stays on screen.
        finish();
    }
}
