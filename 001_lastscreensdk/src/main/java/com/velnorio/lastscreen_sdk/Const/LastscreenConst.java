package com.velnorio.lastscreen_sdk.Const;

/**
 * Constant 변수 정의
 */

public class LastscreenConst {

	/** 라스트 스크린 버젼 */
	private String LS_VERSION = "1.6";
	private String HTTP = "http://adserver.example/lastscreen/";

	/** 디버그 모드 */
	private boolean IS_DEBUG_MODE = false;

	/** 현재 개수를 확인하고 초기화 하는 간격 */
	private int LS_CLEAR_CACHE_TIME = 4;

	/** html 캐시 초기화 시간 */
	private int LS_CLEAR_HTML_CACHE_TIME = 60;

	/** AD 캐시 초기화 시간 */
	private int LS_CLEAR_AD_CACHE_TIME = 60;

	/** 핸들러 get HTML 완료 */
	private int GET_HTML_COMPLETE = 100;

	/** 핸들러 get AD JSON 완료 */
	private int GET_ADJSON_COMPLETE = 101;

	/** 존별 캐시 디폴트 정보 캐시 키값 */
	private  String KEY_LASTSCREEN_SETTING = "KEY_LASTSCREEN_SETTING";

	/** 갖고 있는 오브젝트 키값 캐시 키값 */
	private  String KEY_LASTSCREEN_AD_LIST = "KEY_LASTSCREEN_AD_LIST";

	/** 존별 In/O Cnt 캐시 키값 */
	private  String KEY_LASTSCREEN_AD_DP_CNT = "KEY_LASTSCREEN_AD_DP_CNT";

	/** 존별 html 캐시 키값 */
	private  String KEY_LASTSCREEN_AD_HTML = "KEY_LASTSCREEN_AD_HTML";

	/** 개별 AD 캐시 키값 */
	private  String KEY_LASTSCREEN_AD_ARR_ = "KEY_LASTSCREEN_AD_ARR_";

	/** 광고 API 주소 */
	private  String AD_API = HTTP + "ls_ad.php";

	public boolean getIS_DEBUG_MODE() {
		return IS_DEBUG_MODE;
	}


	public int getGET_HTML_COMPLETE() {
		return GET_HTML_COMPLETE;
	}


	public String getKEY_LASTSCREEN_SETTING() {
		return KEY_LASTSCREEN_SETTING;
	}


	public int getGET_ADJSON_COMPLETE() {
		return GET_ADJSON_COMPLETE;
	}


	public String getKEY_LASTSCREEN_AD_LIST() {
		return KEY_LASTSCREEN_AD_LIST;
	}


	public String getAD_API() {
		return AD_API;
	}


	public int getLS_CLEAR_HTML_CACHE_TIME() {
		return LS_CLEAR_HTML_CACHE_TIME;
	}


	public int getLS_CLEAR_AD_CACHE_TIME() {
		return LS_CLEAR_AD_CACHE_TIME;
	}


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
