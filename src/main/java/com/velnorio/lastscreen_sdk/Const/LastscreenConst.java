package com.velnorio.lastscreen_sdk.Const;

/**
 * CLASS : LastscreenConst
 * SDK의 Util에 사용되는 변수나 상수들을 담기 위한 클래스.
 */
public class LastscreenConst {

    // LastscreenSDK 버전
    private String LS_VERSION = "1.8";

    /*
     * API 통신 -----------------------------------------------------------
     */

    // HTTP 통신 Base URL
    private String HTTP = "http://adserver.example/lastscreen/";

    /**
     * API LIST
     */
    // 광고 리스트 요청
    private String AD_API = HTTP + "ls_ad.php";

    /*
     * INT TIME SETTINGS -----------------------------------------------------------
     */

    /** 디버그 여부 **/
    private boolean IS_DEBUG_MODE = false;

    /** 캐쉬 삭제 딜레이 **/
    private int LS_CLEAR_CACHE_TIME = 4;

    /** Lastscreen Html Data 요청 URL 및 Html data 요청 캐쉬시간 **/
    private int LS_CLEAR_HTML_CACHE_TIME = 60;

    /** Lastscreen Ad Data 요청 URL 및 Ad data 요청 캐쉬시간 **/
    private int LS_CLEAR_AD_CACHE_TIME = 60;

    /*
     * INT Codes for Http ----------------------------------------------------------------
     */
    /** Data Html 정보 얻어오기 완료 **/
    private int GET_HTML_COMPLETE = 100;

    /** Data Ad 정보 얻어오기 완료 **/
    private int GET_ADJSON_COMPLETE = 101;

    /*
     * String KEY SETTINGS -----------------------------------------------------------
     */

    // setting 값 키
    private String KEY_LASTSCREEN_SETTING = "KEY_LASTSCREEN_SETTING";
    // DP캐쉬 리스트 키
    private String KEY_LASTSCREEN_AD_LIST = "KEY_LASTSCREEN_AD_LIST";
    // DP카운팅 리스트 키
    private String KEY_LASTSCREEN_AD_DP_CNT = "KEY_LASTSCREEN_AD_DP_CNT";
    // html 캐시 리스트 키
    private String KEY_LASTSCREEN_AD_HTML = "KEY_LASTSCREEN_AD_HTML";
    // 광고 배열 키 접두어
    private String KEY_LASTSCREEN_AD_ARR_ = "KEY_LASTSCREEN_AD_ARR_";


    /**GETTER**/
    // Debug 모드
    public boolean getIS_DEBUG_MODE() {
        // Starts false and nothing in this class changes it. LSLog reads it from its own instance,
        // so all of its logging follows this value.
        return IS_DEBUG_MODE;
    }

    // Html 얻어오기 완료
    public int getGET_HTML_COMPLETE() {
        // 100 and 101 tell the HTML and ad completions apart, so they must stay different.
        return GET_HTML_COMPLETE;
    }

    // 기본 설정 값
    public String getKEY_LASTSCREEN_SETTING() {
        return KEY_LASTSCREEN_SETTING;
    }

    // Data Json 얻어오기 완료
    public int getGET_ADJSON_COMPLETE() {
        return GET_ADJSON_COMPLETE;
    }

    //광고 캐쉬 리스트
    public String getKEY_LASTSCREEN_AD_LIST() {
        return KEY_LASTSCREEN_AD_LIST;
    }

    //광고 리스트 요청용 API
    public String getAD_API() {
        // AD_API is built from HTTP when each instance is created, so HTTP must stay declared
        // above it, and a changed base URL changes this too.
        return AD_API;
    }

    //html 데이터 캐쉬 유효시간
    public int getLS_CLEAR_HTML_CACHE_TIME() {
        return LS_CLEAR_HTML_CACHE_TIME;
    }

    //최신 광고 데이터 캐쉬 유효시간
    public int getLS_CLEAR_AD_CACHE_TIME() {
        return LS_CLEAR_AD_CACHE_TIME;
    }

    /**
     * This is a key prefix, not a full key; callers add their suffix after the trailing
     * underscore.
     */
    public String getKEY_LASTSCREEN_AD_ARR_() {
        return KEY_LASTSCREEN_AD_ARR_;
    }

    public int getLS_CLEAR_CACHE_TIME() {
        return LS_CLEAR_CACHE_TIME;
    }

    public String getKEY_LASTSCREEN_AD_DP_CNT() {
        return KEY_LASTSCREEN_AD_DP_CNT;
    }

    public String getKEY_LASTSCREEN_AD_HTML() {
        return KEY_LASTSCREEN_AD_HTML;
    }

    public String getLS_VERSION() {
        return LS_VERSION;
    }
}
