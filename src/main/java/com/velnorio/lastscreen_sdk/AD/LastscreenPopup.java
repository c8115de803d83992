/*
 * Shows a WebView handed in by the caller as a borderless dialog of a set size with a close
 * button, optionally sliding in from the right. On dismissal it runs a finish callback or closes
 * the host activity. The argument constructors pass in the context, WebView, size and flags.
 * onCreateView places the WebView and button in the lastscreen_view container of the
 * lastscreen_activity layout, onStart sizes the window and starts the animation, and onCancel and
 * onDismiss detach the WebView again. A popup rebuilt by the system through the empty constructor
 * has no WebView and dismisses itself.
 */
package com.velnorio.lastscreen_sdk.AD;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velnorio.lastscreen_sdk.CustomFunction.LSLog;
import com.velnorio.lastscreen_sdk.LastscreenAD;

public class LastscreenPopup extends DialogFragment {

    private String TAG = "LastscreenPopup";

    private Context mContext;

    private ImageButton close_btn;
    private RelativeLayout ad_view;
    private WebView adWebView;
    private ProgressBar progress;
    private WebView origin_webview;

    //광고 넓이 높이
    private int adWid = 100;
    /**
     * Window width and height in pixels given to Window.setLayout in onStart; both stay 100 unless
     * a constructor sets them.
     */
    private int adHei = 100;

    //광고인 경우에는 액티비티 없애야 한다.
    private boolean activityClose = true;

    /**
     * When true, onStart slides the dialog in from the right.
     */
    private boolean showAnimation = false;

    //뷰의 기본적인 크기를 나타내는 DEVICE_DENSITY와 HDPhone과의 DEVICE_DENSITY와 비율을 나타내는 상수
    private static float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

    //finish 콜백.
    private LastscreenAD.LastscreenFinishCallBack finishCallBack;

    /**
     * Required so the framework can recreate the fragment; it leaves adWebView null, which
     * onCreateView treats as a signal to dismiss.
     */
    public LastscreenPopup(){

    }

    @SuppressLint("ValidFragment")
    public LastscreenPopup(Context mContext, WebView webview, int adWid, int adHei, LastscreenAD.LastscreenFinishCallBack finishCallBack,
                           boolean activityClose, boolean showAnimation){
        super();
        this.mContext = mContext;
        adWebView = webview;
        this.adWid = adWid;
        this.adHei = adHei;
        this.finishCallBack = finishCallBack;
        this.activityClose = activityClose;
        this.showAnimation = showAnimation;

    }

    @SuppressLint({ "NewApi", "ValidFragment" })
    public LastscreenPopup(Context context, WebView webview, int adWid, int adHei,
                           LastscreenAD.LastscreenFinishCallBack callback, boolean activityCloseSet) {
        // The shorter form never animates.
        this(context, webview, adWid, adHei, callback, activityCloseSet, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LSLog.d(TAG, "온크레이트다이얼로그");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is removed before any content is set, since requestFeature must come first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LSLog.d(TAG, "온크레이트뷰");
        View view = null;

        // Rebuilt by the system (rotation, process restore) through the no-argument constructor:
        // there is no context or WebView to show, so the popup removes itself without a dialog.
        if (adWebView == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }

        // Names are resolved in the host package through mContext, so the host app must supply
        // this layout, id and drawable.
        int resLayout = getResources().getIdentifier("lastscreen_activity", "layout", mContext.getPackageName());
        int resLastscreen_view = getResources().getIdentifier("@id/lastscreen_view", "id", mContext.getPackageName());
        int resCloseBtn = getResources().getIdentifier("lastscreen_close_ic", "drawable", mContext.getPackageName());

        view = inflater.inflate(resLayout, container);

        ad_view = view.findViewById(resLastscreen_view);


        // Clears old children before attaching the WebView; the WebView must not still have
        // another parent, or addView throws.
        ad_view.removeAllViews();
        ad_view.addView(adWebView);


        close_btn = new ImageButton(mContext);
        close_btn.setBackgroundResource(resCloseBtn);


        // A 70 by 70 button scaled by DPFromPixel, for example 140 px square at density 3.0.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams( DPFromPixel(70),DPFromPixel(70));


        // END and RIGHT together keep the button top-right under both RTL-aware and older rules.
        layout.addRule(RelativeLayout.ALIGN_PARENT_END);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.topMargin = DPFromPixel(4);
        layout.rightMargin = DPFromPixel(3);

        close_btn.setLayoutParams(layout);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ad_view.addView(close_btn);



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LSLog.d(TAG, "온스타트");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizes are in pixels, and the transparent background leaves only the WebView visible.
            dialog.getWindow().setLayout(adWid, adHei);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            adWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            adWebView.setBackgroundColor(Color.TRANSPARENT);


            if (showAnimation) {
                View container = getDialog().getWindow().getDecorView();
                // The slide starts one host-screen width to the right. It falls back to 1000 px
                // when no width is available or the width is under 100, for example 0 before
                // layout.
                int offset = 1000;
                try {
                    offset = getActivity().getWindow().getDecorView().getWidth();
                }catch (NullPointerException e){
                    offset = 1000;
                }catch (RuntimeException e){
                    offset = 1000;
                }

                if(offset < 100){
                    offset = 1000;
                }

                PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat("translationX", offset, 0);
                ObjectAnimator animationX = ObjectAnimator.ofPropertyValuesHolder(container, valuesHolder1);
                // The slide moves translationX back to 0 over 500 ms.
                animationX.setDuration(500);
                animationX.start();

            }

        }
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        LSLog.d(TAG, "팝업 onCancel");

        // Detaches the WebView so it can be shown again elsewhere, and nulls ad_view so onDismiss
        // skips the same work.
        ad_view.removeAllViews();

        ad_view = null;


        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LSLog.d(TAG, "팝업 dismiss");

        if (ad_view != null) {
            ad_view.removeAllViews();
            ad_view = null;
        }

        // A callback takes priority. Without one, mContext is cast to Activity and finished only
        // when activityClose is true, so the context must then be an Activity.
        if (finishCallBack == null) {
            if (activityClose) {
                ((Activity)mContext).finish();
            }
        }else {
            finishCallBack.finishCallBack();
        }

    }

    /**
     * Takes effect only if set before the dialog is dismissed.
     */
    public void setActivityClose(boolean activityClose){
        this.activityClose = activityClose;
    }

    /**
     * Read in onStart, so it must be set before the dialog is shown.
     */
    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    /**
     * Replaces any callback given to the constructor; it is read in onDismiss.
     */
    public void setFinishCallBack(LastscreenAD.LastscreenFinishCallBack finishCallBack){
        this.finishCallBack = finishCallBack;
    }

    /**
     * HDPhone과 비율만큼 기존 픽셀과 나눠준다.
     * 뷰 크기 구할 때만 사용한다.
     */
    public int DPFromPixel(int pixel){
        // Treats pixel as a size for density 1.5 and rescales it to this screen: 70 at density 3.0
        // gives (70 / 1.5) * 3.0 = 140.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int)((pixel / DEFAULT_HDIP_DENSITY_SCALE ) * scale);
    }

    /**
     * HDPhone과 비율만큼 기존 dp에 곱한다.
     * 좌표를 구하거나 편집할 때만 사용한다.
     */
    public int PixelFromDP(int DP){
        // Inverse of DPFromPixel: 140 at density 3.0 gives (140 / 3.0) * 1.5 = 70, truncated
        // toward zero.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((DP / scale) * DEFAULT_HDIP_DENSITY_SCALE);
    }
}
