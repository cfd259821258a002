/*
 * Bridges the customer-service page's script to Java. Each @JavascriptInterface method passes its
 * call, with arguments unchanged, to the callback method of the same name. Only annotated methods
 * can be called from page script, so the callback interface and this class must gain methods
 * together.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

/**
 * 客服/反馈页面的 JS 对象（window.local_obj），把页面的调用交给回调
 */
public class WeltatraGameUploadFileJavascriptLocalObj {

	public interface WeltaTraUploadFileJavascriptCallback {
		void uploadfile();

		void account_submit(String params);

		void problem_submit(String params);

		void go_nnb_recharge();
	}

	private final WeltaTraUploadFileJavascriptCallback callback;

	public WeltatraGameUploadFileJavascriptLocalObj(WeltaTraUploadFileJavascriptCallback callback) {
		this.callback = callback;
	}

	@JavascriptInterface
	public void uploadfile() {
		callback.uploadfile();
	}

	@JavascriptInterface
	public void account_submit(String params) {
		callback.account_submit(params);
	}

	@JavascriptInterface
	public void problem_submit(String params) {
		callback.problem_submit(params);
	}

	@JavascriptInterface
	public void go_nnb_recharge() {
		callback.go_nnb_recharge();
	}
}
