/*
 * Holds an app's setup data (a Context, a numeric id and company value, and a string key and
 * channel) as a mutable bean with plain getters and setters.
 */
package com.weltatra.android.sdk.extra;

import android.content.Context;

public class WeltatraGameInfo {

	private Context ctx;
	/**
	 * Nothing is validated: an unset int reads as 0, and an unset reference reads as null.
	 */
	private int appId;
	private String appKey;
	private int appCompany;
	private String channel;

	/**
	 * 获取Context 对象
	 */
	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		// Stores the given reference as is, with no copy or null check.
		this.ctx = ctx;
	}

	/**
	 * 获取应用的ID
	 */
	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	/**
	 * 获取应用的AppKey
	 */
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * 获取appCompany 值
	 */
	public int getAppCompany() {
		return appCompany;
	}

	public void setAppCompany(int appCompany) {
		this.appCompany = appCompany;
	}

	/**
	 * 获取channel 值
	 */
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

}
