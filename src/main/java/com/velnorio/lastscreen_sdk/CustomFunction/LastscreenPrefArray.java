/*
 * Saves and loads a list of strings under one key of the ad-list preferences file. It turns the
 * list into JSON array text on save and parses that text back on load. Writes use apply, so they
 * reach disk later, but later reads of the same preferences see them at once.
 */
package com.velnorio.lastscreen_sdk.CustomFunction;

import android.content.Context;

import com.velnorio.lastscreen_sdk.Const.LastscreenConst;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * CLASS : LastscreenPrefArray
 * 문자열 배열을 광고 캐시 SharedPreferences에 JSON 배열로 저장하고 읽는 클래스
 */
public class LastscreenPrefArray {

    private LastscreenConst Const = new LastscreenConst();

    public void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        context.getSharedPreferences(Const.getKEY_LASTSCREEN_AD_LIST(), Context.MODE_PRIVATE)
                .edit().putString(key, new JSONArray(values).toString()).apply();
    }

    /**
     * The stored list in order (null entries kept), or an empty list when the key is absent.
     */
    public ArrayList<String> getStringArrayPref(Context context, String key) {
        ArrayList<String> values = new ArrayList<>();
        String json = context.getSharedPreferences(Const.getKEY_LASTSCREEN_AD_LIST(), Context.MODE_PRIVATE).getString(key, null);
        if (json == null)
            return values;
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++)
                values.add(arr.isNull(i) ? null : arr.getString(i));
        } catch (JSONException e) {
            // A stored value that cannot be parsed yields the entries read before the error,
            // usually none, instead of throwing.
            LSLog.e("LastscreenPrefArray", "배열 읽기 실패 : " + e);
        }
        return values;
    }
}
