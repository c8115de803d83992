package com.velnorio.lastscreen_sdk.AD;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velnorio.lastscreen_sdk.CustomFunction.LSLog;
import com.velnorio.lastscreen_sdk.LastscreenAD;

@SuppressLint("ValidFragment")
public class LastscreenPopup extends DialogFragment {

	private RelativeLayout ad_view;
	private ImageButton close_btn;
	private int adWid = 100;
	private int adHei = 100;
	private WebView adWebView;
	private WebView origin_webview;
	private boolean activityClose = true;
	private Context mContext;
	private static float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	private LastscreenAD.LastscreenFinishCallBack finishCallBack;
	private String TAG = "LastscreenPopup";
	
	public LastscreenPopup() {
	}

	@SuppressLint({ "NewApi", "ValidFragment" })
	public LastscreenPopup(Context context, WebView webview, int adWid, int adHei,
						   LastscreenAD.LastscreenFinishCallBack callback, boolean activityCloseSet) {
		this.mContext = context;
		this.adWebView = webview;
		this.adWid = adWid;
		this.adHei = adHei;
		this.finishCallBack = callback;
		this.activityClose = activityCloseSet;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LSLog.d(TAG, "온크레이트다이얼로그");
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		LSLog.d(TAG, "온스타트");

		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().setLayout(adWid, adHei);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			adWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			adWebView.setBackgroundColor(0x00000000); // 화면 초기화(투명)
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LSLog.d(TAG, "온크레이트뷰");

		int resLayout = getResources().getIdentifier("lastscreen_activity", "layout", mContext.getPackageName());
		int resLastscreen_view = getResources().getIdentifier("@id/lastscreen_view", "id", mContext.getPackageName());
		int resCloseBtn = getResources().getIdentifier("lastscreen_close_ic", "drawable", mContext.getPackageName());

		View view = inflater.inflate(resLayout, container);
		ad_view = (RelativeLayout) view.findViewById(resLastscreen_view);
		ad_view.removeAllViews();
		ad_view.addView(adWebView);

		// 버튼
		close_btn = new ImageButton(mContext);
		close_btn.setBackgroundResource(resCloseBtn);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DPFromPixel(70), DPFromPixel(70));

		params.addRule(RelativeLayout.ALIGN_PARENT_END);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = DPFromPixel(4);
		params.rightMargin = DPFromPixel(3);
		close_btn.setLayoutParams(params);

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
	public void onCancel(DialogInterface dialog) {
		LSLog.d(TAG, "팝업 onCancel");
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
		if (finishCallBack == null) {
			if (activityClose)
				((Activity) mContext).finish();
		} else {
			finishCallBack.finishCallBack();
		}
	}


	public int DPFromPixel(int pixel) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) ((pixel / DEFAULT_HDIP_DENSITY_SCALE) * scale);
	}

	public int PixelFromDP(int DP) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) ((DP / scale) * DEFAULT_HDIP_DENSITY_SCALE);
	}
}
