/*
 * Lists the running processes as AppProcess values. Each processName is taken as the package name,
 * and a process is marked foreground only at IMPORTANCE_FOREGROUND. A null list from
 * ActivityManager gives an empty result, and the returned list is a snapshot that is never
 * updated.
 */
package com.weltatra.android.sdk.util.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取正在运行的应用进程
 */
public class ProcessUtil {

	public static List<AppProcess> getRunningAppProcesses(Context context) {
		List<AppProcess> result = new ArrayList<AppProcess>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (null != infos) {
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				result.add(new AppProcess(info.processName,
						info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
			}
		}
		return result;
	}
}
