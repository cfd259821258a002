/*
 * Runs one HTTP request per object on its own new thread. execute calls the subclass's doRequest,
 * then converts the reply into a JSONObject and passes it to callback.onResult on that worker
 * thread. Request failures, bad status codes and unparsable bodies all become ApiResult-shaped
 * JSON with result 0 and a localized message, so callers usually learn of failure through
 * onResult. onError fires only when an exception escapes that path; it is posted through the
 * handler with what -8888. The handler field is created with the task, so the task must be built
 * on a thread that has a Looper.
 */
package com.weltatra.android.sdk.http;

import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.data.ApiResult;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.PayloadCodec;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public abstract class HttpTask {

	private static final String TAG = HttpTask.class.getSimpleName();
	
	public interface RequestCallback {
		void onResult(JSONObject json);
		void onError();
	}

	/**
	 * Package-private, so subclass constructors can assign these fields before calling execute.
	 */
	ArrayList<NameValuePair> params;
	String url = null, signedParams;
	/**
	 * payloadFlag and payloadSkip are passed unchanged to PayloadCodec.parseJson when parseJson is
	 * true.
	 */
	String payloadFlag = "0";
	RequestCallback callback;
	/**
	 * true (the default) decodes the body with PayloadCodec.parseJson using payloadFlag and
	 * payloadSkip.
	 * false parses the body as plain JSON.
	 */
	boolean parseJson = true;
	int payloadSkip = 0;

	public HttpTask() {
	}

	public void execute() {
		
		new Thread() {
			public void run() {
				super.run();
				JSONObject jsonResult = null;
				HttpResponse response = null;
				try {
					try {
						response = doRequest();
					} catch (Exception e) {
						e.printStackTrace();
						DebugLog.logError(TAG, "error msg" + e.getMessage());
						jsonResult = errorResult(e);
					}
					
					// A null response, or a status that NetworkUtil.isSuccessResponse rejects,
					// produces the generic failure message.
					if (GeneralUtil.isNotNull(response) && NetworkUtil.isSuccessResponse(response)) {
						String returnResult = NetworkUtil.readResponseBody(response);
						jsonResult = parseResponse(returnResult);
					} else {
						jsonResult = HttpTask.errorJson(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_http_request_fail")));
					}
					
					if (GeneralUtil.isNull(jsonResult)) {
						jsonResult = HttpTask.errorJson(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_http_request_fail")));
					}
					
					// Runs on the worker thread, so any UI work in the callback has to be posted
					// to the main thread.
					callback.onResult(jsonResult);
					
				} catch (Exception e) {
					// Reached when reading the body or the callback itself throws. The handler
					// then calls onError on its Looper thread.
					sendResult(-8888, e);
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	public abstract HttpResponse doRequest();
	
	/**
	 * Only the three timeout exception types get the timeout message; every other exception gets
	 * the generic failure text.
	 */
	private JSONObject errorResult(Exception e) {
		if (e instanceof TimeoutException || e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
			return HttpTask.errorJson(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_http_request_timeout")));
		} else {
			return HttpTask.errorJson(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_http_request_fail")));
		}
	}
	
	/**
	 * Returns {"result":0,"desc":error}, so isSuccess on the parsed reply is false.
	 */
	public static JSONObject errorJson(String error) {
		return new ApiResult(0, error).toJson();
	}
	
	private JSONObject parseResponse(String returnResult) {
		JSONObject json = null;
		if (!parseJson) {
			try {
				json = new JSONObject(returnResult);
			} catch (Exception e) {
				e.printStackTrace();
				json = HttpTask.errorJson(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_http_request_fail")));
			}
		} else {
			json = PayloadCodec.parseJson(payloadFlag, payloadSkip, returnResult);
			// A null from the codec is replaced with the failure JSON, so the callback never
			// receives null from this path.
			if (GeneralUtil.isNull(json)) {
				json = HttpTask.errorJson(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_http_request_fail")));
			}
		}
		return json;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the task, and
	 * messages are delivered there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (-8888 == msg.what) {
				callback.onError();
			}
		}

	};

	public void sendResult(int what, Object result) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		if (null != result) {
			msg.obj = result;
		}
		handler.sendMessage(msg);
	}
}
