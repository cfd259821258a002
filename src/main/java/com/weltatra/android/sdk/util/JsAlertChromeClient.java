package com.weltatra.android.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsAlertChromeClient extends WebChromeClient {

	Activity activity;

	public JsAlertChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {

		AlertDialog.Builder bulder = new AlertDialog.Builder(activity);
		bulder.setTitle("提示");
		bulder.setMessage(message);
		bulder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				result.confirm();
			}
		});
		bulder.setCancelable(false);
		bulder.create();
		bulder.show();
		return true;
	}
}
