/*
 * Bridges the bind-blog page's script to Java. A WebView exposes an instance, and each
 * handleReturnResult call from the page is passed unchanged to the callback given at construction.
 */
package com.weltatra.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

/**
 * 绑定博客页面的 JS 对象（window.local_obj），把页面返回的结果交给回调
 */
public class WeltatraGameBindBlogJavascriptLocalObj {

	public interface WeltaTraBindBlogJavascriptCallback {
		void onBindBlogJavascriptCallback(String result, String json);
	}

	private final WeltaTraBindBlogJavascriptCallback callback;

	public WeltatraGameBindBlogJavascriptLocalObj(WeltaTraBindBlogJavascriptCallback callback) {
		this.callback = callback;
	}

	@JavascriptInterface
	public void handleReturnResult(String result, String json) {
		callback.onBindBlogJavascriptCallback(result, json);
	}
}
