/*
 * Wraps Handler message calls so that a null handler is ignored. The two-argument send posts an
 * obtained message whose obj is null.
 */
package com.weltatra.android.sdk.util;

import android.os.Handler;
import android.os.Message;

/**
 * Handler 消息的发送工具
 */
public class MessageUtil {

	public static void sendMessage(Handler handler, int what) {
		sendMessage(handler, what, null);
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		if (null != handler) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
	}

	public static void removeMessages(Handler handler, int what) {
		if (null != handler) {
			handler.removeMessages(what);
		}
	}
}
