/*
 * Defines integer result, event, login-type and pay-type codes as public static constants, with no
 * behaviour of their own; callers compare a received code against these names.
 */
package com.weltatra.android.sdk.extra;

public class WeltatraGameCode {

	/**
	 * Every value in this class is distinct and the gaps between them are unused, so each number
	 * matches exactly one name.
	 */
	public static final int SUCCESS = 0; /* 成功 */
	public static final int FAIL = 1; /* 失败 */
	public static final int ERROR = 3; /* 错误 */
	public static final int LOGOUTSUCCESS = 6; /* 登出成功 */
	public static final int UPDATEVERSION_FORCE_DOWNING = 7;
	public static final int UPDATEVERSION_UNMOUNTED_SDCARD = 10;
	public static final int ADS_WINDOW_CLOSE = 11;
	public static final int ADS_BANNER_CLOSE = 12;
	public static final int LOGINTYPE_EMAIL = 17;
	public static final int LOGINTYPE_THIRDPARTY = 18;
	public static final int LOGINTYPE_REGISTER = 19;
	public static final int PAYTYPE_WAP = 27;
	public static final int PAYTYPE_SECURE = 30;
	public static final int BACKTOMENU = 26;
	public static final int BACKTOGAME = 33;
	public static final int LOGINSUCCESS = 35; /* 登录成功 */
	public static final int PAYCOMPLETE = 37; /* 充值完成 */
	public static final int LOGOUTFAIL_NOTLOGIN = 38; /* 无需登出（未曾登录） */
	/**
	 * Declared out of numeric order: its value 36 falls between LOGINSUCCESS (35) and PAYCOMPLETE
	 * (37).
	 */
	public static final int SWITCHACCOUNT = 36; /* 切换账户 */
	public static final int INITCOMPLETE = 39; /* 初始化完成 */

	public static final int PAYTYPE_SKYPAY = 43;
	public static final int PAYTYPE_PPCREDIT = 44;
}
