/*
 * Performs an HTTP GET through HttpTask. Each constructor copies its arguments into the inherited
 * fields and then calls execute(), so creating the object starts the request. On the worker
 * thread, HttpTask calls doRequest, which turns params into a query string and passes the full URL
 * and signedParams to NetworkUtil.requestGet.
 */
package com.weltatra.android.sdk.http;

import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class GetRequestTask extends HttpTask {

	private static final String TAG = GetRequestTask.class.getSimpleName();
	
	public GetRequestTask(String url, String signedParams, RequestCallback callback) {
		super();
		this.url = url;
		this.signedParams = signedParams;
		this.callback = callback;
		// Called last, after every field is assigned, because the worker thread reads those fields
		// as soon as it starts.
		execute();
	}
	
	public GetRequestTask(String url, ArrayList<NameValuePair> params, String signedParams, RequestCallback callback) {
		super();
		this.url = url;
		this.params = params;
		this.signedParams = signedParams;
		this.callback = callback;
		execute();
	}
	
	/**
	 * With parseJson false, HttpTask parses the body as plain JSON and skips PayloadCodec.
	 */
	public GetRequestTask(String url, ArrayList<NameValuePair> params, String signedParams, RequestCallback callback, boolean parseJson) {
		super();
		this.url = url;
		this.params = params;
		this.signedParams = signedParams;
		this.callback = callback;
		this.parseJson = parseJson;
		execute();
	}
	
	@Override
	public HttpResponse doRequest() {
		String requestUrl = buildUrl(url, params);
		DebugLog.logInfo(TAG, requestUrl);
		
		return NetworkUtil.requestGet(requestUrl, signedParams);
	}
	
	/**
	 * Null pairs are skipped, and names and values are appended without encoding. The first pair
	 * gets "?" unless the url already contains one. For example, base "x" with (a,1),(b,2) gives
	 * "x?a=1&b=2", and base "x?k=v" with (a,1) gives "x?k=v&a=1".
	 */
	private String buildUrl(String url, ArrayList<NameValuePair> params) {
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (GeneralUtil.isNotEmpty(params)) {
			for (NameValuePair pair : params) {
				if (GeneralUtil.isNotNull(pair)) {
					if (sb.toString().contains("?")) {
						sb.append("&");
						sb.append(pair.getName());
						sb.append("=");
						sb.append(pair.getValue());
					} else {
						sb.append("?");
						sb.append(pair.getName());
						sb.append("=");
						sb.append(pair.getValue());
					}
				}
			}
		}
		return sb.toString();
	}
	
}
