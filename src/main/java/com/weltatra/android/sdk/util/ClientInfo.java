/*
 * Reads the device's ANDROID_ID only when build() is called and returns it from toString. Before
 * build(), or when the setting is null, toString gives an empty string.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识（作为 sid2 上报）：Settings.Secure.ANDROID_ID
 */
public class ClientInfo {

	private final Context context;
	private String androidId;

	public ClientInfo(Context context) {
		this.context = context;
	}

	public ClientInfo build() {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return this;
	}

	@Override
	public String toString() {
		return null == androidId ? "" : androidId;
	}
}
