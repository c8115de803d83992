/*
 * Puts the SDK into a host screen. onCreate builds a LastscreenAD on this activity, sets the init
 * callback and then calls init with the key. Back press shows the ad and skips super, so the
 * activity does not close by itself.
 */
package com.velnorio.lastscreen_sdk.example;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velnorio.lastscreen_sdk.LastscreenAD;

/** The host app's part: the SDK on this activity, inited with a key, the ad shown on back press. */
public class ExampleActivity extends AppCompatActivity {

    LastscreenAD ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = new LastscreenAD(this);
        ad.setInitCallBack((status, code) -> System.out.println("init callback: " + status + " " + code));
        ad.init("demo_key");
    }

    @Override
    public void onBackPressed() {
        ad.showAD();
    }
}
