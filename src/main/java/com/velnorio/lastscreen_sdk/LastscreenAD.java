/*
 * Loads a rotating list of ads, picks one ad for each init, and shows it in a WebView inside a
 * popup dialog. init either rebuilds the list from a network fetch, whose result arrives on
 * mHandler and is cached in SharedPreferences, or reads the cached list while it is still fresh.
 * Both paths then go through getADHtml to choose the ad and readyAd to build the WebView and
 * popup. LastscreenWebViewClient reports success or failure through the init callback and sets
 * isLoad, which showAD needs before it opens the popup. A showAD call made too early is remembered
 * in autoShow and replayed when the page finishes, and link clicks in the shown ad are handed to
 * other apps as intents rather than loaded in the WebView.
 */
package com.velnorio.lastscreen_sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorio.lastscreen_sdk.AD.LastscreenPopup;
import com.velnorio.lastscreen_sdk.API.LastscreenAPI;
import com.velnorio.lastscreen_sdk.Const.LastscreenConst;
import com.velnorio.lastscreen_sdk.CustomFunction.LSLog;
import com.velnorio.lastscreen_sdk.CustomFunction.LastscreenNetworkUtil;
import com.velnorio.lastscreen_sdk.CustomFunction.LastscreenPrefArray;
import com.velnorio.lastscreen_sdk.Data.LastscreenADJsonData;
import com.velnorio.lastscreen_sdk.Data.LastscreenGetHtmlData;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LastscreenAD {

    private String TAG = LastscreenAD.class.getSimpleName();

    private Context mContext;
    private LastscreenConst Const = new LastscreenConst();

    /**
     * Becomes true once the ad page has finished loading without error, or once fetched HTML has
     * been prepared. A connection-type error resets it to false. showAD and closeAD act only while
     * it is true.
     */
    private boolean isLoad = false;
    /**
     * Set by ErrorProc for any error in the current load and cleared by onPageStarted. It keeps
     * onPageFinished from treating a failed load as a success.
     */
    private boolean isError = false;
    /**
     * Rows of the ad list, either copied from the cache in init or replaced by the list delivered
     * to mHandler. getADHtml picks ad_data from it by index.
     */
    private ArrayList<LastscreenADJsonData> ad_arr = new ArrayList<>();
    private LastscreenADJsonData ad_data;

    private String sdk_key = "";
    private boolean activityClose = true;
    private boolean showAnimation = false;
    /**
     * Records that showAD was called before the ad was ready or while the network was down.
     * onPageFinished then calls showAD again after a successful load.
     */
    private boolean autoShow = false;

    private WebView popupWebView;
    private AlertDialog network_dialog;
    private LastscreenPopup popup;
    /**
     * Fragment manager of the hosting activity. It stays null when the context is not an Activity,
     * and showAD then never opens the popup.
     */
    private FragmentManager getFm;

    long startTime, endTime;


    /* 콜백 */
    public interface LastscreenInitCallBack { void initCallBack(boolean status, String code); }
    private LastscreenInitCallBack initCallback;

    public  void setInitCallBack(LastscreenInitCallBack callback) {
        this.initCallback = callback;
    }

    public interface LastscreenFinishCallBack { void finishCallBack(); }
    private LastscreenFinishCallBack finishCallBack;

    /**
     * A popup that is already added keeps its old callback. The field is still updated, so the
     * next popup that readyAd builds gets the new value.
     */
    public void setInitFinishCallBack(LastscreenFinishCallBack callback) {
        this.finishCallBack = callback;
        if(popup != null && !popup.isAdded())
            popup.setFinishCallBack(finishCallBack);
    }

    /**
     * 초기화
     * @param context
     */
    public LastscreenAD(Context context){
        this.mContext = context;
    }


    /**
     * 초기화
     * @param key 입력한 SDK Key
     */
    public void init(String key){

        this.sdk_key = key;
        // An empty or null key is reported through the callback, but init does not return here and
        // carries on with the rest of the setup.
        if((sdk_key == null || sdk_key.length() == 0) && initCallback != null)
            initCallback.initCallBack(false, "no_sdk_key");

        //dialog 보여주기 위해 context == activity로 생성했는지 확인
        if (mContext instanceof AppCompatActivity) {
            // The platform fragment manager is used because LastscreenPopup is shown through it in
            // showAD, even when the host is a support-library activity.
            getFm = ((AppCompatActivity) mContext).getFragmentManager();
        } else {
            try{
                // A context that is not an Activity fails the cast. The failure is reported as
                // load_fail, and getFm stays null.
                getFm = ((Activity) mContext).getFragmentManager();
            }catch (ClassCastException e){
                if(initCallback != null)
                    this.initCallback.initCallBack(false, "load_fail");
            }
        }

        // 1. 캐시 정보 확인
        SharedPreferences ad_pref = mContext.getSharedPreferences(Const.getKEY_LASTSCREEN_AD_LIST(), Context.MODE_PRIVATE);
        // ad_size and ad_cache_time are written by mHandler after a successful list fetch. On the
        // first run they are 0 and empty, so the list is always fetched then.
        int ad_size = ad_pref.getInt("ad_size",0);
        String ad_cache_time = ad_pref.getString("ad_cache_time","");

        LSLog.d(TAG, "사이즈 : " + ad_size + " / " + ad_cache_time);

        // The list is fetched again when nothing is cached or the cache is too old. CheckCacheTime
        // returns false for an empty or unparsable time, so a missing timestamp also leads to a
        // fetch.
        if (ad_size < 1 || !CheckCacheTime(ad_cache_time)) { //  1. json 없음  > 파일 새로 받기
            String param = Const.getAD_API();
            param += "?type=" + "list";
            param += "&sdk_key=" + key;
            param += "&sdk_version=" + Const.getLS_VERSION();
            LastscreenAPI api = new LastscreenAPI();
            // The response comes back asynchronously to mHandler as GET_ADJSON_COMPLETE. The list
            // is cached and an ad is chosen there.
            api.GetADJson(param, mContext, mHandler);

        } else { //배열에 저장하고 인덱스 처리
            // 2. 배열 가져오기
            LastscreenPrefArray prefArray = new LastscreenPrefArray();
            for (int i = 0; i < ad_size; ++i) {
                // Each cached row holds seven strings in the order mHandler wrote them: url,
                // counting url, counting script, base href, freq, width, height. Rows that come
                // back empty are skipped.
                ArrayList<String> arr = prefArray.getStringArrayPref(mContext, Const.getKEY_LASTSCREEN_AD_ARR_() + i); // 배열 가져오기
                if(arr.size() > 0){
                    ad_arr.add(new LastscreenADJsonData(arr.get(0), arr.get(1), arr.get(2), arr.get(3), arr.get(4), arr.get(5), arr.get(6)));
                }
            }
            // 3. 인덱스 정하고 거기에 맞는 배열 가져오기
            getADHtml();
        }
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs
     * LastscreenAD. Messages posted by LastscreenAPI therefore run on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Const.getGET_ADJSON_COMPLETE()) { // 모든 광고 있는 json 앱에 저장
                // The message object is the parsed ad list. It replaces any rows loaded earlier.
                ad_arr = (ArrayList<LastscreenADJsonData>) msg.obj;

                if (ad_arr.size() > 0) { //광고가 있을 때
                    //캐시 정보 저장
                    Date date = new Date();
                    // Minute-precision time in the same pattern that CheckCacheTime parses.
                    // Seconds are dropped, so freshness is measured in whole minutes.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
                    String ad_cache_time = dateFormat.format(date);
                    SharedPreferences ad_pref = mContext.getSharedPreferences(Const.getKEY_LASTSCREEN_AD_LIST(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = ad_pref.edit();
                    editor.putInt("ad_size", ad_arr.size());
                    editor.putString("ad_cache_time", ad_cache_time);
                    editor.apply();
                    // Each ad is stored under its own key, suffixed with its index from 0 to
                    // ad_size - 1. init reads the rows back with those same keys, so the field
                    // order here must match the constructor call there.
                    for(int i=0; i<ad_arr.size(); i++){
                        ArrayList<String> arr = new ArrayList<>();

                        LSLog.d(TAG, "저장할거 : " + ad_arr.get(i).getLs_url());
                        arr.add(ad_arr.get(i).getLs_url());
                        arr.add(ad_arr.get(i).getLs_counting_url());
                        arr.add(ad_arr.get(i).getLs_counting_script());
                        arr.add(ad_arr.get(i).getLs_base_href());
                        arr.add(ad_arr.get(i).getLs_freq());
                        arr.add(ad_arr.get(i).getLs_width());
                        arr.add(ad_arr.get(i).getLs_height());

                        String ad_arr_key = Const.getKEY_LASTSCREEN_AD_ARR_() + i;
                        LastscreenPrefArray prefArray = new LastscreenPrefArray();
                        prefArray.setStringArrayPref(mContext, ad_arr_key, arr);
                    }

                    getADHtml();
                } else { // 광고가 없을 때
                    if(initCallback != null)
                        initCallback.initCallBack(false, "load_fail");
                }

            } else if (msg.what == Const.getGET_HTML_COMPLETE()) { // html 처리
                if(msg.obj != null){
                    LastscreenGetHtmlData html_data = (LastscreenGetHtmlData) msg.obj;
                    LSLog.d(TAG, "html 수신 (" + html_data.getHtml_str().length() + ") : " + html_data.getHtml_url());

                    String html_str = html_data.getHtml_str();
                    // Bodies of 1000 characters or fewer are treated as a failed load.
                    if(html_str != null && html_str.length() > 1000){
                        // The counting script is stored Base64 encoded.
                        String counting_script = new String(Base64.decode(ad_data.getLs_counting_script(), Base64.DEFAULT));
                        // String.replace swaps every exact "<head>" and "</body>". A head tag that
                        // carries attributes does not match, so nothing is injected for it.
                        html_str = html_str.replace("<head>", "<head>" + ad_data.getLs_base_href()); //base href 위치 head 시작 태그 다음
                        html_str = html_str.replace("</body>", "</body>" + counting_script); //counting script 위치 body 종료 태그 다음...
                        LSLog.d(TAG, "카운팅 스크립트 : " + counting_script);

                        Date date = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
                        String clear_html_time = dateFormat.format(date);


                        SharedPreferences pref = mContext.getSharedPreferences(Const.getKEY_LASTSCREEN_AD_HTML(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // The prepared HTML and its save time are cached per ad, using keys built
                        // from the ad url plus a suffix.
                        editor.putString(ad_data.getLs_url()+"_html", html_str);
                        editor.putString(ad_data.getLs_url()+"clear_html_time", clear_html_time);
                        editor.apply();

                        // 5. 로드하다가 에러 없으면 시작
                        isLoad = true;
                        readyAd(ad_data, html_str, html_data.getHtml_url());
                    } else {
                        if(initCallback != null) {
                            String fail_msg = "load_fail";
                            if (Const.getIS_DEBUG_MODE())
                                fail_msg += " /" + ad_data.getLs_url();
                            initCallback.initCallBack(false, fail_msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Width and height are percentages of the screen. For example, on a 1080 by 2160 pixel screen,
     * with width "90" and height "50", the popup is 972 by 1080 pixels. An unparsable value keeps
     * 100 percent; if only the height fails, the parsed width is kept.
     */
    private void readyAd(LastscreenADJsonData ad_data, String html_str, String html_url){
        int adWid = 100;
        int adHei = 100;
        try {
            adWid = Integer.parseInt(ad_data.getLs_width() );
            adHei = Integer.parseInt(ad_data.getLs_height() );
        } catch (NumberFormatException ignored) {
        }

        // WebView 관련 설정
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // The multiplication is done before the division, so integer truncation happens only once.
        // For example, 1080 * 33 / 100 = 356.
        width = width * adWid / 100;
        height = height * adHei / 100;

        popupWebView = new WebView(mContext);
        popupWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        popupWebView.getSettings().setJavaScriptEnabled(true);                              // 웹페이지 자바스클비트 허용 여부
        popupWebView.getSettings().setPluginState(WebSettings.PluginState.ON);              // 웹뷰 내에서 실행할 파일(플러그인) 설정
        popupWebView.getSettings().setLoadWithOverviewMode(true);                           // html의 컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
        popupWebView.getSettings().setUseWideViewPort(true);                                // html의 viewport 메타 태그 지원
        popupWebView.getSettings().setSupportZoom(true);
        popupWebView.setHorizontalScrollBarEnabled(false);
        popupWebView.setVerticalScrollBarEnabled(false);
        // The client has to be set before loadUrl so that this load's start, finish and error
        // callbacks reach LastscreenWebViewClient.
        popupWebView.setWebViewClient(new LastscreenWebViewClient());

        // The html_str and html_url arguments are not used here; the WebView always loads the ad
        // url itself.
        popupWebView.loadUrl(ad_data.getLs_url());

        // A new popup is created on every readyAd, taking the current values of finishCallBack,
        // activityClose and showAnimation. The setters change an existing popup only until it is
        // added.
        popup = new LastscreenPopup(
                mContext, popupWebView,
                width, height,
                finishCallBack,
                activityClose,
                showAnimation
        );

    }

    /**
     * 광고 표시
     */
    public void showAD(){
        String networkStatus = LastscreenNetworkUtil.getConnectivityStatusString(mContext);
        // All three conditions must hold. Otherwise autoShow is set, and onPageFinished calls
        // showAD again after the next successful load.
        if (isLoad && !networkStatus.equals("not_connected") && getFm != null) {
                // isAdded stops a second show of the same dialog fragment, for example when
                // onPageFinished fires again while the popup is already up.
                if (popup.isAdded()) {
                    LSLog.d(TAG, "이미 추가됨");
                    return;
                }

                popup.show(getFm, "HNSFINISHDIALOG");

                //노출 카운팅 전송
                LastscreenAPI api = new LastscreenAPI();
                // The impression count is sent once per actual show, and only when the ad has a
                // counting url.
                if(ad_data.getLs_counting_url() != null)
                    api.OneWay(ad_data.getLs_counting_url(), mContext);
        } else {
            autoShow = true;
        }
    }


    /**
     * 광고 종료
     */
    public void closeAD(){
        LSLog.d(TAG, "종료");

        // Nothing is dismissed unless a popup was built and loaded and its dialog currently
        // exists.
        if (popup != null && isLoad) {
            if(popup.getDialog() != null)
                popup.dismiss();
        }
    }



    /**
     * WebView 클라이언트
     */
    private class LastscreenWebViewClient extends WebViewClient {
        private String INTENT_PROTOCOL_START = "intent:";
        private String INTENT_PROTOCOL_INTENT = "#Intent;";
        private String INTENT_PROTOCOL_END = ";end;";
        private String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicons) {
            super.onPageStarted(webView, url, favicons);
            LSLog.d(TAG, "페이지 스타트: " + url);
            // Each load, such as the retry from ErrorDialog, starts without the last load's error.
            isError = false;
         }


        /**
         * Runs for every page finish of a load without an error, so the success callback can
         * fire more than once.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LSLog.d(TAG, "페이지 피니쉬: " + url);
            if (!isError) {
                isLoad = true;
                if(autoShow){
                    showAD();
                }

                if (initCallback != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);
                    initCallback.initCallBack(true, "success");
                }

            }
        }


        //타겟에 따라 다른 webViewClient 사용
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return shouldProc(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Both overloads go to shouldProc, so link handling is the same on every API level.
            return shouldProc(webView, url);
        }

        private boolean shouldProc(WebView webView, String url){
            // Always returns true, so the WebView never navigates by itself. While the popup is
            // not showing, a click is simply dropped.
            LSLog.d(TAG, "슈드 : " + url + "/ 팝업 : " + popup.getDialog());
            if (popup.getDialog() != null && popup.getDialog().isShowing()) {
                if(url != null && url.startsWith("intent://")) { // 일반적인 intent plan
                    LSLog.d(TAG, "팝업2 : " + popup.getDialog().isShowing());

                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // The BROWSABLE category is added and the component and selector are
                        // cleared, so the parsed intent is resolved only by its action, data and
                        // package.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // When the target package has no launch intent, a store details page for
                        // that package is opened instead. Any failure in parsing or starting is
                        // caught and printed.
                        Intent existPackage = mContext.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                        if (existPackage != null) {
                            mContext.startActivity(intent);
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse(GOOGLE_PLAY_STORE_PREFIX + intent.getPackage()));
                            mContext.startActivity(marketIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(url != null && url.startsWith("market://") ){ // 링크 내에 직접적으로 store url 삽입되 있는 경우를 위해
                    try {
                        // A market url parsed with URI_INTENT_SCHEME becomes an ACTION_VIEW intent
                        // for that url, which is then restricted the same way as above.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            mContext.startActivity(intent);
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if(url.indexOf("intent:kakaolink") != -1){ // kakaotalk
                    kakaoLinkCheck(url);
                } else if (url.indexOf("intent://create") != -1) { // band
                    bandCheck(url);
                } else if (url.indexOf("intent://plusfriend") != -1) { // kakaotalk plus friend
                    kakaoLinkCheck(url); // kakaotalk과 동일하게 처리
                } else if (url.indexOf("kakaoplus://") != -1) { // plus
                    kakaoPlusCheck(url);
                } else { // 웹 url 일 때
                    // Any other url opens in whatever app handles ACTION_VIEW for it. With no such
                    // app, the click is only logged.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LSLog.d(TAG, "ActivityNotFoundException");
                    }
                }
            }
            return true;
        }

        /**
         * Opens the url as is. When no app can handle it, the store page for the package named in
         * the fallback is opened.
         */
        public boolean kakaoPlusCheck(String url) {
            try {
                mContext.startActivity(new Intent( Intent.ACTION_VIEW , Uri.parse(url) )) ;
            } catch (ActivityNotFoundException e) {
                String packageName = "com.kakao.talk";
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
            }
            return true;
        }

        public boolean kakaoLinkCheck(String url) {
            if (url.startsWith(INTENT_PROTOCOL_START)) {
                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                if (customUrlEndIndex < 0) {
                    return false;
                } else {
                    final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                    try {
                        mContext.startActivity(new Intent( Intent.ACTION_VIEW , Uri.parse(customUrl) )) ;
                    } catch (ActivityNotFoundException e) {
                        String packageName = "com.kakao.talk";
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                    }
                    return true;

                }
            }

            return false;
        }

        public boolean bandCheck(String url) {
            url = url.replace("intent://create", "intent:bandapp://create"); // band 스킴 형식으로 변환

            if (url.startsWith(INTENT_PROTOCOL_START)) {
                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                if (customUrlEndIndex < 0) {
                    return false;
                } else {
                    final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                    try {
                        mContext.startActivity(new Intent( Intent.ACTION_VIEW , Uri.parse(customUrl) )) ;
                    } catch (ActivityNotFoundException e) {
                        // Reached only when no app handles the extracted url; the store page for
                        // this fixed package is opened instead.
                        String packageName = "com.nhn.android.band";
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                    }

                    return true;
                }

            }

            return false;

        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr) {
            // Both onReceivedError overloads funnel into ErrorProc, for the page itself only: a failed
            // image or script does not fail the ad. The description is passed as both the message
            // and the error description.
            super.onReceivedError(webView, req, rerr);
            String failingUrl = req.getUrl().toString();
            if (req.isForMainFrame())
                ErrorProc(webView, failingUrl, rerr.getDescription().toString(), rerr.getErrorCode(), rerr.getDescription().toString());
        }

        /**
         * Unlike the request-based overload, this one does not filter by frame and passes every
         * error to ErrorProc.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            ErrorProc(view, failingUrl, description, errorCode, description);
        }

        /**
         * Any error sets isError until the next load starts, so this load's page finish does not
         * mark the ad loaded. Only the listed codes and descriptions also clear isLoad and report
         * failure, with the description as the code.
         */
        private void ErrorProc(WebView view, String failingUrl, String errorMsg, int errorCode, String errorDesc){
            LSLog.d(TAG, "페이지 에러 : " + errorCode + " : " + errorDesc + " : " + failingUrl);

            isError = true;
            // ERROR_CONNECT, ERROR_TIMEOUT, ERROR_BAD_URL and ERROR_HOST_LOOKUP are inherited
            // WebViewClient constants. The two strings are matched as exact descriptions.
            if( errorCode == ERROR_CONNECT
                    || errorCode == ERROR_TIMEOUT
                    || errorCode == ERROR_BAD_URL
                    || errorCode == ERROR_HOST_LOOKUP
                    || errorDesc.equals("net::ERR_INTERNET_DISCONNECTED")
                    || errorDesc.equals("net::ERR_ADDRESS_UNREACHABLE")
                    ){  // 연결실패
                isLoad = false;

                if(initCallback != null)
                    initCallback.initCallBack(false, errorDesc);
            }
        }
    }

    /**
     * mContext is cast to Activity throughout, so this method requires the object to have been
     * built with an Activity.
     */
    public void ErrorDialog(final String url, final String errorMsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mContext);
        builder.setCancelable(false);
        builder.setMessage("네트워크 상태가 좋지 않습니다.\n" + errorMsg);
        builder.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the cached dialog lets the next ErrorDialog call build a fresh one,
                // whose listeners capture the new url and message.
                network_dialog = null;
                String networkStatus = LastscreenNetworkUtil.getConnectivityStatusString(mContext);
                // While the device is still offline, the same dialog is raised again. Otherwise
                // the ad url is reloaded, and onPageStarted then clears isError for that new load.
                if (networkStatus.equals("not_connected"))
                    ErrorDialog(url, errorMsg); // 에러창 다시 호출
                else // 웹뷰 다시 로드
                    popupWebView.loadUrl(ad_data.getLs_url());
            }
        });

        builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a finish callback, the exit button closes the host activity itself.
                if (finishCallBack == null)
                    ((Activity) mContext).finish();
                else
                    finishCallBack.finishCallBack();
            }
        });

        if (!((Activity) mContext).isFinishing()) {
            // An existing dialog is reused as is, so a repeat call made before any retry keeps its
            // first message.
            if (network_dialog == null)
                network_dialog = builder.create();

            // The error dialog is only shown on top of a visible ad popup. In every other case it
            // is built but not shown.
            if (popup != null && popup.getDialog() != null && popup.getDialog().isShowing()) {
                network_dialog.show();
            }
        }
    }

    /**
     * Chooses which ad to show and persists the rotation state: ls_freq is how many inits the
     * current ad lasts, dp_cnt is how many it has used, and prev_index is its position. With the
     * defaults (1, 0, 0), the first call shows index 0 and stores dp_cnt 1, and the next call
     * moves to index 1.
     */
    private void getADHtml(){
        SharedPreferences cnt_pref = mContext.getSharedPreferences(Const.getKEY_LASTSCREEN_AD_DP_CNT(), Context.MODE_PRIVATE);
        SharedPreferences.Editor cnt_editor = cnt_pref.edit();
        int ls_freq = cnt_pref.getInt("ls_freq",1);
        int dp_cnt = cnt_pref.getInt("dp_cnt",0);
        int prev_index = cnt_pref.getInt("prev_index",0);

        try {
            // For example, with ls_freq 3, dp_cnt 3, prev_index 1 and two ads, the index wraps
            // from 2 to 0, and the ad at 0 starts its run with dp_cnt 1.
            if (dp_cnt >= ls_freq) { //교체
                LSLog.d(TAG, "교체 : " + dp_cnt + " / " + ls_freq);
                prev_index += 1;
                if (prev_index >= ad_arr.size())
                    prev_index = 0;
                ad_data = ad_arr.get(prev_index);
                cnt_editor.putInt("ls_freq", Integer.parseInt(ad_data.getLs_freq()));
                cnt_editor.putInt("dp_cnt", 1);
                cnt_editor.putInt("prev_index", prev_index);
            } else { //이전
                LSLog.d(TAG, "이전 : " + dp_cnt + " / " + ls_freq);
                ad_data = ad_arr.get(prev_index);
                dp_cnt += 1;
                cnt_editor.putInt("ls_freq", Integer.parseInt(ad_data.getLs_freq()));
                cnt_editor.putInt("dp_cnt", dp_cnt);
            }
        } catch (IndexOutOfBoundsException e) {
                cnt_editor.clear();
        }
        cnt_editor.apply();

        if(ad_data != null){
            // The empty string is passed as html because readyAd loads the ad url directly
            // instead.
            readyAd(ad_data, "", ad_data.getLs_url());
        }else {
            if(initCallback != null)
                this.initCallback.initCallBack(false, "load_fail");
        }
    }

    /**
     * Returns true only when the saved time parses and less than LS_CLEAR_AD_CACHE_TIME minutes
     * have passed. For example, an entry saved 45 minutes ago gives 2,700,000 ms, compared against
     * 60,000 times that constant. Any parse failure, including an empty string, returns false.
     */
    private boolean CheckCacheTime(String prev_time_str){
        boolean isNsHtml = false;
        try {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault());
            // Formatting and then parsing the current time truncates it to the minute, so it is
            // compared at the same precision as the stored value.
            Date cur_time = dateFormat.parse(dateFormat.format(date));
            Date prev_time = dateFormat.parse(prev_time_str);
            long duration = cur_time.getTime() - prev_time.getTime();
            long limit_duration = (60*1000 * Const.getLS_CLEAR_AD_CACHE_TIME());
            LSLog.d(TAG, "html 지금시간 : " + duration + " " + cur_time + " - " + prev_time);

            if(duration < limit_duration){//시간이 지나지 않았으면 true;
                isNsHtml = true;
            }
        } catch (Exception ignored) { }
        return isNsHtml;
    }


    public boolean getActivityClose(){
        return activityClose;
    }
    public void setActivityClose(boolean activityClose){
        this.activityClose = activityClose;
        // Like the other setters, this reaches the popup only before it is added. Once shown, the
        // new value takes effect on the next popup that readyAd builds.
        if(popup != null && !popup.isAdded())
            popup.setActivityClose(this.activityClose);
    }

    public boolean getShowAnimation(){
        return showAnimation;
    }
    public void setShowAnimation(boolean showAnimation){
        this.showAnimation = showAnimation;
        if(popup != null && !popup.isAdded())
            popup.setShowAnimation(this.showAnimation);
    }



}
