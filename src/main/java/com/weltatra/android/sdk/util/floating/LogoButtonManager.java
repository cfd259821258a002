/*
 * Checks and requests the overlay permission the floating ball needs, through one lazily created
 * shared instance. canShow is always true below Android M, where the permission is granted at
 * install. requestShow opens the system settings page for this package and adds NEW_TASK so that a
 * non-activity context can start it.
 */
package com.weltatra.android.sdk.util.floating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮球的悬浮窗权限
 */
public class LogoButtonManager {

	private static LogoButtonManager instance;

	public static LogoButtonManager getInstance() {
		if (instance == null) {
			instance = new LogoButtonManager();
		}
		return instance;
	}

	/** 应用能否显示悬浮窗 */
	public boolean canShow(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	/** 打开悬浮窗权限设置 */
	public void requestShow(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
