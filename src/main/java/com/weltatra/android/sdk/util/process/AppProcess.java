/*
 * Holds one running process's name, read as its package name, and whether it was in the foreground
 * when it was read.
 */
package com.weltatra.android.sdk.util.process;

/**
 * 正在运行的应用进程
 */
public class AppProcess {

	private final String packageName;
	public final boolean foreground;

	public AppProcess(String packageName, boolean foreground) {
		this.packageName = packageName;
		this.foreground = foreground;
	}

	public String getPackageName() {
		return packageName;
	}
}
