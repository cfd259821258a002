/*
 * Carries one user's id, token, nickname and avatar URL as strings, each readable and replaceable
 * through its own getter and setter.
 */
package com.weltatra.android.sdk.extra;

public class WeltatraGameUserInfo {
	/* 用户ID */
	private String userId;

	/* 用户昵称 */
	private String nickName;
	/* User Token */
	private String userToken;

	/* 头像URL */
	private String avatarUrl;

	/**
	 * 获取用户的唯一ID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 获取用户昵称
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * 获取用户头像URL
	 */
	public String getAvatarurl() {
		return avatarUrl;
	}

	public void setAvatarurl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	/**
	 * The only constructor, so every instance starts from these four values. The argument order
	 * (id, token, nickname, avatar) differs from the field order, and because all four are
	 * Strings, swapping two of them still compiles.
	 */
	public WeltatraGameUserInfo(String userId, String userToken, String nickName,
			String avatarUrl) {
		super();
		this.userId = userId;
		this.userToken = userToken;
		this.nickName = nickName;
		this.avatarUrl = avatarUrl;
	}

}
