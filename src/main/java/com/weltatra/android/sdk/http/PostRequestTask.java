/*
 * Performs an HTTP POST through HttpTask. The constructor stores url, form params, signedParams
 * and callback, then starts execute() at once. On the worker thread, doRequest logs only the URL
 * and passes the stored values to NetworkUtil.requestPost.
 */
package com.weltatra.android.sdk.http;

import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class PostRequestTask extends HttpTask {
	
	private static final String TAG = PostRequestTask.class.getSimpleName();

	public PostRequestTask(String url, ArrayList<NameValuePair> params, String signedParams, RequestCallback callback) {
		super();
		this.url = url;
		this.params = params;
		this.signedParams = signedParams;
		this.callback = callback;
		execute();
	}
	
	@Override
	public HttpResponse doRequest() {
		DebugLog.logInfo(TAG, url);
		return NetworkUtil.requestPost(url, params, signedParams);
	}
	
}
