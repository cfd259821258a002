package com.weltatra.android.sdk.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

public class ProgressHandler extends Handler {
	
	/**
	 * Static, so one dialog is shared by every ProgressHandler. It stays tied to the context it was
	 * created with until it is reset to null or another context shows it.
	 */
	private static ProgressDialog progressDialog;

	public interface MessageListener {
		void onMessage(Message msg);
	}
	
	Context context;
	MessageListener listener;
	
	public ProgressHandler(Context context, MessageListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	private static ProgressDialog getProgressDialog(Context context) {
		if (progressDialog != null && ((ContextWrapper) progressDialog.getContext()).getBaseContext() != context) {
			dismissDialog();
		}
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(context, "", "", false, true);
		}
		return progressDialog;
	}
	
	/**
	 * On any failure the cached dialog is dropped and the call retries once with a new one.
	 * Passing canRetry as false stops further retries.
	 */
	private static void showDialog(Context context, String title, String message,
			boolean indeterminate, boolean cancelable, boolean canRetry) {
		if (GeneralUtil.isNotNull(context)) {
			try {
				getProgressDialog(context).dismiss();
				getProgressDialog(context).setTitle(title);
				getProgressDialog(context).setMessage(message);
				getProgressDialog(context).setIndeterminate(indeterminate);
				getProgressDialog(context).setCancelable(cancelable);
				getProgressDialog(context).show();
			} catch (Exception e) {
				e.printStackTrace();
				dismissDialog();
				progressDialog = null;
				if (canRetry) {
					showDialog(context, title, message, indeterminate, cancelable, false);
				}
			}
		}
	}
	
	/**
	 * The cache is cleared only when dismiss succeeds; if dismiss throws, the old dialog stays
	 * cached.
	 */
	public static void dismissDialog() {
		try {
			if (GeneralUtil.isNotNull(progressDialog)) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 101: toast, 102/104: show progress dialog, 103: dismiss progress dialog
		if (101 == msg.what) {
			ActivityHelper.showToast((String) msg.obj);
		} else if (102 == msg.what) {
			ActivityHelper.showProgressDialog(context, "", 
					ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_progress_send_http_request")), false, false);
		} else if (104 == msg.what) {
			ActivityHelper.showProgressDialog(context, ActivityHelper.getStringResId("weltatra_hint_progress_send_http_request"));
		} else if (103 == msg.what) {
			ActivityHelper.dismissProgressDialog();
		} else if (null != listener) {
			// 114 and 115 match nothing in the chain above, so they reach the listener too before
			// the dialog step below.
			listener.onMessage(msg);
		}
		
		// 114: show the shared dialog for the context in msg.obj, 115: dismiss it
		if (114 == msg.what) {
			// msg.obj must be a Context. A null obj skips the dialog.
			showDialog((Context) msg.obj, "", ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_progress_send_http_request")), false, false, true);
		} else if (115 == msg.what) {
			dismissDialog();
		}
	}
}
