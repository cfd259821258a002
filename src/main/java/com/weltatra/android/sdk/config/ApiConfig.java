/*
 * Holds shared constants: relative directory names that end in the platform's file separator, and
 * the request URLs of the SDK. Each URL is one of two base addresses, read from JVM system
 * properties with a default, followed by a fixed path. Because the fields are static final, the
 * properties are read once, when Urls is first initialized. Setting a property after that point
 * changes no URL.
 */
package com.weltatra.android.sdk.config;

import java.io.File;

public class ApiConfig {
	
	/**
	 * apk目录
	 */
	public static final String apkDir = "apk".concat(File.separator);
	
	/**
	 * menu目录
	 */
	public static final String menuDir = "menu".concat(File.separator);
	
	/**
	 * sdk文件目录
	 */
	public static final String filesDir = "com.weltatra.android.sdkfile".concat(File.separator).concat("files").concat(File.separator);

	/**
	 * 请求地址集合
	 */
	public static final class Urls {

		/** SDK接口基础地址 */
		public static final String sdkBaseUrl = System.getProperty("weltatra.account_api", "https://account-api.example");

		/** 服务接口基础地址 */
		public static final String serviceBaseUrl = System.getProperty("weltatra.service_api", "https://service-api.example");

		/** 版本更新、公告、支付、反馈等请求地址 */
		public static final String versionUrl = serviceBaseUrl.concat("/version.php");// 版本更新
		/**
		 * Each URL in this group is serviceBaseUrl followed by a script path. For example, this
		 * one is the service base followed by "/notice.php".
		 */
		public static final String noticeUrl = serviceBaseUrl.concat("/notice.php"); // 游戏公告
		public static final String payUrl = serviceBaseUrl.concat("/pay.php"); // 支付方式请求
		public static final String niuPayUrl = serviceBaseUrl.concat("/niu_pay.php"); // 平台支付方式请求
		public static final String secureOrderUrl = serviceBaseUrl.concat("/secure_order.php"); // 创建安全订单
		public static final String niuSecureOrderUrl= serviceBaseUrl.concat("/niu_secure_order.php"); // 平台创建安全订单
		public static final String nnbPayUrl=serviceBaseUrl.concat("/nnb_pay.php");// 平台币支付
		public static final String aliMerchantUrl=serviceBaseUrl.concat("/ali_merchant.php");// 支付宝商家信息
		public static final String nnbMerchantUrl = serviceBaseUrl.concat("/nnb_merchant.php"); // 平台币商家信息
		public static final String payListUrl = serviceBaseUrl.concat("/pay_list.php"); // 充值记录
		public static final String nnbRechargeListUrl = serviceBaseUrl.concat("/nnb_rechagre_list.php"); // 平台币充值记录
		public static final String feedbackUrl = serviceBaseUrl.concat("/feedback.php"); // 问题反馈首页
		/**
		 * These feedback URLs already carry a query string. GetRequestTask.buildUrl sees the "?"
		 * and joins extra params with "&", so a pair (a, 1) becomes "...&target=1&a=1".
		 */
		public static final String accountRetrieveUrl = serviceBaseUrl.concat("/feedback.php?act=account_retrieve&target=1"); // 自助找回密码
		public static final String problemSubmitUrl = serviceBaseUrl.concat("/feedback.php?act=problem_submit"); // 问题反馈提交
		public static final String accountSubmitUrl = serviceBaseUrl.concat("/feedback.php?act=account_submit"); // 帮助找回账号
		public static final String agreementUrl = serviceBaseUrl.concat("/agreement.php"); // 用户协议
		
		/**
		 * This group and the rest of the class are built on sdkBaseUrl instead, so the two sets of
		 * endpoints can point at different hosts.
		 */
		public static final String verifyPhoneUrl = sdkBaseUrl.concat("/phone/verify"); // 校验手机
		public static final String phoneCodeUrl = sdkBaseUrl.concat("/phone/code"); // 获取手机验证码
		public static final String deviceUrl = sdkBaseUrl.concat("/android/device");// 设备统计
		public static final String roleUrl =sdkBaseUrl.concat("/android/role");// 游戏角色统计
		public static final String androidLogoutUrl =sdkBaseUrl.concat("/android/logout");// 游戏退出
		public static final String phoneCheckUrl = sdkBaseUrl.concat("/phone/check"); // 检查手机
		public static final String bindUrl = sdkBaseUrl.concat("/user/bind"); // 绑定
		public static final String bindPhoneUrl = sdkBaseUrl.concat("/user/bindphone"); // 绑定手机
		public static final String loginUrl = sdkBaseUrl.concat("/user/dologin"); // 登录
		public static final String autoLoginUrl = sdkBaseUrl.concat("/user/autologin"); // 自动登录
		public static final String logoutUrl = sdkBaseUrl.concat("/user/logout"); // 退出登录
		public static final String userInfoUrl = sdkBaseUrl.concat("/user/info"); // 用户信息
		public static final String repwdUrl = sdkBaseUrl.concat("/user/repwd"); // 重置密码
		public static final String editPwdUrl = sdkBaseUrl.concat("/user/editpwd"); // 修改密码
		public static final String registerUrl = sdkBaseUrl.concat("/user/register"); // 注册
		public static final String accountRegUrl = sdkBaseUrl.concat("/user/accountreg"); // 账号注册
		public static final String idLoginUrl = sdkBaseUrl.concat("/user/idlogin"); // 根据id登录
		public static final String accountTypeUrl = sdkBaseUrl.concat("/user/accounttype"); // 账号类型
		public static final String bindBlogUrl = sdkBaseUrl.concat("/user/bindblog"); // 绑定博客
		/**
		 * Ad and share endpoints follow the same pattern: the SDK base plus a fixed path.
		 */
		public static final String adCodeReportUrl = sdkBaseUrl.concat("/ads/report"); // 广告点击上报
		public static final String shareInfoUrl = sdkBaseUrl.concat("/share/info"); // 分享信息
		public static final String adsUrl = sdkBaseUrl.concat("/ads/show"); // 广告
		public static final String placeholderUrlN = sdkBaseUrl.concat("");
		public static final String placeholderUrlO = sdkBaseUrl.concat("");
		public static final String placeholderUrlP = sdkBaseUrl.concat("");
	}
}
