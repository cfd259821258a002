/*
 * Replaces a WebView's JavaScript alert with a native AlertDialog on the given activity. The
 * dialog shows the page's message with a single confirm button.
 */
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

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				result.confirm();
			}
		});
		// The dialog cannot be cancelled, so the button is the only way out. It calls
		// result.confirm(), which lets the page's alert call return.
		builder.setCancelable(false);
		builder.create();
		builder.show();
		return true;
	}
}
