/*
 * Shows an HTML page stored in the SDK settings preferences full screen in a WebView, and closes
 * itself when that page is empty, fails to load, takes longer than ten seconds, or is dismissed.
 * onCreate reads the HTML and its URL from preferences and the counting URL from the launch
 * intent. It then configures the WebView, loads the HTML, starts the timeout and clears the cache
 * when it is due. MainWebViewClient sends every link through shouldProc, which loads web links in
 * place and records them in the shared previous list. onBackPressed and the page's JavaScript
 * backFromWeb both go back by popping that list. The timeout only closes the screen while
 * is_load_finished is false, and both onPageFinished and ErrorProc set it to true.
 */
package com.velnorio.lastscreen_sdk.AD;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velnorio.lastscreen_sdk.API.LastscreenAPI;
import com.velnorio.lastscreen_sdk.Const.LastscreenConst;
import com.velnorio.lastscreen_sdk.CustomFunction.LSLog;
import com.velnorio.lastscreen_sdk.CustomFunction.LastscreenNetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LastscreenActivity extends AppCompatActivity {

    /**
     * Supplies the preference file name and the cache-clear interval used by onCreate and
     * NSClearCache.
     */
    private LastscreenConst Const = new LastscreenConst();

    private String TAG = "LastscreenActivity";
    private WebView mWebView;
    private Context mContext;

    private String html_str = "";
    private String html_url = "";
    private String sdk_key = "";
    private String ls_counting_url = "";

    /**
     * Set by onPageFinished or ErrorProc and read by the timeout in setLoadLimitTime, so a page
     * that has finished or failed is never closed for taking too long.
     */
    private boolean is_load_finished = false;
    /**
     * Milliseconds, so the timeout fires ten seconds after onCreate.
     */
    private int ns_load_limit_time = 10 * 1000;

    /**
     * Back-navigation stack, oldest URL first; onCreate seeds it with html_url, so going back
     * stops at the first page. It is synchronized because backFromWeb runs on the JavaScript
     * bridge thread while the other users run on the UI thread.
     */
    private List<String> previous = Collections.synchronizedList(new ArrayList<String>());
    private ProgressBar progressBar;
    private ImageButton closeBtn;


    /**
     * Used only to log how long the first page took to finish.
     */
    long startTime, endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        startTime = System.currentTimeMillis();
        // Both values default to empty strings, which sends onCreate to the finish branch below.
        SharedPreferences pref = getSharedPreferences(Const.getKEY_LASTSCREEN_SETTING(), MODE_PRIVATE);
        html_str = pref.getString("html_str", "");
        html_url = pref.getString("html_url", "");

        // Either extra may be absent and come back null; ls_counting_url is checked before use,
        // sdk_key is only stored.
        sdk_key = getIntent().getStringExtra("sdk_key");
        ls_counting_url = getIntent().getStringExtra("ls_counting_url");


        Window window = getWindow();
        // The light status bar flag needs API 23; any exception is swallowed so styling cannot
        // stop the screen from opening.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // 상태바 색상 변경
                window.setStatusBarColor(Color.parseColor("#ffffff"));

                // 상태바색상이 하얀색계열인 경우 하얀색계열의 글자(아이콘)이 보여서 보기 어려움.
                // 글자(아이콘)을 어두운색계열로 바꾸기 위해서는 아래를 활성화.
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() |  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } catch (Exception e) {
            }
        }

        LSLog.d(TAG, "호출 : " + html_url + " , " + html_str.length());


        //html string값이 없으면 아무 작업도 하지 않는다.
        if( !html_str.equals("") && html_str.length() > 0){

            // Layout and ids are resolved by name in the host package at run time, so the host app
            // must provide the lastscreen_activity layout and the ids
            // lastscreen_webView_progressBar, lastscreen_close_btn and lastscreen_webView.
            int resLayout = getResources().getIdentifier("lastscreen_activity", "layout", getPackageName());
            setContentView(resLayout );

            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //프로그래스바 아이디
            int resProgress = getResources().getIdentifier("@id/lastscreen_webView_progressBar", "id", getPackageName());
            progressBar = findViewById(resProgress);

            //닫기버튼 아이디
            int resCloseBtn = getResources().getIdentifier("@id/lastscreen_close_btn", "id", getPackageName());
            closeBtn = findViewById(resCloseBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });



            // Cookies are accepted so a session started by the page survives the links followed
            // inside it.
            CookieManager cookieManager = CookieManager.getInstance();
            CookieManager.setAcceptFileSchemeCookies(true);

            cookieManager.setAcceptCookie(true);

            cookieManager.acceptCookie();


            //웹뷰 id값 찾기 위해 리소스 사용해야함. 라이브러리는 리소스 사용이 안되기 때문에 이렇게 한다.
            int res_mWebView = getResources().getIdentifier("@id/lastscreen_webView", "id", getPackageName());
            mWebView = findViewById(res_mWebView);

            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(true);

            // JavaScript must be on for the page to reach the Android bridge added below.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setSupportZoom(true);// 화면 줌 허용 여부
            // Exposes WebAppInterface to the page as window.Android, so the page can call
            // CloseActivity and backFromWeb.
            mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");



            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 랜더 우선순위

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setAllowContentAccess(true);


            // Hardware layer from KitKat on, software rendering before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            //프로그래스바 변환
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                }
            });
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            //웹뷰에 문자열 로드.
            // Base64, so that '#' and '%' in the HTML are not read as URL syntax.
            mWebView.loadData(Base64.encodeToString(html_str.getBytes(), Base64.NO_PADDING), "text/html", "base64");
            mWebView.setWebViewClient(new MainWebViewClient());

            //previous에 첫번째 url을 넣어놔야한다.
            previous.add(html_url);


            //로딩시간 제한
            setLoadLimitTime();

            // Done after the load is queued; it may clear cache and history if the interval has
            // passed.
            NSClearCache();

            LastscreenAPI api = new LastscreenAPI();
            // The counting URL is passed to LastscreenAPI.OneWay once per opening, only when the
            // intent carried it.
            if (ls_counting_url != null) {
                api.OneWay(ls_counting_url, mContext);
            }

        }else {
            // Nothing to show, so the screen closes at once.
            finish();
        }
    }



    //웹뷰클라이언트
    private class MainWebViewClient extends WebViewClient {

        private String beforeMemoUrl = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the timeout from closing a page that has loaded.
            is_load_finished = true;
            endTime = System.currentTimeMillis();
            LSLog.d(TAG, "호출 Fini 시간 : " + (endTime - startTime));


        }

        /**
         * Both overloads send their URL to shouldProc; this one serves API 24 and up, the String
         * version older platforms.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return shouldProc(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return shouldProc(view, url);

        }

        /**
         * Always returns true, so the WebView never follows a link on its own. Offline, only a
         * toast is shown. A scheme other than http or https goes to LastscreenAvoidPatternActivity
         * in the "url" extra, and a web link is loaded here and possibly added to the history.
         */
        private boolean shouldProc(WebView view, String url) {

            LSLog.d(TAG, "url 호출: " + url);
            String networkStatus = LastscreenNetworkUtil.getConnectivityStatusString(getApplicationContext());
            if (networkStatus.equals("not_connected")) {
                Toast.makeText(getApplicationContext(), "네트워크 상태가 좋지 않습니다.", Toast.LENGTH_SHORT).show();
            } else {
                // The "http" prefix also matches https, so only other schemes such as intent: take
                // this branch.
                if (!url.startsWith("http")) {
                    // 인텐트 요소가 들어올 경우 핸들링 처리
                    Intent intent = new Intent(getApplicationContext(), LastscreenAvoidPatternActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {

                    view.loadUrl(url);


                    try {
                        // A URL equal to the last history entry is not added again. Otherwise it
                        // is added after 600 ms only if the WebView then reports that exact URL,
                        // so a link that redirects elsewhere, or has not loaded yet, is left out.
                        if ((previous.isEmpty() || !previous.get(previous.size()-1).equals(url))) {

                            //웹뷰가 읽히는 시간이 조금 있으므로 바로 비교하면 오류가 남. 그러므로 약간의 딜레이를 줌.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LSLog.d(TAG,"호출 히스토리 shou2 : " + mWebView.getUrl().equals(url));
                                    if(mWebView.getUrl().equals(url)) { //로딩이 끝나지 않으면 추가가 안됩니다.
                                        previous.add(url);
                                    }
                                }
                            }, 600);
                        }
                    }catch (ArrayIndexOutOfBoundsException e){
                        LSLog.d(TAG,"호출 히스토리 shou3 : " + url);
                        previous.add(url);
                    }

                }
            }


            // Returning true tells the WebView the load has been handled here.
            return true;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            String failingUrl = request.getUrl().toString();


            // Only the page itself closes the activity, not a failed image or script.
            if (request.isForMainFrame())
                ErrorProc(view, failingUrl, error.getDescription().toString(), error.getErrorCode());

        }

        /**
         * The older callback has no main-frame information, so every error it reports goes to
         * ErrorProc.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            ErrorProc(view, failingUrl, description, errorCode);

        }

        /**
         * 웹 오류가 발생했을 때 처리하는거 함수화한거임.
         * 1. 로드가 종료 되었음을 설정.
         * 2. 아래 에러코드가 아니면 activity 닫음.
         */
        private void ErrorProc(WebView view, String failingUrl, String errorMsg, int errorCode) {
            // Marking the load as finished cancels the timeout's effect. The activity then closes
            // unless the code is too many requests, an unsupported scheme or a failed host lookup,
            // in which case the WebView keeps whatever it shows.
            is_load_finished = true;

                if( (errorCode != ERROR_TOO_MANY_REQUESTS)
                        && (errorCode != ERROR_UNSUPPORTED_SCHEME)
                        && (errorCode != ERROR_HOST_LOOKUP)
                        ){
                    finish();
                }




        }


    }

    // 웹 새창
    private class MainWebChromeClient extends WebChromeClient {
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.HitTestResult result = view.getHitTestResult();
            String url = result.getExtra();

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getApplicationContext().startActivity(i);
            return true;
        }
    }

    @Override
    public void onBackPressed() {

        // Example: previous = [html_url, A, B] has size 3, so A is loaded and B removed, leaving
        // [html_url, A]; with only html_url left, the screen is put in the background and closed.
        int size = previous.size();
        LSLog.d(TAG,"히스토리 "+size);

        if(size > 1){
            try {
                mWebView.loadUrl(previous.get(size - 2));
                previous.remove(size - 1);
            }catch (NullPointerException e){
                moveTaskToBack(true);    // 태스크를 백그라운드로 이동
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finish();
                }
                else {
                    finish();
                }
            }
        }else {
            //첫페이지에서 뒤로가기.
            moveTaskToBack(true);    // 태스크를 백그라운드로 이동
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finish();
            }
            else {
                finish();
            }
        }
    }
    /**
     * 정해진 제한시간이 지나도 로딩이 안될 경우 activity를 닫는다.
     */
    private void setLoadLimitTime() {
        // The Handler is created on the main thread, so the check runs there ten seconds later and
        // closes the screen if neither onPageFinished nor ErrorProc has run.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //로딩이 제한시간이 지나도 로딩이 안될 경우, 에러처리 해주어야함.
                if (!is_load_finished) {
                    finish();
                }

            }
        }, ns_load_limit_time);
    }

    /**
     * Methods here run on the WebView's JavaScript thread, not the UI thread.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void CloseActivity(){
            // Lets the page close the screen itself.
            finish();

        }

        @JavascriptInterface
        public void backFromWeb(){
            // The size is read once. The load is posted because WebView calls must run on the UI
            // thread, while the removal happens right away. After the removal, index size - 2 is
            // the new last entry, so the posted load shows the page now on top.
            int size = previous.size();
            LSLog.d(TAG,"히스토리 "+size);

            if(size > 1){
                try {

                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(previous.get(size - 2));
                        }
                    });

                    previous.remove(size - 1);
                }catch (NullPointerException e){
                    finish();
                }
            }
            else {
                finish();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 설정에 마지막으로 clear_cache 실행된 시간이 저장되어있어야한다.
     * 현재 시간과의 차이가 clear_cache 시간을 넘으면 cache,history clear.
     * 실패해도 사용에는 지장없음.
     */
    private void NSClearCache(){
        // Times are stored as yyMMddHH numbers, so a later hour gives a larger number. prev_time
        // is the last clear time plus the LS_CLEAR_CACHE_TIME interval; if nothing is stored, it
        // is just the interval.
        SharedPreferences pref = getSharedPreferences(Const.getKEY_LASTSCREEN_SETTING(), MODE_PRIVATE);
        int prev_time = pref.getInt("clear_cache_time", 0) + Const.getLS_CLEAR_CACHE_TIME();

        try{
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHH", Locale.getDefault());
            // Parsing or preference errors are swallowed, since a missed clear only leaves the
            // cache in place.
            int cur_time = Integer.parseInt(dateFormat.format(date));


            if (cur_time >= prev_time) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("clear_cache_time", cur_time);
                editor.apply();
                // The time is saved before clearing, and clearCache(true) also removes disk files
                // before the back history is dropped.
                mWebView.clearCache(true);
                mWebView.clearHistory();
            }
        }catch (Exception e) {
        }
    }
}
