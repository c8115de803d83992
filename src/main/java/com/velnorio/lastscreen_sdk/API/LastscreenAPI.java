/*
 * Sends GET requests to the ad server, each on a thread of its own. GetADJson turns a JSON array
 * of ad objects into LastscreenADJsonData and hands the list back through the caller's Handler.
 * OneWay sends a request and drops the response. Both go through get, which reads the whole
 * response body as UTF-8 text and always disconnects afterwards.
 */
package com.velnorio.lastscreen_sdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velnorio.lastscreen_sdk.Const.LastscreenConst;
import com.velnorio.lastscreen_sdk.CustomFunction.LSLog;
import com.velnorio.lastscreen_sdk.Data.LastscreenADJsonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * CLASS : LastscreenAPI
 * 광고 서버와의 HTTP 통신. 요청은 모두 별도 스레드에서 수행한다.
 */
public class LastscreenAPI {

    private String TAG = "LastscreenAPI";

    private LastscreenConst Const = new LastscreenConst();

    /**
     * 광고 리스트 요청. The handler always gets GET_ADJSON_COMPLETE with an
     * ArrayList<LastscreenADJsonData>, empty when the request or the parsing failed.
     */
    public void GetADJson(final String url, Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LastscreenADJsonData> ad_arr = new ArrayList<>();
                try {
                    // A body that is not a JSON array, an HTTP error status (getInputStream throws
                    // for it) or a network failure all jump to the catch.
                    JSONArray list = new JSONArray(get(url));
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject ad = list.getJSONObject(i);
                        // optString with a null fallback makes each missing key a null field.
                        // Argument order is url, counting url, counting script, base href, freq,
                        // width, height.
                        ad_arr.add(new LastscreenADJsonData(ad.optString("ls_url", null), ad.optString("ls_counting_url", null),
                                ad.optString("ls_counting_script", null), ad.optString("ls_base_href", null),
                                ad.optString("ls_freq", null), ad.optString("ls_width", null), ad.optString("ls_height", null)));
                    }
                } catch (Exception e) {
                    LSLog.e(TAG, "광고 리스트 실패 : " + e);
                    // Drops ads parsed before the failure, so a bad entry midway gives an empty
                    // list, never a partial one.
                    ad_arr.clear();
                }
                // Posted from the worker thread; the message runs on whatever Looper the handler
                // belongs to, with its what taken from LastscreenConst.
                handler.sendMessage(Message.obtain(handler, Const.getGET_ADJSON_COMPLETE(), ad_arr));
            }
        }).start();
    }

    /**
     * 응답을 쓰지 않는 요청 (노출 카운팅). The context is not used and may be null.
     */
    public void OneWay(final String url, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (Exception e) {
                    LSLog.e(TAG, "카운팅 실패 : " + e);
                }
            }
        }).start();
    }

    private String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
            // never returns 0.
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            return body.toString("UTF-8");
        } finally {
            // Runs whether the read succeeded or threw, so the exception still reaches the caller
            // after the disconnect.
            conn.disconnect();
        }
    }
}
