package com.velnorio.lastscreen_sdk.CustomFunction;

import android.util.Log;

import com.velnorio.lastscreen_sdk.Const.LastscreenConst;

/**
 * CLASS : LSLog
 * Debug시에만 로그가 보일 수 있도록 해주는 클래스
 */
public class LSLog {

    //디버그 여부 확인용 Const
    private static LastscreenConst Const = new LastscreenConst();


    //디버깅시에만 Log.w 수행 여부
    public static final void w(final  String TAG, final String message) {

        // All five levels check the same flag, so with debug mode off even e() writes nothing.
        // Const is created once, when the class loads.
        if(Const.getIS_DEBUG_MODE()) { // 디버그 상태 일때만
            Log.w(TAG, message);
        }

    }

    //디버깅시에만 Log.i 수행 여부
    public static final void i(final String TAG, final String message) {

        if(Const.getIS_DEBUG_MODE()) { // 디버그 상태 일때만
            Log.i(TAG, message);
        }

    }

    //디버깅시에만 Log.d 수행 여부
    public static final void d(final  String TAG, final String message) {

        if(Const.getIS_DEBUG_MODE()) { // 디버그 상태 일때만
            Log.d(TAG, message);
        }

    }

    //디버깅시에만 Log.v 수행 여부
    public static final void v(final  String TAG, final String message) {

        if(Const.getIS_DEBUG_MODE()) { // 디버그 상태 일때만
            Log.v(TAG, message);
        }

    }

    //디버깅시에만 Log.e 수행 여부
    public static final void e(final  String TAG, final String message) {

        if(Const.getIS_DEBUG_MODE()) { // 디버그 상태 일때만
            Log.e(TAG, message);
        }

    }
}
