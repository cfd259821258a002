/*
 * The SDK reports each result as an integer code together with a Bundle.
 */
package com.weltatra.android.sdk.listener;

import android.os.Bundle;

/**
 * 游戏实现的回调接口，SDK 通过广播把结果码和数据交给它
 */
public interface OnProcessListener {

	void finishProcess(int resultCode, Bundle data);
}
